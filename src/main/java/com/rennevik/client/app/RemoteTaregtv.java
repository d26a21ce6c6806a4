/*
 * Translates each RemoteKey into a fixed byte code through an if-chain. A null key or a key not
 * matched falls through to -1.
 */
package com.rennevik.client.app;

public class RemoteTaregtv implements RemoteKeyMap {
	
	@Override
	public byte getKeyValue(RemoteKey key) {
		int value = -1;
		if( key != null){
			if( key.equals(RemoteKey.REMOTE_KEY_POWER)){
				value = 0x00;
			}else if( key.equals(RemoteKey.REMOTE_KEY_HOME)){
				value = 0x0B;
			}else if( key.equals(RemoteKey.REMOTE_KEY_RETURN)){
				value = 0x08;
			}else if( key.equals(RemoteKey.REMOTE_KEY_SEARCH)){
				value = 0xA7;
			}else if( key.equals(RemoteKey.REMOTE_KEY_MENU)){
				value = 0xA1;
			}else if( key.equals(RemoteKey.REMOTE_KEY_CLICK)){
				value = 0x0A;
			}else if( key.equals(RemoteKey.REMOTE_KEY_LEFT)){
				value = 0x1d;
			}else if( key.equals(RemoteKey.REMOTE_KEY_RIGHT)){
				value = 0x1c;
			}else if( key.equals(RemoteKey.REMOTE_KEY_UP)){
				value = 0x1e;
			}else if( key.equals(RemoteKey.REMOTE_KEY_DOWN)){
				value = 0x1f;
			}
		}
		// The cast keeps the low 8 bits: the default -1 becomes 0xFF, and codes above 0x7F such as
		// 0xA7 become negative bytes (-89) with the same bit pattern.
		return (byte)value;
	}

}
