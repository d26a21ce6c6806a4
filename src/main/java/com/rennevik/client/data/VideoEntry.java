/*
 * Base item for a video or music list. It carries the database row id, the entry id, its column,
 * desktop and name flags, a display name, a cover image path, and a VEType type. The type is
 * stored as the enum and exchanged as its ordinal, with mapInt2Type converting back. insertTable
 * writes the entry into the entry table, then reads the row id back into mDBId.
 * getDefaultEntryIdByDisplayName maps fixed Chinese column names to entry ids, using static state
 * shared by every caller.
 */
package com.rennevik.client.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.rennevik.client.R;
import com.rennevik.client.ui_v2.MultiScreenDBHelper;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.NetworkStateHelper;

/**
 * @ClassName VideoEntry
 * @Description
 * 
 *              作为视频/音乐列表的某一项目
 */
public class VideoEntry
{
	/**
	 * 所有entry的默认类型
	 */
	public enum VEType
	{

		/**
		 * 手机本地视频分类
		 */
		TLocal,
		/**
		 * 网络视频分类
		 */
		TOnline_calssification,
		/**
		 * 手机本地音乐播放
		 */
		TMusicPlayer,
		/**
		 * tv分享/截屏上传
		 */
		TMyShare,
		/**
		 * 未知类型(never)
		 */
		TUnknowed
	}

	/**
	 * 在多屏数据库中对应
	 */
	public int mDBId;
	/**
	 * entry id 的默认值
	 */
	public static final int DEFAULT_ID = 0;

	private static final String NULL_PATH = "";

	private static String LOG_TAG = "VideoEntry";

	private int mEntryId;
	/**
	 * 在多屏数据库中对应
	 * 
	 * entry所在的栏目
	 */
	public int mDBColumnId;

	public int mUserCount;

	/**
	 * 是否在多屏/桌面上显示
	 */
	public boolean mOnDeskTop;

	/**
	 * 是否用户修改过名字
	 */
	public boolean mHasDisplayName;

	public String mDisplayName;

	private VEType mType;

	/**
	 * Starts as an empty path rather than null, so toString and insertTable write an empty string
	 * when no cover was set.
	 */
	protected String mCoverImagePath = NULL_PATH;

	private String mCoverImageUri;
	/**
	 * 有时候命名和数据转化有一定距离
	 */
	private static int SCurColumnType = 0;

	/**
	 * Instantiates a new video entry.
	 */
	public VideoEntry(VEType type)
	{
		mType = type;
		mEntryId = DEFAULT_ID;
		mUserCount = 0;
	}

	public VideoEntry()
	{
		this(VEType.TUnknowed);
	}

	public int getId()
	{
		return this.mEntryId;
	}

	public void setId(int id)
	{
		if (mEntryId != id)
		{
			mEntryId = id;
		}
	}

	/**
	 * Cases 0 to 3 follow the declaration order of VEType, so setType(getType()) keeps the type;
	 * any other number becomes TUnknowed.
	 */
	private VEType mapInt2Type(int intType)
	{
		VEType res;
		switch (intType)
		{
		case 0:
			res = VEType.TLocal;
			break;
		case 1:
			res = VEType.TOnline_calssification;
			break;
		case 2:
			res = VEType.TMusicPlayer;
			break;
		case 3:
			res = VEType.TMyShare;
			break;
		default:
			res = VEType.TUnknowed;
			break;
		}
		return res;
	}

	/**
	 * 获取封面图片本地路径
	 * 
	 * @return String
	 */
	public String getCoverImagePath()
	{
		return mCoverImagePath;
	}

	/**
	 * 设置封面图片本地路径
	 * 
	 * @param image_path
	 *            the new cover image path
	 */
	public void setCoverImagePath(String image_path)
	{

		mCoverImagePath = image_path;
	}

	public void setCoverImageUri(String uri)
	{
		mCoverImageUri = uri;
	}

	public String getCoverImageUri()
	{
		return this.mCoverImageUri;
	}

	/**
	 * 获取类型
	 */
	public int getType()
	{
		return mType.ordinal();
	}

	/**
	 * 设置类型
	 */
	public void setType(int type)
	{
		mType = mapInt2Type(type);
	}

	public void setType(VEType type)
	{
		mType = type;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("mDBId = ").append(mDBId);
		sb.append(", mDBColumnId = ").append(mDBColumnId);
		sb.append(", mOnDeskTop = ").append(mOnDeskTop);
		sb.append(", mHasDisplayName = ").append(mHasDisplayName);
		sb.append(", mDisplayName = ").append(mDisplayName);
		sb.append(", mType = ").append((mType.toString()));
		sb.append(", mCoverImagePath = ").append(mCoverImagePath);
		return sb.toString();
	}

	/**
	 * The base entry cannot be entered, and this method always returns false after logging.
	 */
	public boolean enter(Context context)
	{

		Log.d(LOG_TAG, "enter null entry");
		return false;
	}

	/***
	 * 检测网络并提示用户
	 * 
	 * @param context
	 * @return true 表示网络可用 反之不可用并弹出提示
	 */
	public boolean checkNetworkAvailableAndNote(Context context)
	{
		// Returns false after showing a no-network toast, so a caller can simply stop when this
		// fails.
		if (!NetworkStateHelper.isNetworkAvailable(context))
		{
			AndroidTools.ToastShow(context, R.string.v2_no_network_note, false);
			return false;
		}
		return true;
	}

	public boolean insertTable(SQLiteDatabase writeDB)
			throws SQLiteException
	{
		if (writeDB == null || !writeDB.isOpen())
		{
			return false;
		}
		// The eight values are bound in column order: the type goes in as its ordinal, and both
		// flags go through MultiScreenDBHelper.getBooleanValue.
		writeDB.execSQL(
				"insert into entry (entry_id,user_count,column_id,type,on_desktop,has_name,display_name,cover_img_path) values(?,?,?,?,?,?,?,?)",
				new Object[]
				{ mEntryId, mUserCount, mDBColumnId, getType(),
						MultiScreenDBHelper.getBooleanValue(mOnDeskTop),
						MultiScreenDBHelper.getBooleanValue(mHasDisplayName),
						mDisplayName, mCoverImagePath });
		String[] columns =
		{ "id" };
		// Reads the single row with the largest id and takes it as the row just written; the
		// cursor is closed in finally on both return paths.
		Cursor cursorResult = writeDB.query("entry",
				columns, null, null, null, null, "id DESC", "1");
		// 把插入数据库后active的id copy
		try
		{
			if (cursorResult.getCount() == 0)
			{
				return false;
			}
			else
			{
				cursorResult.moveToFirst();
				this.mDBId = cursorResult.getInt(0);
				return true;
			}
		}
		finally
		{
			cursorResult.close();
		}
	}

	public void loadSubEntryInforFromDB(SQLiteDatabase readDB)
			throws SQLiteException
	{

	}

	/**
	 * Returns 0 for null, empty or unknown names. 全部 has no fixed id; the result depends on the
	 * last group name seen, kept in static SCurColumnType, so callers must pass names in column
	 * order. Trace: 院线同步 sets 1, then 全部 gives 6. 歌手 sets 2, then 全部 gives 12 and moves to 3, so a
	 * second 全部 gives 0. 追剧 sets 4, then 全部 gives 18.
	 */
	public static int getDefaultEntryIdByDisplayName(String name)
	{
		int res = 0;
		if (name == null || name.isEmpty())
		{
			return res;
		}
		if(name.equals("院线同步")){
			SCurColumnType = 1;
			res = 1;
		}
		else if (name.equals("国产大片"))
		{
			res = 2;
		}
		else if (name.equals("好莱坞"))
		{
			res = 3;
		}
		else if (name.equals("TOP排行榜"))
		{
			res = 4;
		}
		else if (name.equals("微电影"))
		{
			res = 5;
		}
		else if (SCurColumnType == 1&&name.equals("全部"))
		{
			res = 6;
		}
		else if (name.equals("歌手"))
		{
			SCurColumnType = 2;
			res = 7;
		}
		else if (name.equals("华语"))
		{
			res = 8;
		}
		else if (name.equals("欧美"))
		{
			res = 9;
		}
		else if (name.equals("日韩"))
		{
			res = 10;
		}
		else if (name.equals("风格类型"))
		{
			res = 11;
		}
		else if (SCurColumnType == 2&&name.equals("全部"))
		{
			SCurColumnType = 3;
			res = 12;
		}
		else if (name.equals("追剧"))
		{
			SCurColumnType = 4;
			res = 13;
		}
		else if (name.equals("大陆热播"))
		{
			res = 14;
		}
		else if (name.equals("美剧热播"))
		{
			res = 15;
		}
		else if (name.equals("港台剧"))
		{
			res = 16;
		}
		else if (name.equals("韩剧"))
		{
			res = 17;
		}
		else if (SCurColumnType == 4&&name.equals("全部"))
		{
			res = 18;
		}
		else if (name.equals("纪实"))
		{
			res = 19;
		}
		else if (name.equals("综艺"))
		{
			res = 20;
		}
		else if (name.equals("动漫"))
		{
			res = 21;
		}
		return res;
	}

}
