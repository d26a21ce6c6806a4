package com.rennevik.http.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.rennevik.tools.AndroidTools;

public class HttpServService extends Service {
    private static final String LOG_TAG = "HttpServService";
    private Server server = null;
    private static volatile Server sServer = null;
	public static String sHttpServerHost = "http://"+ AndroidTools.getSysIpAddr() +":8899";
	@Override
    public void onCreate() {
        super.onCreate();
        String ipAddrStr = sHttpServerHost.substring(7,sHttpServerHost.length() - 5);
        server = new Server(this,"server", ipAddrStr,8899);
        sServer = server;
    }

    /** True once the server is bound and sHttpServerHost names its port. */
    public static boolean isServing() {
        return sServer != null && sServer.isRunning();
    }

    @Override
    public void onDestroy() {
        server.stopServer();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(LOG_TAG, "onStartCommand");
        // a thread starts once: a second start before it has bound would throw
        if(server.isRunning() == false && server.getState() == Thread.State.NEW)
        {
            server.start();
        }
        // the server thread names the port it bound in sHttpServerHost
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
