/*
 * A static front over a FileConfig singleton that stores string values under one group, keyed by
 * the constant names below. initConfig must run before setValue or deleteValue, which call
 * Instance() without a null check. getValue returns the caller's default while no FileConfig
 * exists. The key fields are not final, so any code can reassign them.
 */
package com.rennevik.client.app;

import android.content.Context;

import com.rennevik.tools.FileConfig;
import com.rennevik.tools.IConfig;

public class Config {
    /**
     * Every key below is stored under this one group.
     */
    public static String CONFIG_GROUP = "TARGETV";
    public static String CONFIG_KEY_FRAMEDATA = "frameData";
    public static String CONFIG_KEY_FRAMEDATA_MD5 = "frameData_md5";
    /**
     * ClientApp2 treats a missing value or "false" as a first run and writes "true" in
     * setFirstRunFlag.
     */
    public static String CONFIG_KEY_RUNFLAG = "hasRun";

    public static String CONFIG_KEY_MR_DEV_UUID = "mr_uuid";
    public static String CONFIG_KEY_SEARCH_KEY_HISTORY = "search_key_history";

    public static String CONFIG_KEY_CHECK_INVALID_CACHE_FILE_ONCE = "check_cache_once";

    public static String CONFIG_KEY_SET_DEFAULT_DEFINITION = "default_definition";
    // 频道列表MD5标志文件关键字
    public static String CONFIG_KEY_CHANNEL_DATA_MD5 = "channel_data_md5";
    //频道列表数据关键字
    public static String CONFIG_KEY_CHANNEL_DATA_JSON = "channel_data_json";
    /**
     * All values are strings; callers encode anything else themselves.
     */
    public static String CONFIG_KEY_CHANNEL_FAVORITE = "channel_favorites";
    
    public static String CONFIG_KEY_USER_AGENT = "web_view_user_agent";

	public static String CONFIG_KEY_LAST_UPDATE_VER_PATH = "new_version_file_name";
	
	public static String CONFIG_KEY_LAST_UPDATE_VER_NUM = "new_version_number";
	
	// 启动页图片路径 关键字
	public static String CONFIG_KEY_STARTUP_COVER_PATH = "startup_cover_path";
	// 启动页图图片版本号 关键字
	public static String CONFIG_KEY_STARTUP_COVER_VER = "startup_cover_version";
	public static String CONFIG_KEY_LIVETV_CHANNEL_ADDED_BY_USER = "channel_add_by_user";
	
	public static String CONFIG_KEY_LIVETV_CHANNEL_PLAYED = "channel_played";
	
	public static String CONFIG_KEY_CUSTOM_CHANNEL_BASE_ID = "custom_channel_base_id";
	
	public static String CONFIG_KEY_CURRENT_P2P_LIB_VERSION_NUM="lib_version_num";
	
	public static String CONFIG_KEY_GAME_DOWNLOAD = "game_download";
	
    public static void initConfig(Context context) {
        // Creates no second FileConfig once Instance() returns one, so repeated calls do nothing.
        if (FileConfig.Instance() == null) {
            new FileConfig(context);
        }
    }

    public static void setValue(String name, String micro) {
        // Throws NullPointerException if initConfig has not run.
        FileConfig.Instance().setValue(CONFIG_GROUP, name, micro);
    }

    /**
     * Never throws for a missing FileConfig; the default comes back instead.
     */
    public static String getValue(String name, String default_value) {
        IConfig config = FileConfig.Instance();
        String value = default_value;
        if (config != null) {
            value = config.getValue(CONFIG_GROUP, name, default_value);
        }
        return value;
    }

    static public void deleteValue(String name) {
        FileConfig.Instance().unsetValue(CONFIG_GROUP, name);
    }
}
