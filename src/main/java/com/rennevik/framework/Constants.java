package com.rennevik.framework;

public  final class Constants {
	
	/**
	 * -1 marks "no id" for sources and askers.
	 */
	public final static int SOURCE_ID_INVALID = -1;
	public final static int ASKER_ID_INVALID = -1;
	
	/**
	 * Stored on a Msg by ResourceMgr; EUndefinedResult is the value every new Msg starts with.
	 */
	public enum EDispatchResult{
		EUndefinedResult ,
		EOK ,
		EBadMessage , // for NULL body  , error type data,  etc
		ENotFoundSource , // for target source type not trust to dispatcher
		ENotFoundAsker , // for sponsor who not register to dispatcher
		ETargetNotSupport , // for the target who does't support the request
		EUndefinedError
	}
}
