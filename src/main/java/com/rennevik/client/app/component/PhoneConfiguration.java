/*
 * Counts CPU cores by listing the entries in /sys/devices/system/cpu named cpu followed by one
 * digit, and caches the count in a lazily created singleton. init must run before getCupCoreCount,
 * which otherwise returns 0.
 */
package com.rennevik.client.app.component;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * 获取硬件配置信息
 */
public class PhoneConfiguration
{
	private final static String LOG_TAG = "PhoneConfiguration";
	private static PhoneConfiguration mPhoneConfiguration = null;
	private int mCpuCoreCount;
	private Context mContext;

	private PhoneConfiguration(Context context)
	{
		mContext = context;
	}

	/**
	 * The first caller's context is kept, and contexts passed on later calls are ignored.
	 */
	public static PhoneConfiguration instance(Context context)
	{
		if (mPhoneConfiguration == null) {
			mPhoneConfiguration = new PhoneConfiguration(context);
		}
		
		return mPhoneConfiguration;
	}
	
	public void init()
	{
		mCpuCoreCount = getNumCores();
	}

	/**
	 * @return 获取CPU核心数
	 */
	private int getNumCores()
	{
		int core_count;
		
		try {
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new CpuFilter());
			core_count = files.length;
			
		} catch (Exception e) {
			Log.d(LOG_TAG, "get CPU core count: Failed.");
			e.printStackTrace();
			// If the listing fails, e.g. listFiles returns null so reading its length throws, the
			// count falls back to 2.
			core_count = 2;
		}
		
		return core_count;
	}
	
	public int getCupCoreCount()
	{
		return mCpuCoreCount;
	}
	
	private class CpuFilter implements FileFilter
	{
		@Override
		public boolean accept(File pathname)
		{
			// Only a single digit matches, so cpu0 to cpu7 count as 8 while cpu10 and up are
			// skipped, as are cpufreq and cpuidle.
			if (Pattern.matches("cpu[0-9]", pathname.getName())) {
				return true;
			}
			
			return false;
		}
	}
}
