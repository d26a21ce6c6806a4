/*
 * Keeps a source type fixed at construction; ResourceMgr registers sources under it.
 */
package com.rennevik.framework;

public abstract class AbstrSource implements Source {
	private int mType;
	
	public AbstrSource(int type){
		mType = type;
	}
	
	public int getType(){
		return mType;
	}
}
