/*
 * Holds one singer's id, name, image url, region index, gender, band flag and click count. The
 * fields are filled from a JSON object by parseJson and printed field by field by toString.
 */
package com.rennevik.client.data;

import android.util.Log;

import com.rennevik.client.protocol.ProtocolConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName SingerInfor
 * @Description 歌手信息
 * 
 */

public class SingerInfor
{

	/**
	 * 歌手id
	 */
	public String mSingerId;

	/**
	 * 歌手名字
	 */
	public String mSingerName;

	/**
	 * 歌手图片
	 */
	public String mSingerImageUrl;

	/**
	 * 歌手区域
	 */
	public int mRegionIndex;

	/**
	 * 歌手是否为男 true if 男
	 */
	public boolean mIsMale;

	/**
	 * 是否为乐队
	 */
	public boolean mIsBand;

	/**
	 * 歌手点击数
	 */
	public int mClickNum;

	private static String LOG_TAG = "SingerInfor";

	/**
	 * Returns null for a null object, and also whenever a required key is missing or unreadable.
	 * singerId, singerName, regionIndex, clicks, isBand and gender must all be present, because
	 * getString and getInt throw JSONException, which is caught and logged. Only urlImage is
	 * optional, and it defaults to an empty string. NullPointerException and NumberFormatException
	 * are caught the same way, so a caller never receives a half-filled object.
	 */
	public static SingerInfor parseJson(JSONObject object)
	{
		SingerInfor infor = null;
		try
		{
			if (object == null)
			{
				return infor;
			}
			infor = new SingerInfor();
			infor.mSingerId = object
					.getString("singerId");
			infor.mSingerName = object
					.getString("singerName");
			if (object.has("urlImage"))
			{
				infor.mSingerImageUrl = object
						.getString("urlImage");
			}
			else
			{
				infor.mSingerImageUrl = "";
			}
			infor.mRegionIndex = object
					.getInt("regionIndex");
			infor.mClickNum = object
					.getInt("clicks");
			infor.mIsBand = ProtocolConstant
					.isBand(object
							.getString("isBand"));
			infor.mIsMale = ProtocolConstant
					.isMale(object
							.getString("gender"));
		}
		catch (JSONException jsone)
		{
			Log.w(LOG_TAG, jsone.toString());
			infor = null;
		}
		catch (NullPointerException e)
		{
			Log.w(LOG_TAG, e.toString());
			infor = null;
		}
		catch (NumberFormatException nfe)
		{
			Log.w(LOG_TAG, nfe.toString());
			infor = null;
		}
		return infor;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("mSingerId").append("=").append(mSingerId);
		sb.append(", mSingerName").append("=").append(mSingerName);
		sb.append(", mSingerImageUrl").append("=").append(mSingerImageUrl);
		sb.append(", mRegionIndex").append("=").append(mRegionIndex);
		sb.append(", mIsMale").append("=").append(mIsMale);
		sb.append(", mIsBand").append("=").append(mIsBand);
		sb.append(", mClickNum").append("=").append(mClickNum);
		return sb.toString();
	}

}
