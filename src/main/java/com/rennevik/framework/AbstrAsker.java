package com.rennevik.framework;

import com.rennevik.tools.ConcurCircleNum;

/**
 * Every asker takes its id from one counter shared by all subclasses; ResourceMgr keys registered
 * askers by that id.
 */
public  abstract class AbstrAsker implements Asker{
	private static ConcurCircleNum gCurSourceId = new ConcurCircleNum();
	private int mId;
	
	public AbstrAsker(){
		mId = gCurSourceId.getNextNum();
	}
	
	/**
	 * get the asker's unique ID 
	 * @return
	 */
	public int getId(){
		return mId;
	}

	/**
	 * by default responses are delivered through the dispatcher's inner thread,
	 * so return false.
	 */
    public boolean isDoRespAsynchro() {
        return false;
    }
	
}
