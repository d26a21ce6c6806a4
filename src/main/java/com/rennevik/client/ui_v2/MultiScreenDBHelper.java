/*
 * Keeps one SQLite database, opened through SQLiteOpenHelper, that stores columns and the entries
 * grouped in them with their cover paths and URLs, play history, a my-channel list, the last
 * played source per channel, resume positions, bound devices with the videos they shared, and
 * user-added content. onCreate builds all eleven tables, and onUpgrade either rebuilds from
 * scratch or adds what the stored version lacks. Each public method gets the database from
 * getReadableDatabase or getWritableDatabase and runs its own query or statement. Most catch
 * SQLiteException, log it, and report failure as false, null or an empty result. Several loaders
 * read cursor columns by position, so they depend on the column order in the CREATE TABLE
 * statements.
 */
package com.rennevik.client.ui_v2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rennevik.client.app.ContentAddedByUser;
import com.rennevik.client.data.ChannelPlayedSourceInfor;
import com.rennevik.client.data.DeviceInfo;
import com.rennevik.client.data.PlayedVideoInfor;
import com.rennevik.client.data.SharedVideo;
import com.rennevik.client.data.VideoColumn;
import com.rennevik.client.data.VideoEntry;
import com.rennevik.client.data.VideoEntryLocal;
import com.rennevik.client.data.VideoEntryLocalShare;
import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.client.data.VideoEntryOnlineSinger;
import com.rennevik.client.data.VideoPlayPositionRecord;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * This class helps open, create, and upgrade the database file.
 */
public class MultiScreenDBHelper extends SQLiteOpenHelper {

	private static final String LOG_TAG = "MultiScreenDBHelper";
	
	/**
	 * Passed to SQLiteOpenHelper as the database name, so it names the database file, not a table;
	 * no table called multiscreen is created.
	 */
	private static final String MULTI_SCREEN_TABLE_NAME = "multiscreen";
	
	// -------------------- TABLE column begin ----------------------------
	/*video column 列表*/
	public static final String MULTI_SCREEN_TABLE_COLUMN = "column";
	/**
	 * This is the only table whose id lacks autoincrement: initVideoColumns writes list positions
	 * 0, 1, 2… as ids, and addGameColumn uses the caller's mDBId.
	 */
	private static final String MULTI_SCREEN_COLUMN_NAME_COLUMN_ID = "id"; //DB id,主键.
	private static final String MULTI_SCREEN_COLUMN_NAME_COLUMN_NAME = "name"; //名字.
	private static final String MULTI_SCREEN_COLUMN_NAME_COLUMN_EXTENDED_FLAG ="extended"; //是否当前列表被展开，0 false ,1 true.
	
	/*video entry 功能聚合入口*/
	public static final String MULTI_SCREEN_TABLE_ENTRY = "entry"; 
	/**
	 * Row id of the entry table. getNextEntryDBId derives the next value as the current maximum
	 * plus one, and updateEntryOnDesktupFlag selects rows by it.
	 */
	public static final String MULTI_SCREEN_COLUMN_NAME_ENTRY_ID ="id"; //数据库id ,主键,自增长.
	/**
	 * Enum id of the entry. removeEntry, updateEntryCoverPath and correctErrorFieldOfLiveAll
	 * select rows by this value rather than by the row id, and initEntryDefaultId fills it from
	 * display names during upgrade.
	 */
	public static final String MULTI_SCREEN_COLUMN_NAME_ENTRY_EID ="entry_id"; //入口的枚举id号.
	public static final String MULTI_SCREEN_COLUMN_NAME_ENTRY_USER_COUNT = "user_count";
	private static final String MULTI_SCREEN_COLUMN_NAME_ENTRY_COLUMN_ID ="column_id"; //入口所在的列表.
	
	private static final String MULTI_SCREEN_COLUMN_NAME_ENTRY_TYPE ="type"; //入口类型.
	private static final String MULTI_SCREEN_COLUMN_NAME_ENTRY_DESKTOP ="on_desktop"; //是否有桌面快捷方式.
	private static final String MULTI_SCREEN_COLUMN_NAME_ENTRY_HAS_NAME ="has_name"; //是否有显示名字.
	private static final String MULTI_SCREEN_COLUMN_NAME_ENTRY_DISPLAY_NAME ="display_name"; //入口名字
	private static final String MULTI_SCREEN_COLUMN_NAME_ENTRY_COVER_PATH ="cover_img_path"; //入口封面图片的文件路径
	
	/*video entry cover info , 和服务端同步的那部分数据*/
	public static final String MULTI_SCREEN_TABLE_ENTRY_COVER = "entry_cover"; 
	public static final String MULTI_SCREEN_TABLE_ENTRY_COVER_ID = "id";
	/**
	 * Holds the same enum id as entry.entry_id: updateEntryCoverPath writes both from one
	 * argument, and loadEntryCoverUrl keys its map on it.
	 */
	public static final String MULTI_SCREEN_TABLE_ENTRY_COVER_ENTRY_ID = "entry_id";
	public static final String MULTI_SCREEN_TABLE_ENTRY_COVER_URL = "url";
	
	/*video online filter 列表*/
	public static final String MULTI_SCREEN_TABLE_ONLINE_FILTER = "online_filter";

	public static final String MULTI_SCREEN_TABLE_ONLINE_FILTER_ID = "id"; //数据库id,主键,自增长.
	public static final String MULTI_SCREEN_TABLE_ONLINE_FILTER_ENTRY_ID ="entry_id"; //所属聚合入口的数据库id号.
	public static final String MULTI_SCREEN_TABLE_ONLINE_FILTER_STR ="filter_str"; //搜索条件.
	public static final String MULTI_SCREEN_TABLE_ONLINE_FILTER_TYPE ="type"; //搜索条件在所属聚合入口的哪一级上，从0开始计数.
	public static final String MULTI_SCREEN_TABLE_ONLINE_FILTER_DATA_TYPE ="data_type"; // 一级入口的数据类型，只在一级入口的子列表中才有用
	public static final String MULTI_SCREEN_TABLE_ONLINE_FILTER_NAME ="filter_name"; // 入口名字,只用于txt 文件来的搜索条件
		
	
	/*my history 我看过的历史记录*/
	public static final String MULTI_SCREEN_TABLE_MY_PLAY_HISTORY = "my_play_history";

	public static final String MULTI_SCREEN_TABLE_MY_HISTORY_INDEX = "id"; // 数据库id,主键,自增长.
	public static final String MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_ID ="video_id"; // 视频id.
	public static final String MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_NAME = "video_name"; // 视频名称.
	/**
	 * Stored as AndroidTools.getCurDate() divided by 1000. Loaders sort on it descending for
	 * newest first, and the trimming code sorts ascending to find the oldest row.
	 */
	public static final String MULTI_SCREEN_TABLE_MY_HISTORY_DATETIME ="date_time"; // 播放的时间.
	public static final String MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_DATA_TYPE ="data_type"; // 视频类型 一级入口的枚举id号来区分（见VideoEntry.EntryId_xxxx 类型）,多个用逗号分隔
	
	/*my channel 我电视上的频道历史记录*/
	public static final String MULTI_SCREEN_TABLE_MY_CHANNEL = "my_channel";

	public static final String MULTI_SCREEN_TABLE_MY_CHANNEL_INDEX = "id"; // 数据库id,主键,自增长.
	public static final String MULTI_SCREEN_TABLE_MY_CHANNEL_VIDEO_ID ="video_id"; // 视频id.
	/**
	 * Plays the same role as the play history date_time, written by addNewMyChannelVideo and
	 * sorted the same two ways.
	 */
	public static final String MULTI_SCREEN_TABLE_MY_CHANNEL_DATETIME ="date_time"; // 播放的时间.
	public static final String MULTI_SCREEN_TABLE_MY_CHANNEL_VIDEO_DATA_TYPE ="data_type"; // 视频类型 一级入口的枚举id号来区分（见VideoEntry.EntryId_xxxx 类型）,多个用逗号分隔
	
	//HOME 最后播放源的信息
	public static final String MULTI_SCREEN_TABLE_CHANNEL_LAST_PLAYED_SOURCE = "channel_last_played_source";
	/**
	 * addNewPlayedChannelSource deletes any row for a channel before inserting, so after each call
	 * that channel has exactly one row.
	 */
	public static final String MULTI_SCREEN_TABLE_CHANNEL_LAST_PLAYED_SOURCE_ID = "id";
	public static final String MULTI_SCREEN_TABLE_CHANNEL_LAST_PLAYED_SOURCE_CHANNELID = "channel_id"; //频道id
	public static final String MULTI_SCREEN_TABLE_CHANNEL_LAST_PLAYED_SOURCE_SOURCEID ="source_id"; //播放源id
	
	/*添加表格，记录用户的播放位置，以便下次可以接着播放*/
	public static final String MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD = "play_position_record";
	public static final String MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_ID = "id";
	/**
	 * recordVideoLastPlayPosition looks rows up by video_id and updates a found row instead of
	 * adding another.
	 */
	public static final String MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_VIDEO_ID ="video_id"; // 视频id.
	public static final String MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_VIDEO_TYPE ="video_type"; // 视频类型 一级入口的枚举id号来区分（见VideoEntry.EntryId_xxxx 类型）,多个用逗号分隔
	public static final String MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_EPISODE ="video_episode"; //视频的集数ID,从0开始，-1表示电影
	public static final String MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_PLAY_POSITION ="play_position"; // 上次播放的位置

	/*添加表格，记录建立绑定关系的手机信息*/
	public static final String MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV = "home_channel_bind_dev";
	public static final String MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_ID = "id"; //  数据库id,主键,自增长.
	/**
	 * recordBoundDev and recordUnbindDev find rows by this value, and the shared video table's
	 * device_id refers to the same value, so unbinding also clears those videos.
	 */
	public static final String MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_DEVICE_ID ="device_id"; //设备id.
	public static final String MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_DEVICE_NAME ="device_name"; // 设备名称.
	public static final String MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_ENTRY_ID ="entry_id"; // 设备的最后一级分组ID 
	
	/*添加表格，记录家庭频道功能中，手机分享给电视的视频*/
	public static final String MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED = "home_channel_shared_video";
	public static final String MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_ID = "id"; //  数据库id,主键,自增长.
	public static final String MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_DEVICE_ID ="device_id"; //设备id.
	public static final String MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_VIDEO_ID ="video_id";
	public static final String MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_VIDEO_NAME ="video_name"; // 视频名
	public static final String MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_VIDEO_TYPE ="video_type"; // 视频类型
	public static final String MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_VIDEO_TIME ="video_time"; // 视频分享时间
	
	/*添加表格，记录用户自己添加的地址,国播，台播，动漫...*/
	public static final String MULTI_SCREEN_TABLE_USER_ADD_CONTENT = "user_add_content";
	public static final String MULTI_SCREEN_TABLE_USER_ADD_CONTENT_ID = "id"; //  数据库id,主键,自增长.
	/**
	 * addNewContentByUser treats video_url as the key and updates the name of an existing row
	 * instead of inserting a duplicate.
	 */
	public static final String MULTI_SCREEN_TABLE_USER_ADD_CONTENT_VIDEO_URL ="video_url"; // 视频地址.
	public static final String MULTI_SCREEN_TABLE_USER_ADD_CONTENT_VIDEO_NAME ="video_name"; // 视频名称.
	public static final String MULTI_SCREEN_TABLE_USER_ADD_CONTENT_VIDEO_TYPE ="video_type"; // 视频类型 地址的类型

	// -------------------- TABLE column end--------------------------------
	
	public static final int DATABASE_VERSION_V_201 = 25;
	public static final int DATABASE_VERSION_V_ENTRY_ID_FOR_COVER = 26;
	public static final int DATABASE_VERSION_V_RECORD_LAST_PLAY_POSITION = 27;
	public static final int DATABASE_VERSION_V_HOME_CHANNEL_BIND_DEV = 28;
	public static final int DATABASE_VERSION_V_USER_ADD_CONTENT = 29;
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file: a new file runs
	 * onCreate, and an older one runs onUpgrade with its stored number.
	 */
	public static final int DATABASE_VERSION = DATABASE_VERSION_V_USER_ADD_CONTENT;

	/**
	 * Integer encodings for the flag columns extended and on_desktop. getBooleanType treats every
	 * value other than DB_FALSE as true, so DB_INVALID reads back as true.
	 */
	public static final int DB_FALSE = 0;
	public static final int DB_INVALID = -1;
	public static final int DB_TRUE = 1;
	
	/**
	 * Per-data_type cap checked after a fresh insert by addNewMyPlayed and addNewMyChannelVideo. A
	 * 31st row of one type removes that type's oldest row.
	 */
	private static int MAX_NUMBER_PER_DATATYPE = 30;
	/**
	 * Overall cap on my_play_history rows, checked only when the per-type cap was not exceeded.
	 */
	private static int MAX_NUMBER_PLAYED_TOTAL = 100;
	/**
	 * Overall cap on my_channel rows, applied the same way as the play history total.
	 */
	private static int MAX_NUMBER_MY_CHANNEL_TOTAL = 300;

	/**
     * Creates a new database helper object
     *
     * @param context The current context for the application
     */
   public MultiScreenDBHelper(Context context) {
       // Opens nothing yet. SQLiteOpenHelper creates or upgrades the file on the first
       // getReadableDatabase or getWritableDatabase call, which every data method here makes.
       super(context, MULTI_SCREEN_TABLE_NAME, null, DATABASE_VERSION);
       Log.i(LOG_TAG, "MultiScreenDBHelper");
   }

   /**
    * Creates the underlying database tables.
    */
   @Override
   public void onCreate(SQLiteDatabase db) {
	   Log.i(LOG_TAG, "onCreate version: "+db.getVersion());
	   
		// loadAllColumns reads these by position (0 id, 1 name, 2 extended), so a column added
		// anywhere but the end would shift those reads.
		db.execSQL("CREATE TABLE IF NOT EXISTS column"
	               + " (id INTEGER PRIMARY KEY," 
				   + "name TEXT,"
	               + "extended INTEGER"
				   + ");");
		
		// loadAllEntry reads these nine columns by position 0 to 8, so new columns belong at the
		// end of this list.
		db.execSQL("CREATE TABLE IF NOT EXISTS entry"
	               + " (id INTEGER PRIMARY KEY autoincrement," 
				   + "entry_id INTEGER,"
				   + "user_count INTEGER,"
			   	   + "column_id INTEGER,"
	               + "type INTEGER,"
				   + "on_desktop INTEGER,"
	               + "has_name INTEGER,"
				   + "display_name TEXT,"
				   + "cover_img_path TEXT"
				   + ");");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS online_filter"
	               + " (id INTEGER PRIMARY KEY autoincrement," 
				   + "entry_id INTEGER,"
			   	   + "type INTEGER,"
	               + "filter_str TEXT,"
				   + "data_type TEXT,"
				   + "filter_name TEXT"
				   + ");");
		
		// createMyLiveTVChannelTable creates my_play_history. Every table statement uses CREATE
		// TABLE IF NOT EXISTS, so onUpgrade can run these helpers again on a file that already has
		// some tables.
		createMyLiveTVChannelTable(db);
		
		createMyChannelTable(db);
		
		createChannelLastPlayedSourceTable(db);
		
		createEntryCoverTable(db);
		
		createLastPlayPositionRecordTable(db);
		
		createHomeChannelBindDeviceTable(db);
		
		createHomeChannelSharedVideoTable(db);
		
		createUserAddContentTable(db);
   }
   
   /*
    * 创建频道最后一次播放源数据表
    * */
	private void createChannelLastPlayedSourceTable(SQLiteDatabase db) {
		Log.i(LOG_TAG, "createChannelLastPlayedSourceTable");
		// Layout is id, channel_id, source_id, and loadLiveChannelLastPlayedSource reads
		// channel_id at index 1 and source_id at index 2.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+MULTI_SCREEN_TABLE_CHANNEL_LAST_PLAYED_SOURCE
	               + " ("+MULTI_SCREEN_TABLE_CHANNEL_LAST_PLAYED_SOURCE_ID+" INTEGER PRIMARY KEY autoincrement," 
				   + MULTI_SCREEN_TABLE_CHANNEL_LAST_PLAYED_SOURCE_CHANNELID+" INTEGER,"
	               + MULTI_SCREEN_TABLE_CHANNEL_LAST_PLAYED_SOURCE_SOURCEID+" INTEGER"
				   + ");");
		
	}
   
   /*
    * 创建我的频道数据表
    * */
	private void createMyChannelTable(SQLiteDatabase db) {
		Log.i(LOG_TAG, "createMyChannelTable");
		// Same video_id, date_time and data_type roles as my_play_history but without video_name,
		// so loadMyChannelVideos does not fill mVideoName.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+MULTI_SCREEN_TABLE_MY_CHANNEL
	               + " ("+MULTI_SCREEN_TABLE_MY_CHANNEL_INDEX+" INTEGER PRIMARY KEY autoincrement," 
				   + MULTI_SCREEN_TABLE_MY_CHANNEL_VIDEO_ID+" TEXT,"
	               + MULTI_SCREEN_TABLE_MY_CHANNEL_DATETIME+" BIGINT,"
				   + MULTI_SCREEN_TABLE_MY_CHANNEL_VIDEO_DATA_TYPE+" TEXT"
				   + ");");
		
	}

	/*
    * 创建用户播放历史数据表
    * */
	private void createMyLiveTVChannelTable(SQLiteDatabase db) {
		Log.i(LOG_TAG, "createMyLiveTVChannelTable");
		// BIGINT gives date_time integer affinity, so the values addNewMyPlayed writes sort
		// numerically in the ORDER BY clauses.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+MULTI_SCREEN_TABLE_MY_PLAY_HISTORY
	               + " ("+MULTI_SCREEN_TABLE_MY_HISTORY_INDEX+" INTEGER PRIMARY KEY autoincrement," 
				   + MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_ID+" TEXT,"
	               + MULTI_SCREEN_TABLE_MY_HISTORY_DATETIME+" BIGINT,"
				   + MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_NAME+" TEXT,"
				   + MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_DATA_TYPE+" TEXT"
				   + ");");
		
	}
	
	/*
	 * 创建入口封面数据表
	 * */
	private void createEntryCoverTable(SQLiteDatabase db){
		Log.i(LOG_TAG, "createEntryCoverTable");
		// loadEntryCoverUrl reads entry_id at index 1 and url at index 2 of this layout.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+MULTI_SCREEN_TABLE_ENTRY_COVER
	               + " ("+MULTI_SCREEN_TABLE_ENTRY_COVER_ID+" INTEGER PRIMARY KEY autoincrement," 
				   + MULTI_SCREEN_TABLE_ENTRY_COVER_ENTRY_ID+" INTEGER,"
	               + MULTI_SCREEN_TABLE_ENTRY_COVER_URL+" TEXT"
				   + ");");
	}
	
	/*
	 * 创建用户记录播放位置信息数据表
	 * */
	private void createLastPlayPositionRecordTable(SQLiteDatabase db){
		Log.i(LOG_TAG, "createLastPlayPositionRecordTable");
		// loadAllRecordedVideoPlayPosition starts at index 1 and relies on the order video_id,
		// video_type, video_episode, play_position.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD
	               + " ("+MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_ID+" INTEGER PRIMARY KEY autoincrement," 
				   + MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_VIDEO_ID+" TEXT,"
	               + MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_VIDEO_TYPE+" TEXT,"
	               + MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_EPISODE+" INTEGER,"
	               + MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_PLAY_POSITION+" INTEGER"
				   + ");");
	}
	
	/*
	 * 创建建立绑定关系的数据表
	 * */
	private void createHomeChannelBindDeviceTable(SQLiteDatabase db){
		Log.i(LOG_TAG, "createHomeChannelBindDeviceTable");
		// loadAllRecordsOfBoundDevices reads device_id, device_name and entry_id at indexes 1 to
		// 3.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV
	               + " ("+MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_ID+" INTEGER PRIMARY KEY autoincrement," 
				   + MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_DEVICE_ID+" TEXT,"
	               + MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_DEVICE_NAME+" TEXT,"
	               + MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_ENTRY_ID+" INTEGER"
				   + ");");
		
	}
	
	/*
	 * 创建共享视频信息数据表
	 * */
	private void createHomeChannelSharedVideoTable(SQLiteDatabase db){
		Log.i(LOG_TAG, "createHomeChannelSharedVideoTable");
		// loadSharedVideo skips id and device_id by starting at index 2. It then reads video_id,
		// video_name and video_type, and video_time as a long.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED
	               + " ("+MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_ID+" INTEGER PRIMARY KEY autoincrement," 
				   + MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_DEVICE_ID+" TEXT,"
				   + MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_VIDEO_ID+" TEXT,"
	               + MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_VIDEO_NAME+" TEXT,"
	               + MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_VIDEO_TYPE+" TEXT,"
	               + MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_VIDEO_TIME+" BIGINT"
				   + ");");
		
	}
	
	/*
	 * 创建用户添加内容数据表
	 * */
	private void createUserAddContentTable(SQLiteDatabase db){
		Log.i(LOG_TAG, "createUserAddContentTable");
		// loadContentsAddedByUser reads video_url, video_name and video_type at indexes 1 to 3.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+MULTI_SCREEN_TABLE_USER_ADD_CONTENT
	               + " ("+MULTI_SCREEN_TABLE_USER_ADD_CONTENT_ID+" INTEGER PRIMARY KEY autoincrement," 
				   + MULTI_SCREEN_TABLE_USER_ADD_CONTENT_VIDEO_URL+" TEXT,"
	               + MULTI_SCREEN_TABLE_USER_ADD_CONTENT_VIDEO_NAME+" TEXT,"
	               + MULTI_SCREEN_TABLE_USER_ADD_CONTENT_VIDEO_TYPE+" TEXT"
				   + ");");
		
	}


	/*
	 * 低于 DATABASE_VERSION_V_201 的数据库直接删表重建，
	 * 其余旧版本只补建缺少的表并修正数据
	 * */
   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       Log.i(LOG_TAG, "onUpgrade cur version: "+db.getVersion()+" oldVersion: "+oldVersion+"  newVersion: "+newVersion);
       // A stored version such as 24 drops the six listed tables by name and loses their rows.
       // onCreate then recreates them along with the newer tables.
       if (oldVersion < DATABASE_VERSION_V_201) {
    	   db.execSQL("DROP TABLE IF EXISTS column");
    	   db.execSQL("DROP TABLE IF EXISTS entry");
    	   db.execSQL("DROP TABLE IF EXISTS online_filter");
    	   db.execSQL("DROP TABLE IF EXISTS my_play_history");
    	   db.execSQL("DROP TABLE IF EXISTS my_channel");
    	   db.execSQL("DROP TABLE IF EXISTS channel_last_played_source");
    	   
           onCreate(db);
       }
       else
       {
    	   // Each branch matches one exact starting version rather than a range, so it must list
    	   // every step that version needs to reach DATABASE_VERSION. From 25 that means six
    	   // steps, from 26 and 27 four, and from 28 one. Any new version step has to be added to every
    	   // earlier branch as well.
    	   if(oldVersion==DATABASE_VERSION_V_201)
    	   {
    		   // From 25 the cover table is created first, and initEntryDefaultId then fills
    		   // entry.entry_id from display names. The calls after it add the tables that came at
    		   // 27 (play positions), 28 (bound devices, shared videos) and 29 (user content).
    		   createEntryCoverTable(db);
    		   initEntryDefaultId(db);
    		   createLastPlayPositionRecordTable(db);
    		   createHomeChannelBindDeviceTable(db);
    		   createHomeChannelSharedVideoTable(db);
    		   createUserAddContentTable(db);
    	   }
    	   
    	   if(oldVersion==DATABASE_VERSION_V_ENTRY_ID_FOR_COVER)
    	   {
    		   createLastPlayPositionRecordTable(db);
    		   createHomeChannelBindDeviceTable(db);
    		   createHomeChannelSharedVideoTable(db);
    		   createUserAddContentTable(db);
    	   }
    	   
    	   if(oldVersion==DATABASE_VERSION_V_RECORD_LAST_PLAY_POSITION)
    	   {
    		   // Only a version-27 file gets this repair. It touches only the entry table and runs
    		   // before the newer tables are created.
    		   correctErrorFieldOfLiveAll(db);
    		   
    		   createHomeChannelBindDeviceTable(db);
    		   createHomeChannelSharedVideoTable(db);
    		   createUserAddContentTable(db);
    	   }
    	   
    	   if(oldVersion==DATABASE_VERSION_V_HOME_CHANNEL_BIND_DEV)
    	   {
    		   createUserAddContentTable(db);
    	   }
       }
   }
   
   /*
	 * 按入口显示名称给entry表中的入口赋默认的entry_id
	 * */
	private void initEntryDefaultId(SQLiteDatabase db){
		// Private and reached only from the version-25 upgrade branch, with the database onUpgrade
		// received.
		if(db == null)
			return;
		
		// Two parallel lists, one row id and one enum id per matching entry, are filled while the
		// cursor is open and applied only after it is closed.
		ArrayList<Integer> DBIDList = new ArrayList<Integer>(32);
		ArrayList<Integer> EntryIDList = new ArrayList<Integer>(32);
		String[] columns=new String[]{MULTI_SCREEN_COLUMN_NAME_ENTRY_ID,MULTI_SCREEN_COLUMN_NAME_ENTRY_DISPLAY_NAME};
		
		Cursor cursor = db.query(MultiScreenDBHelper.MULTI_SCREEN_TABLE_ENTRY,columns,
				null,null,null, null, MultiScreenDBHelper.MULTI_SCREEN_COLUMN_NAME_ENTRY_ID+" ASC");
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
        	int DBId = cursor.getInt(0);
        	String displayName = cursor.getString(1);
        	// Rows for which this returns 0 are skipped and keep their current entry_id.
        	int entryDefaultId = VideoEntry.getDefaultEntryIdByDisplayName(displayName);
        	if(entryDefaultId!=0)
        	{
        		DBIDList.add(DBId);
        		EntryIDList.add(entryDefaultId);
        	}
       		
       		cursor.moveToNext();
		}
		
		cursor.close();
		
		if(DBIDList.isEmpty() == false)
		{
			for(int index=0;index<DBIDList.size();index++)
			{
				// Both values are ints, so they are concatenated straight into the SQL, and each
				// statement updates the one row with that id.
				db.execSQL("update entry set entry_id="+EntryIDList.get(index)+" where id="+DBIDList.get(index));//更新ID值
				Log.i(LOG_TAG, "initEntryDefaultId count ="+String.valueOf(EntryIDList.get(index)));
			}
			
			Log.i(LOG_TAG, "initEntryDefaultId entry id ="+DBIDList.size());
		}
	}
   
   /*
    * 修复错误字段 entry_id 是12 ，12是新增的“全部”推荐的ID
    * DATABASE_VERSION_V_RECORD_LAST_PLAY_POSITION
    * */
   private void correctErrorFieldOfLiveAll(SQLiteDatabase db){
	   Log.i(LOG_TAG, "correctErrorFieldOfLiveAll");
	   if(db==null)
	   {
		   return;
	   }
	   // Looks for entries whose enum id is 12. The repair goes ahead only when exactly two rows
	   // share it; any other count is logged and leaves the table alone.
	   String[] selectArgs = new String[]{String.valueOf(12)};
	   String[] columns = new String[]{MULTI_SCREEN_COLUMN_NAME_ENTRY_ID};
	   
	   Cursor cursor = db.query(MultiScreenDBHelper.MULTI_SCREEN_TABLE_ENTRY,columns,
				MultiScreenDBHelper.MULTI_SCREEN_COLUMN_NAME_ENTRY_EID+"=?",selectArgs,null, null, null);
	   if(cursor.getCount()!=2)
	   {
		   cursor.close();
		   Log.w(LOG_TAG, "not has two entry id is 12 !"); 
		   return;
	   }
	   
	   // The row taken is the second one the cursor returns. The query has no ORDER BY, so that
	   // follows the order SQLite yields the rows in.
	   cursor.moveToFirst();
	   cursor.moveToNext();
	   int dbId = cursor.getInt(0);
	   cursor.close();
	   Log.i(LOG_TAG, "need correct dbId: "+dbId);
	   
	   // The chosen row gets enum id 0 and a fixed cover file path. The update matches by row id,
	   // so the logged count is normally 1.
	   ContentValues contentValue = new ContentValues();
	   contentValue.put(MULTI_SCREEN_COLUMN_NAME_ENTRY_EID, 0);
	   contentValue.put(MULTI_SCREEN_COLUMN_NAME_ENTRY_COVER_PATH, "/data/data/com.rennevik.client/files/v2_window_bg_onlinetv_all.png");	   
	   
	   String[] updateArgs = new String[]{String.valueOf(dbId)};
	   
	   int row = db.update(MultiScreenDBHelper.MULTI_SCREEN_TABLE_ENTRY, contentValue, 
   			 MultiScreenDBHelper.MULTI_SCREEN_COLUMN_NAME_ENTRY_ID+"=?", updateArgs);
	   
	    if(row==1)
	    {
	    	Log.i(LOG_TAG, "update success"); 
	    }
	    else
	    {
	    	Log.i(LOG_TAG, "update failed"); 
	    }
	    
	    Log.i(LOG_TAG, "effect row count: "+row);
	   
   }
   
   /**
    * Deletes by enum id (entry_id), not row id. It returns true only when exactly one row went, so
    * zero matches, several matches or a caught SQLiteException all give false.
    */
   public boolean removeEntry(int entryId)
   {
	   Log.i(LOG_TAG, "removeEntry: "+entryId);
	   int delRowNum = 0;
	   try{
		   SQLiteDatabase db = getWritableDatabase();
		   String[] args = new String[]{String.valueOf(entryId)};
		   delRowNum = db.delete(MultiScreenDBHelper.MULTI_SCREEN_TABLE_ENTRY,
				   MultiScreenDBHelper.MULTI_SCREEN_COLUMN_NAME_ENTRY_EID+"=?", args);
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
		}

		return (delRowNum==1);
   }
   
   /**
    * Maps true to DB_TRUE (1) and false to DB_FALSE (0) for the integer flag columns.
    */
   public static int getBooleanValue(boolean flag)
   {
	   return flag?DB_TRUE:DB_FALSE;
   }
   
   /**
    * Any value except DB_FALSE counts as true: 1 and 5 give true, and so does DB_INVALID (-1).
    */
   public static boolean getBooleanType(int value)
   {
	   return value!=DB_FALSE;
   }
   
   /**
    * Replaces the whole column table with the given list, using each list position as the row id
    * and writing that id back into the column's mDBId.
    */
   public boolean initVideoColumns(List<VideoColumn> columns)
   {
	   // Null or empty input returns false before the database is opened, so the stored columns
	   // stay as they were.
	   if(columns == null || columns.size() == 0)
		   return false;
	   
	   boolean ok = true;
	   try{
		   SQLiteDatabase db = getWritableDatabase();
		   // Ids restart at 0 on every call, so without clearing first the inserts would hit
		   // existing primary keys.
		   int result = db.delete(MULTI_SCREEN_TABLE_COLUMN, null, null);
		   Log.d(LOG_TAG, "delete MULTI_SCREEN_TABLE_COLUMN return ="+result);
		   for(int pos=0;pos<columns.size();pos++)
		   {
			   VideoColumn cur = columns.get(pos);
			   Log.d(LOG_TAG, "initVideoColumns, write VideoColumn = "+cur.toString());
			   db.execSQL("insert into "+MULTI_SCREEN_TABLE_COLUMN+" ("+MULTI_SCREEN_COLUMN_NAME_COLUMN_ID+","
						   +MULTI_SCREEN_COLUMN_NAME_COLUMN_NAME+","
						   +MULTI_SCREEN_COLUMN_NAME_COLUMN_EXTENDED_FLAG+") values(?,?,?)",
						   new Object[]{pos,cur.mDisplayName,getBooleanValue(cur.mExtendedFlag)});
			   // Example: a list of three columns gets ids 0, 1 and 2, the same values
			   // loadAllColumns later reads at index 0.
			   cur.mDBId = pos;
		   }
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
			// When an insert throws partway, the rows already inserted stay, and the remaining
			// columns keep their previous mDBId.
			ok = false;
		}

		return ok;
   }
   
   /**
    * Inserts one column with the caller's mDBId as its id. There is no try here, so a
    * SQLiteException, such as a constraint error for an id already present, reaches the caller.
    */
   public void addGameColumn(VideoColumn column)
   {
	   if(column == null)
		   return;
	   
	   SQLiteDatabase db = getWritableDatabase();
	   db.execSQL("insert into "+MULTI_SCREEN_TABLE_COLUMN+" ("+MULTI_SCREEN_COLUMN_NAME_COLUMN_ID+","
				   +MULTI_SCREEN_COLUMN_NAME_COLUMN_NAME+","
				   +MULTI_SCREEN_COLUMN_NAME_COLUMN_EXTENDED_FLAG+") values(?,?,?)",
				   new Object[]{column.mDBId,column.mDisplayName,column.mExtendedFlag});
   }
   
   /**
    * Builds a map from entry enum id to cover URL. An empty table gives an empty map, and a caught
    * SQLiteException gives null.
    */
   public Map<Integer,String> loadEntryCoverUrl()
   {
	   Map<Integer,String> entryCoverInfor = null;
	   try{
		   SQLiteDatabase db = getReadableDatabase();
		   Cursor c = db.query(MULTI_SCREEN_TABLE_ENTRY_COVER,
				   null,null,null,null,null,null);
		   if(c != null && c.getCount() > 0)
		   {
			   entryCoverInfor = new HashMap<Integer,String>(c.getCount());
			   Log.d(LOG_TAG, " loadEntryCoverUrl found size ="+c.getCount());
			   c.moveToFirst();
			   while(!c.isAfterLast())
		        {
		        	// If two rows share an entry_id, the one read later overwrites the earlier one
		        	// in the map.
		        	int entryId = c.getInt(1);
		        	String coverUrl = c.getString(2);
		        	entryCoverInfor.put(entryId, coverUrl);
		        	c.moveToNext();
		        	Log.d(LOG_TAG, " loadEntryCoverUrl found entry id ="+entryId+", coverUrl "+coverUrl);
		        }
			   c.close();
		   }
		   else
		   {
			   if(c != null)
				   c.close();
			   entryCoverInfor = new HashMap<Integer,String>();
		   }
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
		}
	   
	   return entryCoverInfor;
   }
   
   /**
    * Returns every column row as a VideoColumn. An empty table gives an empty list, and a caught
    * SQLiteException gives null.
    */
   public List<VideoColumn> loadAllColumns()
   {
	   List<VideoColumn> columns = null;
	   try{
		   SQLiteDatabase db = getReadableDatabase();
		   Cursor c = db.query(MULTI_SCREEN_TABLE_COLUMN,
				   null,null,null,null,null,null);
		   if(c != null && c.getCount() > 0)
		   {
			   columns = new ArrayList<VideoColumn>(c.getCount());
			   c.moveToFirst();
			   while(!c.isAfterLast())
		        {
		        	int id = c.getInt(0);
		        	String name = c.getString(1);
		        	int extendedFlag = c.getInt(2);
		        	VideoColumn curClolumn = new VideoColumn();
		        	curClolumn.mDBId = id;
		        	curClolumn.mDisplayName = name;
		        	curClolumn.mExtendedFlag = getBooleanType(extendedFlag);
		        	columns.add(curClolumn);
		        	c.moveToNext();
		        }
			   c.close();
			   
			   /*如果LiveTV列不在第二列,将其放到第二列*/
			   int livetvIndex = -1;
			   // Only the first column named VideoColumnNameLiveTV counts. Example: [A, B, C,
			   // LiveTV] finds index 3, removes it and reinserts it at 1, giving [A, LiveTV, B,
			   // C].
			   for(int index=0;index<columns.size();index++)
			   {
				   VideoColumn column = columns.get(index);
				   if(column.mDisplayName.equals(VideoColumn.VideoColumnNameLiveTV))
				   {
					   livetvIndex = index;
					   break;
				   }
			   }
			   if(livetvIndex>=0 && livetvIndex !=1)
			   {
				   VideoColumn liveTVClolumn = columns.remove(livetvIndex);
				   columns.add(1,liveTVClolumn);
			   }
		   }
		   else
		   {
			   if(c != null)
				   c.close();
			   columns = new ArrayList<VideoColumn>();
		   }
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
		}
	   return columns;
   }

   /**
    * Reads every entry row, then swaps each for a subtype chosen by its type. It returns null both
    * for an empty table and for a caught SQLiteException, unlike loadAllColumns, which returns an
    * empty list when there are no rows.
    */
   public List<VideoEntry> loadAllEntry()
   {
	   List<VideoEntry> entries = null;
	   try{
		   SQLiteDatabase db = getReadableDatabase();
		   Cursor c = db.query(MULTI_SCREEN_TABLE_ENTRY,
				   null,null,null,null,null,null);
		   if(c != null && c.getCount() > 0)
		   {
			   entries = new ArrayList<VideoEntry>(c.getCount());
			   c.moveToFirst();
			   while(!c.isAfterLast())
		        {
				    // index restarts at 0 for each row and advances once per read, so the reads
				    // must stay in the table's column order.
				    int index = 0;
		        	int id = c.getInt(index++);
		        	int entryId = c.getInt(index++);
		        	int userCount = c.getInt(index++);
		        	int columnId = c.getInt(index++);
		        	int type = c.getInt(index++);
		        	int on_desktop = c.getInt(index++);
		        	int has_name = c.getInt(index++);
		        	String display_name = c.getString(index++);
		        	String cover_img_path = c.getString(index++);
		        	
		        	VideoEntry curEntry = new VideoEntry();
		        	curEntry.mDBId = id;
		        	curEntry.setId(entryId);
		        	curEntry.mUserCount = userCount;
					curEntry.mDBColumnId = columnId;
		        	curEntry.setType(type);
		        	curEntry.mOnDeskTop = getBooleanType(on_desktop);
					curEntry.mHasDisplayName = getBooleanType(has_name);
		        	curEntry.mDisplayName = display_name;
		        	curEntry.setCoverImagePath(cover_img_path);
		        	
					// log the size of the cover file for debugging
		        	File downloadFile = new File(cover_img_path);
		        	Log.i(LOG_TAG, "load entry from db, = "+curEntry.mDisplayName+", cover path ="+cover_img_path+
		        			", entryId="+entryId+" type: "+type+", file size = "+downloadFile.length());
		        	entries.add(curEntry);
		        	c.moveToNext();
		        }
			   c.close();
			   
			   // This pass runs after the cursor is closed and hands the same db to the subtypes.
			   // Online classification, music player and local entries load their sub-entry data
			   // through loadSubEntryInforFromDB; share entries are wrapped without loading; any
			   // other type stays a plain VideoEntry.
			   for(int pos=0;pos<entries.size();pos++)
			   {
				   VideoEntry curEntry = entries.get(pos);
				   // Types are stored as enum ordinals, so reordering VEType would change which
				   // subtype an existing row becomes.
				   if(curEntry.getType()==VideoEntry.VEType.TOnline_calssification.ordinal())
				   {
					   VideoEntryOnline onlineEntry = new VideoEntryOnline(curEntry);
					   onlineEntry.loadSubEntryInforFromDB(db);
					   entries.set(pos, onlineEntry);
				   }
				   else if(curEntry.getType()==VideoEntry.VEType.TMusicPlayer.ordinal())
				   {
					   VideoEntryOnlineSinger onlineEntry = new VideoEntryOnlineSinger(curEntry);
					   onlineEntry.loadSubEntryInforFromDB(db);
					   entries.set(pos, onlineEntry);
				   }
				   else if(curEntry.getType()==VideoEntry.VEType.TLocal.ordinal())
				   {
					   VideoEntryLocal localEntry = new VideoEntryLocal(curEntry);
					   localEntry.loadSubEntryInforFromDB(db);
					   entries.set(pos, localEntry);
				   }
				   else if(curEntry.getType()==VideoEntry.VEType.TMyShare.ordinal())
				   {
					   Log.i(LOG_TAG, "found a share entry");
					   VideoEntryLocalShare shareEntry = new VideoEntryLocalShare(curEntry);
					   entries.set(pos, shareEntry);
				   }
				   else
				   {
					   Log.i(LOG_TAG, "unkonw type entry: "+curEntry.getId());
				   }
			   }
		   }
		   else
		   {
			   if(c != null)
				   c.close();
		   }
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
		}

	   return entries;
   }
   
   /**
    * Clears the entry table and lets each entry insert itself through insertTable. ok reflects
    * only null or empty input and a caught SQLiteException, not what insertTable returns.
    */
   public boolean initVideoEntry(List<VideoEntry> entries)
   {
	   Log.i(LOG_TAG, "initVideoEntry");
	   boolean ok = true;
	   // Null or empty input skips the delete as well, so the stored entries survive and false is
	   // returned.
	   if(entries != null && entries.size() != 0)
	   {
		   try{
			   SQLiteDatabase db = getWritableDatabase();
			   db.delete(MULTI_SCREEN_TABLE_ENTRY, null, null);
			   for(int pos=0;pos<entries.size();pos++)
			   {
				   VideoEntry entry=entries.get(pos);
				   if(entry.insertTable(db))
				   {
				   }
			   }
		   }catch (SQLiteException e) {
				Log.w(LOG_TAG, e.toString());
				ok = false;
		   }
	   }
	   else
		   ok = false;
	   
	   return ok;
   }

   /**
    * Sets extended to 1 or 0 for the column with this row id. It returns true even when no row has
    * that id, because execSQL reports no row count.
    */
   public boolean updateColumnExtendedFlag(int id,boolean newFlag)
   {
	   boolean ok = true;
	   try{
		   SQLiteDatabase db = getWritableDatabase();
		   db.execSQL( "update "+MULTI_SCREEN_TABLE_COLUMN
				   +" set "+MULTI_SCREEN_COLUMN_NAME_COLUMN_EXTENDED_FLAG+"="+getBooleanValue(newFlag)
				   +" where "+MULTI_SCREEN_COLUMN_NAME_COLUMN_ID+"="+id);
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
			ok = false;
	   }
	   
	   return ok;
   }
   
   /**
    * Returns the largest entry row id plus one, or 1 for an empty table; ids 3 and 7 give 8. The
    * database is opened outside any try, so a SQLiteException goes to the caller as the throws
    * clause says.
    */
   public int getNextEntryDBId() throws SQLiteException
   {
	   SQLiteDatabase db = getReadableDatabase();
	   String[] columns = new String[]{MULTI_SCREEN_COLUMN_NAME_ENTRY_ID};
	   Cursor cursor=db.query(MULTI_SCREEN_TABLE_ENTRY, columns, null, null, null, null, 
			   MULTI_SCREEN_COLUMN_NAME_ENTRY_ID+" DESC", "1");
	   int nextEntryId = 1;
	   if(cursor.getCount()==0)
	   {
		   nextEntryId = 1;
	   }
	   else
	   {
	        cursor.moveToFirst();
	        nextEntryId = cursor.getInt(0)+1;
	   }
	  cursor.close();	   
         
	   return nextEntryId;
   }
   
   /**
    * Unlike removeEntry and updateEntryCoverPath, this matches the row id column, not entry_id.
    * Like updateColumnExtendedFlag, it returns true even when nothing matched.
    */
   public boolean updateEntryOnDesktupFlag(int id,boolean newFlag)
   {
	   boolean ok = true;
	   try{
		   SQLiteDatabase db = getWritableDatabase();
		   db.execSQL( "update "+MULTI_SCREEN_TABLE_ENTRY
				   +" set "+MULTI_SCREEN_COLUMN_NAME_ENTRY_DESKTOP+"="+getBooleanValue(newFlag)
				   +" where "+MULTI_SCREEN_COLUMN_NAME_ENTRY_ID+"="+id);
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
			ok = false;
	   }
	   
	   return ok;
   }
   
   /**
    * Writes the local cover path to entry.cover_img_path and the URL to entry_cover, both keyed by
    * the entry enum id. An empty path or URL returns false without writing anything.
    */
   public boolean updateEntryCoverPath(int entryId,String newPath,String newUrl)
   {
	   if(StringUtils.IsEmpty(newPath) || StringUtils.IsEmpty(newUrl))
		   return false;
	   
	   boolean ok = true;
	   try{
	   SQLiteDatabase db = getWritableDatabase();
	   
	   //update entry 
	   String[] args = new String[]{Integer.toString(entryId)};  
	   ContentValues contentValue = new ContentValues();
	   contentValue.put(MULTI_SCREEN_COLUMN_NAME_ENTRY_COVER_PATH, newPath);
	   
	   // Updates every entry row with this enum id; zero matches is not treated as an error.
	   db.update(MULTI_SCREEN_TABLE_ENTRY, contentValue, 
			   MULTI_SCREEN_COLUMN_NAME_ENTRY_EID+"=?", args);
	   
	   //update entryCoverTable
	   String[] selectArgs = new String[]{Integer.toString(entryId)};
	   // The existence check chooses between update and insert, so this method never adds a second
	   // entry_cover row for an entry id that already has one.
	   Cursor cursor = db.query(MULTI_SCREEN_TABLE_ENTRY_COVER,
			   null,
			   MULTI_SCREEN_TABLE_ENTRY_COVER_ENTRY_ID+"=?",
			   selectArgs,
			   null,null,null);
	   boolean hasEntryCoverFlag = false;
	   if(cursor.getCount()>0){
		   hasEntryCoverFlag = true;
	   }
	   cursor.close();
	   if(hasEntryCoverFlag)
	   {
		   contentValue.clear();
		   contentValue.put(MULTI_SCREEN_TABLE_ENTRY_COVER_URL, newUrl);
		   
		   String[] updateArgs = new String[]{Integer.toString(entryId)};  
		   db.update(MULTI_SCREEN_TABLE_ENTRY_COVER, contentValue, 
				   MULTI_SCREEN_TABLE_ENTRY_COVER_ENTRY_ID+"=?", updateArgs);
	   }
	   else
	   {
		   db.execSQL("insert into "+MULTI_SCREEN_TABLE_ENTRY_COVER+" ("
				   +MULTI_SCREEN_TABLE_ENTRY_COVER_ENTRY_ID+","
				   +MULTI_SCREEN_TABLE_ENTRY_COVER_URL+") values(?,?)",
				   new Object[]{entryId,newUrl});
	   }
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
			ok = false;
	   }
	   
	   return ok;
   }
   
   /***************************MY HISTORY RELATE BEGIN**************************************/
   
   /**
    * 记录用户看过的影视资源的上次播放的位置
    * */
   public boolean recordVideoLastPlayPosition(String videoId,String videoType,int episode,int position)
   {
	   // Upserts the resume point keyed by videoId: a found row gets the new episode and position,
	   // otherwise all four values are inserted. videoType is written only on insert, so recording
	   // ("v1", "movie", -1, 120) and then ("v1", "tv", 2, 30) leaves type movie, episode 2 and
	   // position 30.
	   Log.i(LOG_TAG,"recordVideoLastPlayPosition");
	   // An empty id or type returns false before the database is opened.
	   if(StringUtils.IsEmpty(videoId) || StringUtils.IsEmpty(videoType))
		   return false;
	   
	   boolean ok = true;
	   try{
		   SQLiteDatabase db = getWritableDatabase();
		   String[] updateArgs = new String[1];
		   updateArgs[0] = videoId;
	
		   
		   ContentValues contentValue = new ContentValues();
		   String[] selectArgs = new String[]{videoId};
		   Cursor cursor = db.query(MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD,
				   null,
				   MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_VIDEO_ID+"=?",
				   selectArgs,
				   null,null,null);
		   boolean hasEntryCoverFlag = false;
		   if(cursor.getCount()>0){
			   hasEntryCoverFlag = true;
		   }
		   cursor.close();
		   
		   if(hasEntryCoverFlag){
			   contentValue.put(MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_PLAY_POSITION, position);
			   contentValue.put(MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_EPISODE, episode);
		       String[] updateArgs1 = new String[]{videoId};
		       db.update(MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD, contentValue, 
					   MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_VIDEO_ID+"=?", updateArgs1);
		   }else{
			   db.execSQL("insert into "+MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD+" ("
					   +MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_VIDEO_ID+","
					   +MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_VIDEO_TYPE+","
					   +MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_EPISODE+","
					   +MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_PLAY_POSITION+") values(?,?,?,?)",
					   new Object[]{videoId,videoType,episode,position});
		   }
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
			ok = false;
	   }
	   
	   return ok;
   }
   
   /**
    * 获取所有有播放位置记录的影视资源列表
    * */
   public List<VideoPlayPositionRecord> loadAllRecordedVideoPlayPosition()
   {
	   // Returns an empty list, never null, both when there are no rows and when a SQLiteException
	   // is caught, so callers can iterate the result directly.
	   Log.i(LOG_TAG,"loadAllRecordedVideoPlayPosition");
	   List<VideoPlayPositionRecord> videoPlayPositionRecords = null;
	   try{
		   SQLiteDatabase db = getReadableDatabase();
		   Cursor c = db.query(MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD,
				   null,null,null,null,null,null);
		   if(c != null && c.getCount() > 0)
		   {
			   Log.i(LOG_TAG, " loadAllRecordedVideoPlayPosition found size = "+c.getCount());
			   videoPlayPositionRecords = new ArrayList<VideoPlayPositionRecord>();
			   c.moveToFirst();
			   while(!c.isAfterLast())
		        {
				    // Starting at 1 skips the id column.
				    int index = 1;
		        	String videoId = c.getString(index++);
		        	String videoType = c.getString(index++);
		        	int episode = c.getInt(index++);
		        	int playPosition = c.getInt(index++);
		        	VideoPlayPositionRecord record = new VideoPlayPositionRecord(videoId, videoType, episode, playPosition);
		        	videoPlayPositionRecords.add(record);
		        	c.moveToNext();
		        	Log.d(LOG_TAG, " loadAllRecordedVideoPlayPosition videoId = "+record.mVideoId+", videoType: "+record.mVideoType+", episode: "+record.mEpisode+", position: "+record.mLastPlayPosition);
		        }
			   c.close();
		   }
		   else
		   {
			   if(c != null)
				   c.close();
			   videoPlayPositionRecords = new ArrayList<VideoPlayPositionRecord>();
		   }
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
			videoPlayPositionRecords = new ArrayList<VideoPlayPositionRecord>();
		}
	   
	   return videoPlayPositionRecords;
   }
   
   /**删除某个资源的播放记录**/
   public boolean deleteVideoPlayPositionRecord(String videoId)
   {
	   // Returns true whenever the id is non-empty and no SQLiteException occurs, whether or not a
	   // record existed; the prior query only decides whether delete runs and what gets logged.
	   Log.i(LOG_TAG,"deleteVideoPlayPositionRecord "+videoId);
	   if(StringUtils.IsEmpty(videoId))
		   return false;
	
	   boolean ok = true;
	   try{
		   SQLiteDatabase db = getWritableDatabase();
		   
		   String[] selectArgs = new String[]{videoId};
		   Cursor c = db.query(MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD,
				   null,
				   MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_VIDEO_ID+"=?",
				   selectArgs,
				   null,null,null);

		   boolean hasRecord = false;
		   if(c.getCount()>0){
			   hasRecord = true;
		   }
		   c.close();
		   
		   if(hasRecord){
			   
			   // selectArgs is reused as the delete argument, removing every row with this
			   // video_id.
			   int line = db.delete(MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD,MULTI_SCREEN_TABLE_LAST_PLAY_POSITION_RECORD_VIDEO_ID+"=?", selectArgs);
			   Log.i(LOG_TAG,"delete ok, line : "+line);
		   }else{
			   Log.i(LOG_TAG,"not has this video id: "+videoId);
		   }
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
			ok = false;
	   }
	   
	   return ok;
   }
   /***************************MY HISTORY RELATE END********************************************/
  
   /***************************MULTI SCREEN RELATE BEGIN****************************************/
   
   /**
    * 记录建立绑定关系的手机数据到DB
    * */
   public boolean recordBoundDev(String devId,String devName,int entryId)
   {
	   // Upserts a bound device keyed by devId, and an empty id or name returns false. A found row
	   // has only its name refreshed, so entryId is stored only when the device is first recorded.
	   Log.i(LOG_TAG,"recordBindDev");
	   if(StringUtils.IsEmpty(devId) || StringUtils.IsEmpty(devName))
		   return false;
	   
	   boolean ok = true;
	   try{
		   SQLiteDatabase db = getWritableDatabase();
	
		   String[] selectArgs = new String[]{devId};
		   Cursor cursor = db.query(MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV,
				   null,
				   MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_DEVICE_ID+"=?",
				   selectArgs,
				   null,null,null);
		   boolean hasItem = false;
		   if(cursor.getCount()>0){
			   hasItem = true;
		   }
		   cursor.close();
		   
		   if(hasItem){	  
			   ContentValues contentValue = new ContentValues();
			   contentValue.put(MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_DEVICE_NAME, devName);
			   
		       String[] updateArgs = new String[]{devId};
		       db.update(MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV, contentValue, 
					   MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_DEVICE_ID+"=?", updateArgs);
		   }else{
			   db.execSQL("insert into "+MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV+" ("
					   +MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_DEVICE_ID+","
					   +MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_DEVICE_NAME+","
					   +MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_ENTRY_ID+") values(?,?,?)",
					   new Object[]{devId,devName,entryId});
		   }
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
			ok = false;
	   }
	   
	   return ok;
   }
   
   /**
    * 把一个设备从绑定数据表中删除
    * */
   public boolean recordUnbindDev(String devId)
   {
	   // Deletes the device row and then every video it shared. Both deletes run only when a row
	   // for devId existed, and true is still returned when it did not.
	   Log.i(LOG_TAG,"recordUnbindDev "+devId);
	   if(StringUtils.IsEmpty(devId))
		   return false;

	   boolean ok = true;
	   try{
		   SQLiteDatabase db = getWritableDatabase();
		   
		   String[] selectArgs = new String[]{devId};
		   Cursor c = db.query(MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV,
				   null,
				   MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_DEVICE_ID+"=?",
				   selectArgs,
				   null,null,null);

		   boolean hasItem = false;
		   if(c.getCount()>0){
			   hasItem = true;
		   }
		   c.close();
		   
		   if(hasItem){
			   int line = db.delete(MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV,MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV_DEVICE_ID+"=?", selectArgs);
			   // The boolean from removeAllSharedVideo is not checked. A device with no shared
			   // videos gets false there without changing this method's result.
			   removeAllSharedVideo(devId);//顺便把这个设备的共享视频也全部移除
			   Log.i(LOG_TAG,"delete ok, line : "+line);
		   }else{
			   Log.i(LOG_TAG,"not has this dev: "+devId);
		   }
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
			ok = false;
	   }
	   
	   return ok;
   }
   
   /**获取所有绑定的设备记录列表**/
   public List<DeviceInfo> loadAllRecordsOfBoundDevices()
   {
	   // Builds a DeviceInfo for each row, marked as bindable and already bound. No rows or a
	   // caught SQLiteException give an empty list.
	   Log.i(LOG_TAG,"loadAllRecordsOfBoundDevices");
	   List<DeviceInfo> devInfos = new ArrayList<DeviceInfo>();
	   try{
		   SQLiteDatabase db = getReadableDatabase();
		   Cursor c = db.query(MULTI_SCREEN_TABLE_HOME_CHANNEL_BIND_DEV,null,null,null,null,null,null);
		   if(c != null && c.getCount() > 0)
		   {
			   Log.i(LOG_TAG, " loadAllRecordsOfBoundDevices found size = "+c.getCount());
			   c.moveToFirst();
			   while(!c.isAfterLast())
		        {
				    // Index 1 skips id; device_id, device_name and entry_id follow.
				    int index = 1;
		        	String devId = c.getString(index++);
		        	String devName = c.getString(index++);
		        	int entryId = c.getInt(index++);
		        	DeviceInfo devInfo = new DeviceInfo(devName);
		        	devInfo.m_DevId = devId;
		        	devInfo.m_Name = devName;
		        	devInfo.m_EntryId = entryId;
		        	devInfo.m_IsCanBind = true;
		        	devInfo.m_IsHasBind = true;
		        	devInfos.add(devInfo);
		        	c.moveToNext();
		        	Log.d(LOG_TAG, " loadAllRecordsOfBoundDevices devName = "+devInfo.m_Name+", devId: "+devInfo.m_DevId+" entryId: "+devInfo.m_EntryId);
		        }
			   c.close();
		   }
		   else
		   {
			   if(c != null)
				   c.close();
		   }
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
		}
	   
	   return devInfos;
   }
   
   
   /**获取某一个手机共享的视频列表**/
   public List<SharedVideo> loadSharedVideo(String devId)
   {
	   // Returns the shared videos recorded for one device in the order the query yields them. An
	   // empty devId, no rows or a caught SQLiteException all give an empty list.
	   Log.i(LOG_TAG,"loadSharedVideo");
	   List<SharedVideo> sharedVideos = new ArrayList<SharedVideo>();
	   if(StringUtils.IsEmpty(devId)){
		   Log.w(LOG_TAG,"check param !");
		   return sharedVideos;
	   }
	   
	   try{
		   SQLiteDatabase db = getReadableDatabase();
		   
		   String[] selectArgs = new String[]{devId};
		   Cursor c = db.query(MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED,
				   null,
				   MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_DEVICE_ID+"=?",
				   selectArgs,
				   null,null,null);
		   if(c != null && c.getCount() > 0)
		   {
			   Log.i(LOG_TAG, " loadSharedVideo found size = "+c.getCount());
			   c.moveToFirst();
			   while(!c.isAfterLast())
		        {
				    // Index 2 skips both id and device_id.
				    int index = 2;
		        	String videoId = c.getString(index++);
		        	String videoName = c.getString(index++);
		        	String videoType = c.getString(index++);
		        	long videoTime = c.getLong(index++);
		        	SharedVideo sharedVideo = new SharedVideo(videoName, videoId, videoType, videoTime);
		        	sharedVideos.add(sharedVideo);
		        	c.moveToNext();
		        	Log.d(LOG_TAG, " loadSharedVideo videoName = "+sharedVideo.mName+", videoId: "+sharedVideo.mVideoId);
		        }
			   c.close();
		   }
		   else
		   {
			   if(c != null)
				   c.close();
		   }
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
		}
	   
	   return sharedVideos;
   }
   
   /**
    * 手机共享了一个影视资源
    * */
   public boolean addSharedVideo(String devId,SharedVideo video)
   {
	   // Inserts only when no row already has this devId and video id, so sharing the same video
	   // twice keeps the first row and its original time. Both the insert and the skip return
	   // true.
	   Log.i(LOG_TAG,"addSharedVideo");
	   if(StringUtils.IsEmpty(devId) || video == null){
		   Log.w(LOG_TAG,"check param.");
		   return false;
	   }
	   
	   boolean ok = true;
	   try{
		   SQLiteDatabase db = getWritableDatabase();
	
		   String[] selectArgs = new String[]{devId,video.mVideoId};
		   Cursor cursor = db.query(MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED,
				   null,
				   MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_DEVICE_ID+"=? and "+MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_VIDEO_ID+"=?",
				   selectArgs,
				   null,null,null);
		   boolean hasItem = false;
		   if(cursor.getCount()>0){
			   hasItem = true;
		   }
		   cursor.close();
		   
		   if(hasItem){	  
			   Log.w(LOG_TAG, "do noting ! has shared video: "+video.mName);
		   }else{
			   db.execSQL("insert into "+MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED+" ("
					   +MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_DEVICE_ID+","
					   +MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_VIDEO_ID+","
					   +MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_VIDEO_NAME+","
					   +MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_VIDEO_TYPE+","
					   +MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_VIDEO_TIME+") values(?,?,?,?,?)",
					   new Object[]{devId,video.mVideoId,video.mName,video.mVideoType,video.mSharedTime});
		   }
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
			ok = false;
	   }
	   
	   return ok;
   }
   
   
   /**
    * 手动删除某一个共享的视频
    * */
   public boolean removeSharedVideo(String devId,String videoId)
   {
	   // Deletes rows matching both devId and videoId. It returns true only when exactly one row
	   // went; no match, several matches, empty arguments or a caught SQLiteException give false.
	   Log.i(LOG_TAG,"removeSharedVideo");
	   boolean ok = false;
	   if(StringUtils.IsEmpty(devId) || StringUtils.IsEmpty(videoId)){
		   Log.w(LOG_TAG,"check param.");
		   return false;
	   }
	   
	   try{
		   SQLiteDatabase db = getWritableDatabase();
		   
		   String[] args = new String[]{devId,videoId};
		   int delRowNum = db.delete(MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED,
				   MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_DEVICE_ID+"=? and "
				   +MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_VIDEO_ID+"=?", args);
		   if(delRowNum == 1){
			   ok = true;
			   Log.i(LOG_TAG,"delete shared video: "+videoId+"  success.");
		   }
		  
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
	   }
	   
	   return ok;
   }
   
   /**
    * 某一设备取消绑定后，该设备所共享的所有视频都删除
    * */
   private boolean removeAllSharedVideo(String devId)
   {
	   // Returns true when at least one row was deleted, so a device with nothing shared gives
	   // false.
	   Log.i(LOG_TAG,"removeAllSharedVideo");
	   boolean ok = false;
	   if(StringUtils.IsEmpty(devId)){
		   Log.w(LOG_TAG,"check param.");
		   return false;
	   }
	   
	   try{
		   SQLiteDatabase db = getWritableDatabase();
		   
		   String[] args = new String[]{devId};
		   int delRowNum = db.delete(MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED,
				   MULTI_SCREEN_TABLE_HOME_CHANNEL_SHARED_DEVICE_ID+"=?", args);
		   if(delRowNum > 0){
			   ok = true;
			   Log.i(LOG_TAG,"delete "+delRowNum+"  shared video from "+devId);
		   }
		  
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
	   }
	   
	   return ok;
   }
   
   
   
   /***************************MULTI SCREEN RELATE END*****************************************/
   

   /***************************LIVE TV RELATE BEGIN**********************************************/

	public List<Integer> loadAllMyChannel() {
		// Reads video ids from my_play_history where data_type is the literal "livetv", newest
		// first, and turns each into an Integer. It returns null when none match or a
		// SQLiteException is caught.
		List<Integer> channelIds = null;
		try{
			SQLiteDatabase db = getReadableDatabase();
			String[] selectStrValue = new String[] { "livetv" };

			Cursor c = db.query(MULTI_SCREEN_TABLE_MY_PLAY_HISTORY,
					null, MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_DATA_TYPE+"=?", selectStrValue,
					null, null, MULTI_SCREEN_TABLE_MY_HISTORY_DATETIME+" DESC");

			if (c != null && c.getCount() > 0) {
				channelIds = new ArrayList<Integer>(c.getCount());
				c.moveToFirst();
				while (!c.isAfterLast()) {
					String videoId = c.getString(1);
					// Each matching video_id must hold a decimal integer string, e.g. "42" becomes
					// 42. Anything else throws NumberFormatException, which the SQLiteException
					// catch does not handle.
					channelIds.add(Integer.valueOf(videoId));
					c.moveToNext();
				}
				c.close();
			} else if (c != null) {
				c.close();
			}

		} catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
		}
		return channelIds;
	}

	/***************************LIVE TV RELATE END****************************************************/

   /***************************NEW MY CHANNEL BEGIN**********************************************/
   
   public List<PlayedVideoInfor> loadPlayedVideos(String dataType)
   {
	   // A null dataType drops the WHERE clause and returns every type; otherwise only exact
	   // matches are returned. Rows come newest first, and the result is null when nothing matches
	   // or a SQLiteException is caught.
	   List<PlayedVideoInfor> playedVideInfors = null;
   	   try{
   		   SQLiteDatabase db = getReadableDatabase();
   		   String selectStr = null;
   		   String[] selectStrValue = null;
   		   if(dataType!=null){
   			   selectStrValue = new String[]{dataType};
   			   selectStr = MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_DATA_TYPE+"=?";
   		   }
   		   Cursor c = db.query(MULTI_SCREEN_TABLE_MY_PLAY_HISTORY,
   				   		null,selectStr,selectStrValue,null,null,MULTI_SCREEN_TABLE_MY_HISTORY_DATETIME+" DESC");
   		   
   		   if(c != null && c.getCount() > 0)
   		   {
   			   playedVideInfors = new ArrayList<PlayedVideoInfor>(c.getCount());
   			   c.moveToFirst();
   			   while(!c.isAfterLast())
   		        {
   		        	PlayedVideoInfor infor = new PlayedVideoInfor();
   		        	// Indexes 1 to 4 follow the table's order: video_id, date_time, video_name,
   		        	// data_type.
   		        	infor.mVideoId = c.getString(1);
   		        	infor.mPlayedTime = c.getLong(2);
   		        	infor.mVideoName = c.getString(3);
   		        	infor.mDataType =  c.getString(4);
   		        	playedVideInfors.add(infor);
   		        	c.moveToNext();
   		        }
   			   c.close();
   			   Log.d(LOG_TAG, "got played videos number = "+playedVideInfors.size());
   		   }
   		   else if(c != null)
   			   c.close();
   	   }catch (SQLiteException e) {
 			Log.w(LOG_TAG, e.toString());
 		}
   	   
    	return playedVideInfors;
   }
   
   /**
    * Deletes every play history row of every data type; my_channel and play position rows stay.
    */
   public void clearPlayedHistory()
   {
	   try{
	   		SQLiteDatabase db = getWritableDatabase();
			db.delete(MULTI_SCREEN_TABLE_MY_PLAY_HISTORY, null, null);
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
	   }
   }
   
   
   /**
    * Upserts user content keyed by videoUrl, and any null argument returns without writing. A URL
    * already present only gets the new name, so dataType is stored only on first insert. Nothing
    * here is wrapped in a try, so a SQLiteException reaches the caller.
    */
   public void addNewContentByUser(String videoUrl,String videoName,String dataType)
   {
	   if(videoUrl==null || videoName ==null || dataType == null)
		   return;
	   
	   Log.i(LOG_TAG," add one video for user's content list , url = "+videoUrl);
	   SQLiteDatabase writeDB = getWritableDatabase();
	   SQLiteDatabase readDB = getReadableDatabase();
	   
	   //查看是否已经存在
	   String[] selectString = new String[]{videoUrl};
	   Cursor cursor = readDB.query(MULTI_SCREEN_TABLE_USER_ADD_CONTENT, null, 
			   MULTI_SCREEN_TABLE_USER_ADD_CONTENT_VIDEO_URL+"=?", selectString, null, null, null);
	   if(cursor!=null && cursor.getCount()>0){
		   Log.i(LOG_TAG, "更新数据");
		   String s =  "update "+MULTI_SCREEN_TABLE_USER_ADD_CONTENT+" set "+MULTI_SCREEN_TABLE_USER_ADD_CONTENT_VIDEO_NAME+"=?" +
				   " where "+MULTI_SCREEN_TABLE_USER_ADD_CONTENT_VIDEO_URL+"=?";
		   Log.i(LOG_TAG, "---------- "+s);
		   writeDB.execSQL(s, new Object[]{videoName,videoUrl});
	   }
	   else{
		   Log.i(LOG_TAG, "插入数据");
		   writeDB.execSQL("insert into "+MULTI_SCREEN_TABLE_USER_ADD_CONTENT+" ("+MULTI_SCREEN_TABLE_USER_ADD_CONTENT_VIDEO_URL+","
				   +MULTI_SCREEN_TABLE_USER_ADD_CONTENT_VIDEO_NAME+","+MULTI_SCREEN_TABLE_USER_ADD_CONTENT_VIDEO_TYPE+") values(?,?,?)",
				   new Object[]{videoUrl,videoName,dataType});
	   }
	   if(cursor!=null)
		   cursor.close();
	   
   }
   
   /**
    * Returns the rows whose video_type equals dataType, or null when none match. Without a try, a
    * SQLiteException reaches the caller.
    */
   public List<ContentAddedByUser> loadContentsAddedByUser(String dataType)
   {
	   SQLiteDatabase readDB = getReadableDatabase();
	   String[] selectStrValue = new String[] { dataType };
	   List<ContentAddedByUser> contents = new ArrayList<ContentAddedByUser>();
	   Cursor cursor = readDB.query(MULTI_SCREEN_TABLE_USER_ADD_CONTENT, null, 
			   MULTI_SCREEN_TABLE_USER_ADD_CONTENT_VIDEO_TYPE+"=?", selectStrValue, null, null, null);
	   if(cursor!=null && cursor.getCount()>0){
		   cursor.moveToFirst();
		   while(!cursor.isAfterLast())
	       {
			   ContentAddedByUser content = new ContentAddedByUser();
			   // Index 1 skips id; url, name and type follow.
			   int index = 1;
			   content.mVideoUrl = cursor.getString(index++);
			   content.mVideoName = cursor.getString(index++);
			   content.mVideoDataType = cursor.getString(index++);
			   contents.add(content);
			   cursor.moveToNext();
		   }
	   }
	   else{
		   contents = null;
	   }
	   
	   if(cursor!=null)
		   cursor.close();
	   return contents;
   }
   
   /**
    * A null URL returns at once; otherwise every row with this URL is deleted.
    */
   public void deleteOneContentByUser(String url)
   {
	   if(url==null)
		   return;
	   
	   // This first call sits outside the try, so a SQLiteException while opening here reaches the
	   // caller.
	   getWritableDatabase();
	   try{
		   SQLiteDatabase db = getWritableDatabase();
		   
		   String[] args = new String[]{url};
		   db.delete(MULTI_SCREEN_TABLE_USER_ADD_CONTENT, MULTI_SCREEN_TABLE_USER_ADD_CONTENT_VIDEO_URL+"=?", args);
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
	   }
   }

   /**
    * Records a play by deleting any row with this videoId and inserting a fresh one with the
    * current time. A replay therefore moves the video to the top of the newest-first list instead
    * of duplicating it. Trimming follows only when the delete removed nothing.
    */
   public void addNewMyPlayed(String videoId,String videoName,String dataType)
   {
	   if(videoId==null || videoName ==null || dataType == null)
		   return;
	   Log.d(LOG_TAG, " add one videoId for played list, id="+videoId);
	   try{
		   SQLiteDatabase db = getWritableDatabase();
		   String[] args = new String[]{videoId};
		   // The delete matches video_id across all data types, so the same id recorded under
		   // another type is replaced too.
		   int delRowNum = db.delete(MULTI_SCREEN_TABLE_MY_PLAY_HISTORY,
				   MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_ID+"=?", args);
		   
		   // The stored time is AndroidTools.getCurDate() divided by 1000, the same scale that
		   // both ORDER BY date_time queries below compare.
		   db.execSQL("insert into "+MULTI_SCREEN_TABLE_MY_PLAY_HISTORY+" ("+MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_ID+","
				   +MULTI_SCREEN_TABLE_MY_HISTORY_DATETIME+","+MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_NAME+","+MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_DATA_TYPE
				   +") values(?,?,?,?)",
				   new Object[]{videoId,AndroidTools.getCurDate()/1000,videoName,dataType});
		   
		   //only a newly added video can exceed the limits, so check the excessive data then
		   if(delRowNum<=0){
			   SQLiteDatabase readDB = getReadableDatabase();
			   String[] selectStrValue = new String[] { dataType };
			   String[] videoIdColumns = new String[]{MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_ID};
			   // Sorting this type's rows by date_time ascending puts the oldest first. Example:
			   // after inserting a 31st row of one type the count is 31 > 30, so the first
			   // video_id is deleted and the type is back to 30.
			   Cursor cursor = readDB.query(MULTI_SCREEN_TABLE_MY_PLAY_HISTORY, videoIdColumns, 
					    MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_DATA_TYPE+"=?", selectStrValue, null, null, MULTI_SCREEN_TABLE_MY_HISTORY_DATETIME);
				if(cursor.getCount()>MAX_NUMBER_PER_DATATYPE){
					cursor.moveToFirst();
					String lastVideoId = cursor.getString(0);
					String[] delStrValue = new String[1];
					delStrValue[0] = lastVideoId;
					// The delete removes every row carrying that video_id. A result other than 1
					// is only logged, and the new row stays either way.
					int result = db.delete(MULTI_SCREEN_TABLE_MY_PLAY_HISTORY, MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_ID+"=?", delStrValue);
					if(result!=1){
						Log.e(LOG_TAG, "fail to delete the oldest video for "+dataType);
					}
					cursor.close();
				}
				else{
					// The overall cap is checked only when the per-type cap was not exceeded, so
					// one call removes at most one row.
					cursor.close();
					//check if it's over the MAX_NUMBER_PLAYED_TOTAL , then delete the oldest
					long totalNum = DatabaseUtils.queryNumEntries(db, MULTI_SCREEN_TABLE_MY_PLAY_HISTORY);
					if(totalNum>MAX_NUMBER_PLAYED_TOTAL){
						readDB = getReadableDatabase();
						// Ascending date_time with limit "1" returns the single oldest row across
						// all types. Example: 101 rows in total, with no type above 30, deletes
						// that row and leaves 100.
						cursor = readDB.query(MULTI_SCREEN_TABLE_MY_PLAY_HISTORY, videoIdColumns, 
								null, null, null, null, MULTI_SCREEN_TABLE_MY_HISTORY_DATETIME, "1");
						if(cursor.getCount()>0){
							cursor.moveToFirst();
							String oldestVideoId = cursor.getString(0);
							String[] deleteArgs = new String[1];
							deleteArgs[0] = oldestVideoId;
							int result = db.delete(MULTI_SCREEN_TABLE_MY_PLAY_HISTORY, MULTI_SCREEN_TABLE_MY_HISTORY_VIDEO_ID+"=?", deleteArgs);
							if(result!=1){
								Log.e(LOG_TAG, "fail to delete the oldest video for total type!");
							}
							cursor.close();	
						}
					}
				}
		   }
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
		}

   }
   
   
   
   /**
    * Returns my_channel rows newest first as PlayedVideoInfor; dataType may list several types
    * separated by commas, and null means all types. The result is null when nothing matches or a
    * SQLiteException is caught.
    */
   public List<PlayedVideoInfor> loadMyChannelVideos(String dataType)
   {
	   List<PlayedVideoInfor> playedVideInfors= null;
   	   try{
   		   SQLiteDatabase db = getReadableDatabase();
   		   String selectStr = null;
   		   String[] selectStrValue = null;
   		   if(dataType!=null){
   			   // Example: "a,b" builds "data_type=? or data_type=? or " with arguments [a, b], and
   			   // setLength then cuts the trailing " or ", so the clause ends with the last "=?".
   			   String[] dts = dataType.split(",");
   			   // split drops trailing empty pieces, so "a," has length 1 and falls to the
   			   // single-value branch, which binds the whole string "a," unchanged.
   			   if(dts.length>1){
   				   StringBuffer selectStrBuffer = new StringBuffer();
   				   selectStrValue = new String[dts.length];
   				   String selectOrStr = " or ";
   				   for(int index=0;index<dts.length;index++){
   					   selectStrValue[index] = dts[index];
   					   selectStrBuffer.append(MULTI_SCREEN_TABLE_MY_CHANNEL_VIDEO_DATA_TYPE).append("=?").append(selectOrStr);
   				   }
   				   selectStrBuffer.setLength(selectStrBuffer.length()-selectOrStr.length());
   				   selectStr = selectStrBuffer.toString();
   			   }
   			   else{
   				   selectStrValue = new String[]{dataType};
   				   selectStr = MULTI_SCREEN_TABLE_MY_CHANNEL_VIDEO_DATA_TYPE+"=?";
   			   }
   		   }
   		   Cursor c = db.query(MULTI_SCREEN_TABLE_MY_CHANNEL,
   				   		null,selectStr,selectStrValue,null,null,MULTI_SCREEN_TABLE_MY_CHANNEL_DATETIME+" DESC");
   		   
   		   if(c != null && c.getCount() > 0)
   		   {
   			   playedVideInfors = new ArrayList<PlayedVideoInfor>(c.getCount());
   			   c.moveToFirst();
   			   while(!c.isAfterLast())
   		        {
   		        	PlayedVideoInfor infor = new PlayedVideoInfor();
   		        	// Indexes 1 to 3 are video_id, date_time and data_type.
   		        	infor.mVideoId = c.getString(1);
   		        	infor.mPlayedTime = c.getLong(2);
   		        	infor.mDataType =  c.getString(3);
   		        	playedVideInfors.add(infor);
   		        	c.moveToNext();
   		        }
   			   c.close();
   			   Log.d(LOG_TAG, "got played videos number = "+playedVideInfors.size());
   		   }
   		   else if(c != null)
   			   c.close();
   	   }catch (SQLiteException e) {
 			Log.w(LOG_TAG, e.toString());
 		}
   	   
   	return playedVideInfors;
   }
   
   /**
    * 从我的频道中移除一个频道
    * */
   public void deleteMyChannelVideo(String videoId)
   {
	   // A null id returns at once. Otherwise every my_channel row with this video_id is deleted,
	   // and a SQLiteException is only logged.
	   if(videoId==null)
		   return;
	   
	   try{
		   SQLiteDatabase db = getWritableDatabase();
		   
		   String[] args = new String[]{videoId};
		   db.delete(MULTI_SCREEN_TABLE_MY_CHANNEL,
				   MULTI_SCREEN_TABLE_MY_CHANNEL_VIDEO_ID+"=?", args);
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
	   }
   }
   
   /**
    * 将一个新的频道加入到我的频道列表中
    * */
   public void addNewMyChannelVideo(String videoId,String dataType)
   {
	   // Follows addNewMyPlayed step for step on my_channel: delete by videoId, insert with the
	   // current time, then remove one oldest row when the type exceeds 30 rows or, failing that,
	   // the table exceeds 300.
	   if(videoId==null || dataType == null)
		   return;
	   Log.d(LOG_TAG, " add one videoId for mychannel video list, id="+videoId);
	   try{
		   SQLiteDatabase db = getWritableDatabase();
		   String[] args = new String[]{videoId};
		   int delRowNum = db.delete(MULTI_SCREEN_TABLE_MY_CHANNEL,
				   MULTI_SCREEN_TABLE_MY_CHANNEL_VIDEO_ID+"=?", args);
		   
		   db.execSQL("insert into "+MULTI_SCREEN_TABLE_MY_CHANNEL+" ("+MULTI_SCREEN_TABLE_MY_CHANNEL_VIDEO_ID+","
				   +MULTI_SCREEN_TABLE_MY_CHANNEL_DATETIME+","+MULTI_SCREEN_TABLE_MY_CHANNEL_VIDEO_DATA_TYPE
				   +") values(?,?,?)",
				   new Object[]{videoId,AndroidTools.getCurDate()/1000,dataType});
		   
		   //only a newly added video can exceed the limits, so check the excessive data then
		   if(delRowNum<=0){
			   SQLiteDatabase readDB = getReadableDatabase();
			   String[] selectStrValue = new String[] { dataType };
			   String[] videoIdColumns = new String[]{MULTI_SCREEN_TABLE_MY_CHANNEL_VIDEO_ID};
			   Cursor cursor = readDB.query(MULTI_SCREEN_TABLE_MY_CHANNEL, videoIdColumns, 
					   MULTI_SCREEN_TABLE_MY_CHANNEL_VIDEO_DATA_TYPE+"=?",
					   selectStrValue, null, null,
					   MULTI_SCREEN_TABLE_MY_CHANNEL_DATETIME);
				if(cursor.getCount()>MAX_NUMBER_PER_DATATYPE){
					cursor.moveToFirst();
					String lastVideoId = cursor.getString(0);
					String[] delStrValue = new String[1];
					delStrValue[0] = lastVideoId;
					int result = db.delete(MULTI_SCREEN_TABLE_MY_CHANNEL,
							MULTI_SCREEN_TABLE_MY_CHANNEL_VIDEO_ID+"=?", delStrValue);
					if(result!=1){
						Log.e(LOG_TAG, "fail to delete the oldest video for "+dataType);
					}
					cursor.close();
				}
				else{
					cursor.close();
					//check if it's over the MAX_NUMBER_MY_CHANNEL_TOTAL , then delete the oldest
					long totalNum = DatabaseUtils.queryNumEntries(db, MULTI_SCREEN_TABLE_MY_CHANNEL);
					// Example: 301 rows in total, with every type at 30 or fewer, deletes the
					// single oldest row and leaves 300.
					if(totalNum>MAX_NUMBER_MY_CHANNEL_TOTAL){
						readDB = getReadableDatabase();
						cursor = readDB.query(MULTI_SCREEN_TABLE_MY_CHANNEL, videoIdColumns, 
								null, null, null, null, MULTI_SCREEN_TABLE_MY_CHANNEL_DATETIME, "1");
						if(cursor.getCount()>0){
							cursor.moveToFirst();
							String oldestVideoId = cursor.getString(0);
							String[] deleteArgs = new String[1];
							deleteArgs[0] = oldestVideoId;
							int result = db.delete(MULTI_SCREEN_TABLE_MY_CHANNEL, MULTI_SCREEN_TABLE_MY_CHANNEL_VIDEO_ID+"=?", deleteArgs);
							if(result!=1){
								Log.e(LOG_TAG, "fail to delete the oldest video for total type!");
							}
							cursor.close();	
						}
					
					}
				}
		   }
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
	   }

   }
   
   /* HOME TV MULTI_SCREEN_TABLE_CHANNEL_LAST_PLAYED_SOURCE */
   public List<ChannelPlayedSourceInfor> loadLiveChannelLastPlayedSource()
   {
	   // Returns one ChannelPlayedSourceInfor per row in the query's order, or null when the table
	   // is empty or a SQLiteException is caught.
	   List<ChannelPlayedSourceInfor> playedSourceInfor= null;
   	   try{
   		   SQLiteDatabase db = getReadableDatabase();
   		   
   		   Cursor c = db.query(MULTI_SCREEN_TABLE_CHANNEL_LAST_PLAYED_SOURCE,
   				   		null,null,null,null,null,null);
   		   
   		   if(c != null && c.getCount() > 0)
   		   {
   			   playedSourceInfor = new ArrayList<ChannelPlayedSourceInfor>(c.getCount());
   			   c.moveToFirst();
   			   while(!c.isAfterLast())
   		        {
   		        	ChannelPlayedSourceInfor infor = new ChannelPlayedSourceInfor();
   		        	infor.mChannelId = c.getInt(1);
   		        	infor.mSourceId = c.getInt(2);
   		        	playedSourceInfor.add(infor);
   		        	c.moveToNext();
   		        	Log.d(LOG_TAG, "got LiveChannel played source , channel id= "+infor.mChannelId+", sourceId ="+infor.mSourceId);
   		        }
   			   c.close();
   			   Log.d(LOG_TAG, "from db got LiveChannel LastPlayedSource number = "+playedSourceInfor.size());
   		   }
   		   else if(c != null)
   			   c.close();
   	   }catch (SQLiteException e) {
 			Log.w(LOG_TAG, e.toString());
 		}
   	   
   	return playedSourceInfor;
   }
   
   public void addNewPlayedChannelSource(int channelId,int sourceid)
   {

	   try{
		   // Delete-then-insert keeps one row per channel: calling with (5, 2) and later (5, 3)
		   // leaves a single row with source 3 under a new autoincrement id.
		   SQLiteDatabase db = getWritableDatabase();
		   // The channel id is bound as a string for the WHERE argument; the insert below binds
		   // both ids as ints.
		   String[] args = new String[]{Integer.valueOf(channelId).toString()};
		   db.delete(MULTI_SCREEN_TABLE_CHANNEL_LAST_PLAYED_SOURCE,
				   MULTI_SCREEN_TABLE_CHANNEL_LAST_PLAYED_SOURCE_CHANNELID+"=?", args);
		   
		   db.execSQL("insert into "+MULTI_SCREEN_TABLE_CHANNEL_LAST_PLAYED_SOURCE+" ("+MULTI_SCREEN_TABLE_CHANNEL_LAST_PLAYED_SOURCE_CHANNELID+","
				   +MULTI_SCREEN_TABLE_CHANNEL_LAST_PLAYED_SOURCE_SOURCEID+") values(?,?)",
				   new Object[]{channelId,sourceid});
		   Log.i(LOG_TAG, "add NewPlayed Channel Source , channel id="+channelId+", sourceId="+sourceid);
	   }catch (SQLiteException e) {
			Log.w(LOG_TAG, e.toString());
	   }

   }

}
