/*
 * Runs the listening side of the HTTP server on its own thread. run binds a ServerSocket on all
 * interfaces and moves to the next port when one is taken. It then publishes the resulting address
 * into HttpServService.sHttpServerHost, accepts clients and hands each socket to a new HttpThread.
 * mRunFlag is shared across threads: run sets it once listening and clears it on exit, and
 * stopServer clears it to end the accept loop.
 */
package com.rennevik.http.server;

import android.content.Context;
import android.util.Log;

import com.rennevik.tools.AndroidTools;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public class Server extends Thread {
    private static final String LOG_TAG = "Server";
    private int mPort;
    private Context ctx;
    private String mIpAddr = null;
    private AtomicBoolean mRunFlag = new AtomicBoolean(false);


    public Server( Context context,String threadName,String ipAddr,int port) {
        this.ctx = context;
        setName(threadName);
        mPort = port;
        mIpAddr = ipAddr;
    }

    public boolean isRunning()
    {
        return mRunFlag.get();
    }

    public String getServerAddr()
    {
        if(mIpAddr == null)
        {
            mIpAddr = AndroidTools.getSysIpAddr();
        }
        return "http://" + mIpAddr + ":" + Integer.valueOf(mPort).toString();
    }

    public void run() {
        super.run();
        int tryTime = 0;
        ServerSocket server = null;
        Socket soket = null;
        // try up to five consecutive ports if the port is already in use
        while(true){
            try {
                server = new ServerSocket(mPort);
                break;
            } catch (BindException e) {
                // For example, starting at 8899 with every port busy, ports 8899 to 8903 are
                // tried, and the fifth failure leaves server null.
                tryTime ++;
                mPort ++;
                if(tryTime >=5)
                    break;
            } catch (IOException e) {
                (mRunFlag).set(false);
                return;
            }
        }
        if(server == null)
        {
            (mRunFlag).set(false);
            return;
        }
        try {
            server.setReuseAddress(true);
            // The 5 s accept timeout wakes the loop, so a stopServer call is noticed within about
            // five seconds.
            server.setSoTimeout(5000);
            // This is published only after binding, so the host string carries the port actually
            // in use.
            HttpServService.sHttpServerHost = getServerAddr();
            mRunFlag.set(true);
            while (mRunFlag.get()) {
                try {
                    // A timeout surfaces as SocketTimeoutException, which is an
                    // InterruptedIOException; it is ignored so that the flag is rechecked.
                    soket = server.accept();
                    System.out.println("client connected!");
                   Thread httpthread = new HttpThread(ctx, soket, "httpthread");
                    httpthread.start();
                } catch (InterruptedIOException e) {
                } catch (Exception exc) {
                    System.err.println(exc.getMessage());
                    exc.printStackTrace();
                }
            }
            server.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Exception in Server.java:socket by " + e.toString());
            try {
                if(soket!=null)
                   soket.close();
                server.close();
            } catch (Exception e1) {
                Log.e(LOG_TAG, "Exception in Server.java:socket by " + e1.toString());
            }
        }
        finally{
            (mRunFlag).set(false);
        }
    }

    public void stopServer()
    {
        (mRunFlag).set(false);
    }
}
