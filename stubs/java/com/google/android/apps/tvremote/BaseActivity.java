// Plain stand-in for the Google TV remote library (a device protocol), not the real one:
// the base of the remote screens. It follows the connection of the bound CoreService.
package com.google.android.apps.tvremote;

import com.google.android.apps.tvremote.protocol.ICommandSender;
import com.google.anymote.Key;

public abstract class BaseActivity extends CoreServiceActivity implements ConnectionManager.ConnectionListener {
	// One sender for the life of the screen (subclasses take it before onCreate); it forwards to
	// the current connection, which drops keys while disconnected.
	private final ICommandSender mCommands = new ICommandSender() {
		@Override
		public void keyPress(Key.Code code) {
			ConnectionManager connection = getConnectionManager();
			if (connection != null) {
				connection.keyPress(code);
			}
		}

		@Override
		public void string(String text) {
			ConnectionManager connection = getConnectionManager();
			if (connection != null) {
				connection.string(text);
			}
		}
	};

	protected ICommandSender getCommands() {
		return mCommands;
	}

	// Connects to the target box; without a target (or before the service is bound) the screen closes.
	protected void connectOrFinish() {
		ConnectionManager connection = getConnectionManager();
		if (connection == null || !connection.connect()) {
			finish();
		}
	}

	protected void disconnect() {
		ConnectionManager connection = getConnectionManager();
		if (connection != null) {
			connection.disconnect();
		}
	}

	@Override
	public void onConnectionSuccessful(ICommandSender sender, RemoteDevice remoteDevice) {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	protected void onServiceAvailable(CoreService coreService) {
		coreService.getConnectionManager().addListener(this);
	}

	@Override
	protected void onServiceDisconnecting(CoreService coreService) {
		coreService.getConnectionManager().removeListener(this);
	}
}
