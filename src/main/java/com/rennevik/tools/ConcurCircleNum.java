/*
 * Hands out integers in a repeating range, under a lock so that concurrent callers each get a
 * distinct step.
 */
package com.rennevik.tools;

/**
 * 并发循环数字
 */
public class ConcurCircleNum {

	private int mStartNum = 0;
	private int mEndNum = Integer.MAX_VALUE;
	private int mCurNum;
	
	public ConcurCircleNum() {
		mCurNum = mStartNum;
	}

	public ConcurCircleNum(int start, int end) {
		mStartNum = start;
		mEndNum = end;
		mCurNum = mStartNum; 
	}
	public synchronized int getNextNum() {
		// The counter wraps before it increments, so values run from start+1 to end. For example,
		// start 0 and end 3 give 1, 2, 3, 1, 2, 3.
		if(mCurNum == mEndNum) mCurNum = mStartNum;
		return ++mCurNum;
	}
}
