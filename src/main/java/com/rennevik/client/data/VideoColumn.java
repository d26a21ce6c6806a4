/*
 * Represents one personal-center column by database id, display name and a flag for showing it
 * under more. It picks the column icon by comparing the display name with the fixed column names.
 */
package com.rennevik.client.data;

import com.rennevik.client.R;

/**
 * @ClassName VideoColumn
 * @Description
 * 
 * 		此对象表示的每一个个人中心-栏目
 */
public class VideoColumn
{
	/**
	 * 数据库中的id
	 */
	public int mDBId;

	/**
	 * 栏目的名字
	 */
	public String mDisplayName;

	/**
	 * 是否在更多中显示对应的栏目
	 */
	public boolean mExtendedFlag;

	//in order
	public static String VideoColumnNameMy="我的";
	public static String VideoColumnNameMovie="电影";
	public static String VideoColumnNameMusic="音乐";
	public static String VideoColumnNameLiveTV="直播";
	public static String VideoColumnNameTV="电视剧";
	public static String VideoColumnNameMore="更多";
	public static String VideoColumnNameGame="游戏";
	@Override
	public String toString(){
		StringBuffer sb=new StringBuffer();
		sb.append("mDBId = ").append(mDBId);
		sb.append(", mDisplayName = ").append(mDisplayName);
		sb.append(", mExtendedFlag = ").append(mExtendedFlag);
		return sb.toString();
	}
	public int getColumnIconImageId(){
		// mDisplayName must not be null. Matching is exact, and 更多 or any unlisted name falls
		// through to the more icon, so renaming a column changes its icon.
		return mDisplayName.equals(VideoColumnNameMy)?R.drawable.column_icon_my
				:mDisplayName.equals(VideoColumnNameMovie)?R.drawable.column_icon_movie
						:mDisplayName.equals(VideoColumnNameMusic)?R.drawable.column_icon_music
								:mDisplayName.equals(VideoColumnNameLiveTV)?R.drawable.column_icon_livetv
										:mDisplayName.equals(VideoColumnNameTV)?R.drawable.column_icon_tv
												:mDisplayName.equals(VideoColumnNameGame)?R.drawable.column_icon_game
														:R.drawable.column_icon_more;
	}
	
}
