/*
 * Holds one discovered device's network details, its configuration and binding flags, and the list
 * of videos it has shared. The shared list stays private. Callers read a copy through
 * getSharedVideos, add through addSharedVideos or addSharedVideo, and remove by video id. clone
 * gives the copy its own list, so later additions or removals on one device do not reach the
 * other.
 */
package com.rennevik.client.data;

import android.util.Log;

import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName DeviceInfo
 * @Description
 * 
 *              设备对应的信息
 * 
 */
public class DeviceInfo implements Cloneable
{

	private String LOG_TAG = "DeviceInfo";

	/**
	 * 设备的名称
	 */
	public String m_Name;

	/**
	 * 设备的ip
	 */
	public String m_Ip;

	/**
	 * 设备对应的entry id
	 */
	public int m_EntryId;

	/**
	 * 设备可以配置无线网络
	 */
	public boolean m_IsCanConfig;

	/**
	 * 设备已经配置无线网络
	 */
	public boolean m_IsHasConfig;

	/**
	 * 设备可以绑定到用户账户上
	 */
	public boolean m_IsCanBind;

	/**
	 * 设备已经绑定到用户账户上
	 */
	public boolean m_IsHasBind;

	/**
	 * 无线热点ssid信息
	 */
	public String m_Ssid;

	/**
	 * 无线热点mac地址
	 */
	public String m_Mac;

	/**
	 * 设备无线信息加密方式
	 * 
	 */
	public String m_EncryptionStr;

	/**
	 * 在多用户模式下 用户设备id信息 用于就定某一个设备
	 */
	public String m_DevId;

	/**
	 * 设备分享到多屏上的视频列表
	 */
	private List<SharedVideo> m_SharedVideos = new ArrayList<SharedVideo>();

	public DeviceInfo(String name)
	{
		m_Name = name;
	}

	@Override
	protected DeviceInfo clone()
	{
		DeviceInfo dev = null;
		try {
			dev = (DeviceInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e(LOG_TAG, "clone failed");
			e.printStackTrace();
		}
		// 实现设备间分享列表的深度复制
		dev.m_SharedVideos = new ArrayList<SharedVideo>(this.m_SharedVideos);
		return dev;
	}

	@Override
	public String toString()
	{
		return this.m_Name + "  " + this.m_Ip + "  can config: " + this.m_IsCanConfig + "  has config: "
				+ this.m_IsHasConfig + "  can bind: " + this.m_IsCanBind + "  has bind: " + this.m_IsHasBind
				+ "  ssid: " + this.m_Ssid + " mac: " + this.m_Mac + "  encryption: " + this.m_EncryptionStr
				+ "  dev id: " + this.m_DevId + " shared count: " + this.m_SharedVideos.size() + " entry id: "
				+ this.m_EntryId;
	}

	/**
	 * 获得设备上分享的视频分享内容
	 * 
	 * @return 视频信息列表
	 */
	public List<SharedVideo> getSharedVideos()
	{
		// Returns a fresh list, so callers may sort or edit it without touching the device's own
		// list.
		return new ArrayList<SharedVideo>(this.m_SharedVideos);
	}

	/***
	 * 添加一组分享视频到设备上
	 * 
	 * @param videos
	 *            备添加的视频列表
	 */
	public void addSharedVideos(List<SharedVideo> videos)
	{

		if (videos == null || videos.size() == 0)
		{
			Log.w(LOG_TAG, "check params !");
			return;
		}
		// Appends every element as given, with no check on video id, unlike addSharedVideo, so
		// duplicates can enter through this path.
		m_SharedVideos.addAll(videos);
	}

	/***
	 * 添加一个分享视频到设备上
	 * 
	 * @param video
	 *            待添加的视频
	 * @return
	 *         true-添加成功
	 *         false-添加失败
	 */
	public boolean addSharedVideo(SharedVideo video)
	{
		boolean ret = false;
		if (video == null)
		{
			Log.e(LOG_TAG, "check param !");
			return ret;
		}
		boolean isExist = false;
		// Linear scan by video id, so each stored video must have a non-null mVideoId. A video
		// whose id is already present is not added, and the method returns false.
		for (SharedVideo share : m_SharedVideos)
		{
			if (share.mVideoId.equals(video.mVideoId))
			{
				isExist = true;
				break;
			}
		}
		if (isExist)
		{
			return ret;
		}
		m_SharedVideos.add(video);
		ret = true;
		return ret;
	}

	/**
	 * 
	 * 在分享列表中删除视频
	 * 
	 * @param id
	 *            待删除视频id
	 * @return
	 *         true-删除成功
	 *         false-删除失败
	 */
	public boolean removeSharedVideo(String id)
	{
		if (!StringUtils.IsEmpty(id))
		{
			int index = -1;
			for (int i = 0; i < m_SharedVideos.size(); i++)
			{
				// Only the first entry with a matching id is removed; a null or empty id is logged
				// and yields false.
				if (m_SharedVideos.get(i).mVideoId.equals(id))
				{
					index = i;
					break;
				}
			}
			if (index != -1)
			{
				m_SharedVideos.remove(index);
				return true;
			}
		}
		else
		{
			Log.e(LOG_TAG, "check param !");
		}
		return false;
	}

}
