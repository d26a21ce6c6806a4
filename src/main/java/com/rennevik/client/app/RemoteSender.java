/*
 * Sends remote-control key codes as single bytes over TCP to port 30000 on a given address,
 * keeping one static socket that all calls share. A socket is reused only while it is connected to
 * the same address and port. It is closed and replaced when it is disconnected or the target
 * changes. Any I/O error in connecting or writing closes the socket through reset, so the next
 * call reconnects.
 */
package com.rennevik.client.app;

import android.util.Log;

import com.rennevik.tools.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 远程遥控器按键包发送。
 * */
public class RemoteSender {
	private static final String LOG_TAG = "RemoteSender";
	private static final int REMOTE_PORT = 30000;
	private static Socket sSocket = null;
	
	public static void sendRemoteKey(byte remoteKey , String ipStr ){
		if( StringUtils.IsEmpty(ipStr)  ){
			Log.w(LOG_TAG , "sendRemoteKey  params Error !");
			return;
		}
		
		Log.d(LOG_TAG , "sendRemoteKey key ="+ Integer.toHexString(0xFF & (int)remoteKey)
		 +" target = " + ipStr);
		// InetSocketAddress resolves the host here, and the reuse check compares the resolved
		// address and port through equals.
		InetSocketAddress target = new InetSocketAddress(ipStr, REMOTE_PORT);
		try {
			if(sSocket != null && sSocket.isConnected() == false ){
				sSocket.close();
				sSocket = null;
			}else if(sSocket != null && sSocket.isConnected() ){
				if( sSocket.getRemoteSocketAddress().equals(target) == false ){
					sSocket.close();
					sSocket = null;
				}else{
					Log.i(LOG_TAG , "RemoteSender re-use socket connection ");
				}
			}
			if( sSocket == null ){
				sSocket = new Socket();
				sSocket.setTcpNoDelay(true);
				sSocket.setReuseAddress(true);
				// connect is called without a timeout, so it blocks until the connection succeeds
				// or fails.
				sSocket.connect(target);	
			}
			Log.i(LOG_TAG , "RemoteSender send data out ");
			// Each key is one raw byte with no framing or reply.
			byte[] dataBuf = new byte[]{remoteKey};
			OutputStream os = sSocket.getOutputStream();
			os.write(dataBuf);
			os.flush();
		} catch (IOException e) {
			Log.e(LOG_TAG , "Fail to create socket by "+ e.toString());
			reset();
		}
	}
	
	/**
	 * Closes and drops the shared socket, logging any close error. It does nothing when no socket
	 * is open.
	 */
	public static void reset(){
		if(sSocket != null ){
			try {
				sSocket.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, e.toString());
			}
			sSocket = null;
		}
	}
	
}
