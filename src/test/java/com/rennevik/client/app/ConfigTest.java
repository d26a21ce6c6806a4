/*
 * Checks two app services under Robolectric. A value written through Config survives a new
 * FileConfig on the same context because it lives in the preferences file, not in the object. The
 * protocol manager refuses to send when no network is active.
 */
package com.rennevik.client.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;

import com.rennevik.client.protocol.AbstrProtoReqMsg.ProcessCode;
import com.rennevik.client.protocol.MsgGetOnlineFrameDataReq;
import com.rennevik.tools.FileConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;


@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	@Test
	public void valueOutlivesANewFileConfigAsAfterARestart() {
		Context ctx = RuntimeEnvironment.getApplication();
		new FileConfig(ctx);
		assertEquals("", Config.getValue(Config.CONFIG_KEY_RUNFLAG, ""));
		Config.setValue(Config.CONFIG_KEY_RUNFLAG, "true");
		new FileConfig(ctx);
		assertEquals("true", Config.getValue(Config.CONFIG_KEY_RUNFLAG, ""));
		// After deleteValue the caller's default comes back, here "none".
		Config.deleteValue(Config.CONFIG_KEY_RUNFLAG);
		assertEquals("none", Config.getValue(Config.CONFIG_KEY_RUNFLAG, "none"));
	}

	@Test
	public void protocolRefusesAMessageWithoutNetwork() {
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the send below returns -1 and marks the request NETWORK_INVALID
		// without any server being reached.
		shadowOf(cm).setActiveNetworkInfo(null);
		ProtocolMgr mgr = new ProtocolMgr(ctx);
		mgr.init();
		MsgGetOnlineFrameDataReq req = new MsgGetOnlineFrameDataReq("default");
		assertEquals(-1, mgr.sendProtoMsg(req, null));
		assertEquals(ProcessCode.NETWORK_INVALID, req.getProcessCode());
		mgr.unInit();
	}
}
