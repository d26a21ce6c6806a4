/*
 * Base for HTTP file caches that hands out file names built from a prefix fixed at construction
 * plus the next number from a ConcurCircleNum counter.
 */
package com.rennevik.http;

import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.ConcurCircleNum;

import java.io.File;

public abstract class AbstractHttpFileCache implements HttpFileCache {
	/*
	 * 这个函数主要就是初始化文件的保存路径。
	 */
	public abstract void initCache(int maxCacheTimeSec, int cacheSpace, File cacheFilesDir);

	//基础文件名，mBaseFileName + mTmpFileName 就是一个唯一的值。
	private String mBaseFileName = null;
	private ConcurCircleNum mTmpFileName = new ConcurCircleNum();

	public AbstractHttpFileCache() {
		// The prefix is computed once, so every name from this instance shares it.
		StringBuffer sb = new StringBuffer();
		//以今天的日期作为基础文件名前缀
		sb.append(Long.toString(AndroidTools.getCurDate())).append("_");
		mBaseFileName = sb.toString();
	}
	
	//文件名由基础文件名加上循环递增的序号组成。
	public String getUniqueFileName(){
		return mBaseFileName + mTmpFileName.getNextNum();
	}
}
