/*
 * Holds the names shared by the request and response classes: the request-type enum, query
 * parameter names and values, separators, and JSON keys. Request classes put the parameter names
 * into their params, and response parsers read the JSON keys. A few small helpers convert between
 * the protocol's flag values and Java booleans.
 */
package com.rennevik.client.protocol;

public class ProtocolConstant {
	/**
	 * Labels each message kind. Request kinds come first, then response kinds; the search request
	 * passes EReq_SearchVideo to its base class.
	 */
	public static enum ReqType {
		EReq_LoadBanner,
		EReq_OnlineFrameData,
		EReq_OnlineVideoList,
		EReq_loadImage,
		EReq_loadWideBannerImage,
		EReq_GetVideoSourceInfor,
		EReq_GetRelatedVideo,
		EReq_SearchVideo,
		EReq_JSHttpReq,
		EReq_CommitFeedback,
		EReq_GetLiveChannelList,
		EReq_GetChannelProgram,
		EReq_HIFICONFIGReq,
		EReq_HIFICONNStatusReq,
		EReq_OnlineSingerList,
		EReq_OnlineEntryList,
		EReq_CheckNewVersion,
		EReq_DownloadFile,
		EReq_CheckNewStartupCover,
		EReq_CheckNewDesktopEntryCover,
		EReq_HomeChannelBindRemote,
		EReq_HomeChannelBindLocal,
		EReq_HomeChannelUnbind,
		EReq_HomeChannelGetBoxList,
		EReq_HomeChannelShare,
		EReq_HomeChannelUnshare,
		EReq_GetHotKey,
		
		/**
		 * Response labels cover only some request kinds, and EResp_OnlineLoadBanner orders its
		 * words differently from EReq_LoadBanner.
		 */
		EResp_OnlineFrameData,
		EResp_OnlineLoadBanner,
		EResp_OnlineVideoList,
		EResp_loadImage,
		EResp_GetVideoSourceInfor,
		EResp_GetRelatedVideo,
		EResp_SearchVideo,
		EResp_JSHttpReq,
		EResp_CommitFeedback,
		EResp_GetLiveChannelList,
		EResp_GetChannelProgram,
		EResp_GetHotKey,
		EResp_CheckP2pLibIsUpdate};
	
	/**
	 * These are field names for a reply's code and message, plus the value sent as ver_api by the
	 * search request.
	 */
	public final static String API_PARAM_CODE = "code";
	public final static String API_PARAM_MSG = "msg";
	public final static String API_PARAM_VER = "2";
	/**
	 * These separators build filter strings. ";" splits filter entries, "=" joins a key to its
	 * value, and "," lists values one after another.
	 */
	public final static String API_FILTER_PARA_SEPA = ";";
	public final static String API_FILTER_KEY_VALUE_SEPA = "=";
	public final static String API_FILTER_ONE_BY_ONE_SEPA = ",";
	
	/**
	 * A numeric success value, separate from the string PROTOCOL_RESP_OK below.
	 */
	public final static int API_RESP_CODE_OK = 200; 
	
	/**
	 * Each service and product-name parameter has a newer name and a _V1 name, so a caller must
	 * pick the spelling its endpoint expects.
	 */
	public final static String PROTOCOL_PARA_SERVICE = "api";
	public final static String PROTOCOL_PARA_SERVICE_V1 = "s";
	public final static String PROTOCOL_PARA_PRODUCT_NAME = "product_name";
	public final static String PROTOCOL_PARA_PRODUCT_NAME_V1 = "productName";
	public final static String PROTOCOL_PARA_PRODUCT_NAME_VALUE = "com.rennevik.client";
	/**
	 * The success code as text, for replies that give their code as a string.
	 */
	public final static String PROTOCOL_RESP_OK = "0";
	
	/**
	 * These are query parameter names for paging, filtering and ordering video lists.
	 */
	public final static String PROTOCOL_PUBLISH_DATE = "publish_date";
	public final static String PROTOCOL_PARA_PAGE_OFFSET = "page";
	public final static String PROTOCOL_PARA_LIMIT = "limit";
	public final static String PROTOCOL_PARA_CONTENT = "content";
	public final static String PROTOCOL_PARA_SITE_INDEX = "site_index";
	public final static String PROTOCOL_REGION_INDEX = "region_index";
	public final static String PROTOCOL_YEAR = "year";
	public final static String PROTOCOL_STYLE_INDEX = "style_index";
	public final static String PROTOCOL_MONTH = "month"; 
	public final static String PROTOCOL_PARA_EPISODE_START = "episode_start";
	public final static String PROTOCOL_PARA_EPISODE_END = "episode_end";
	public final static String PROTOCOL_PARA_GENDER = "gender";				//gender, "f"为女 'm'为男
	public final static String PROTOCOL_PARA_GENDER_FEMALE = "f";
	public final static String PROTOCOL_PARA_GENDER_MALE = "m";
	public final static String PROTOCOL_PARA_TOPIC_ID = "topic_id";
	/**
	 * The four rank_* values and time_storage are the values that go with order_by.
	 */
	public final static String PROTOCOL_PARA_ORDERBY = "order_by"; 
	public final static String PROTOCOL_PARA_ORDERBY_HOT = "rank_hot"; 
	public final static String PROTOCOL_PARA_ORDERBY_NEW = "rank_new"; 
	public final static String PROTOCOL_PARA_ORDERBY_SCORE = "rank_score"; 
	public final static String PROTOCOL_PARA_ORDERBY_CTIME = "rank_time"; 
	public final static String PROTOCOL_PARA_HD = "hd"; 
	public final static String PROTOCOL_PARA_ORDERBY_TIME_STORAGE = "time_storage";
	public final static String PROTOCOL_PARA_ON_SINGER_NAME = "singer_name";
	public final static String PROTOCOL_PARA_ON_THEATRE = "on_theatre";
	/**
	 * The search request sends the key, scope and joined data types under these three names.
	 */
	public final static String PROTOCOL_PARA_SEARCH_UK = "uk"; 
	public final static String PROTOCOL_PARA_SEARCH_SCOPE_TYPE = "scope_type";
	public final static String PROTOCOL_PARA_DATATYPE = "data_type";
	public static final String PROTOCOL_PARA_VIDEO_ID = "video_id";
	/**
	 * These are paired with the "true" and "false" strings below; isBand reads the value back.
	 */
	public static final String PROTOCOL_PARA_BAND = "is_band"; 
	public final static String PROTOCOL_PARA_BAND_TRUE = "true";
	public final static String PROTOCOL_PARA_BAND_FALSE = "false";
	/**
	 * Holds the same ";" as API_FILTER_PARA_SEPA, so lists joined with either one look identical.
	 */
	public static final String PROTOCOL_PARA_DEFAULT_SEPARATOR = ";";
	public static final String PROTOCOL_PARA_EXCLUDE = "exclude"; 
	public static final String PROTOCOL_PARA_TRUE = "true"; 
	public static final String PROTOCOL_PARA_VIDEO_ID_LIST = "video_id_list";
	public static final String PROTOCOL_PARA_FALSE = "false";
	/**
	 * start and end bound the result range; the search request skips either one when it is 0.
	 */
	public static final String PROTOCOL_END = "end";
	public static final String PROTOCOL_PARA_ASC_FLAG = "asc";
	public static final String PROTOCOL_START = "start";
	
	
	/**
	 * The constants from here on are keys read from JSON replies rather than query parameter
	 * names.
	 */
	public final static String PROTOCOL_JSON_KEY_CATEGORY_LIST = "categoryList";
	public final static String PROTOCOL_JSON_KEY_VIDEO_PARSE_INFO = "parseInfo";
	public final static String PROTOCOL_JSON_KEY_VIDEO_ACTOR = "actor";
	public final static String PROTOCOL_JSON_KEY_VIDEO_DIRECTOR = "director";
	
	public final static String PROTOCOL_JSON_KEY_TITLE = "title";
	public final static String PROTOCOL_JSON_KEY_VIDEO_SCORE = "score";
	public final static String PROTOCOL_JSON_KEY_VIDEO_STATUS = "status";
	public final static String PROTOCOL_JSON_KEY_VIDEO_IMAGE_URL = "urlImage";
	public final static String PROTOCOL_JSON_KEY_VIDEO_BANNER_IMAGE_URL = "urlBanner";
	public final static String PROTOCOL_JSON_KEY_VIDEO_ID = "videoId";
	public final static String PROTOCOL_JSON_KEY_DATE = "date";
	public static final String PROTOCOL_JSON_KEY_VIDEO_URL_PAGE = "urlPage";
	public static final String PROTOCOL_JSON_KEY_VIDEO_URL_PLAY = "urlVideo";
	public final static String PROTOCOL_JSON_KEY_clicks = "clicks";
	public final static String PROTOCOL_JSON_KEY_VIDEO_REGION_INDEX = "regionIndexs";
	public final static String PROTOCOL_JSON_KEY_VIDEO_STYLE_INDEX = "styleIndexs";
	public final static String PROTOCOL_JSON_KEY_VIDEO_SITE_INDEXS = "siteIndexs";
	public final static String PROTOCOL_JSON_KEY_VIDEO_SITE_INDEX = "siteIndex";
	public static final String PROTOCOL_JSON_KEY_VIDEO_EPISODE_LAST = "episodeLatest";
	public static final String PROTOCOL_JSON_KEY_VIDEO_EPISODE_TOTAL = "episodeCount";
	public static final String PROTOCOL_JSON_KEY_VIDEO_EPISODE_INDEX = "episodeIndex";
	public static final String PROTOCOL_JSON_KEY_VIDEO_EPISODE_NAME = "episodeName";
	public static final String PROTOCOL_JSON_KEY_MD5 = "md5";
	public final static String PROTOCOL_JSON_KEY_CHANNEL_ID = "channel_id";
	public static final String PROTOCOL_JSON_KEY_UPDATE_FLAG = "updateFlag";
	public static final String PROTOCOL_JSON_KEY_VIDEO_TRAILER = "trailer";
	/**
	 * "list" holds the array of video objects inside each data-type group of a search reply.
	 */
	public static final String PROTOCOL_JSON_KEY_LIST = "list";
	public static final String PROTOCOL_JSON_KEY_PUBLISH_TIME = "timePublish";
	public static final String PROTOCOL_JSON_KEY_VIDEO_YEAR = "year";
	/**
	 * "total" appears both at the root of a search reply and inside each data-type group. The
	 * parser skips the root copy when walking group keys.
	 */
	public static final String PROTOCOL_JSON_KEY_TOTAL = "total";
	public static final String PROTOCOL_JSON_KEY_DATA_TYPE_COUNT = "counts";
	public static final String PROTOCOL_JSON_KEY_DATATYPE_LIST = "dataTypeList";
	public static final String PROTOCOL_JSON_KEY_DATATYPE_NAME = "dataType";
	public static final String PROTOCOL_JSON_KEY_COUNT = "count";
	public static final String PROTOCOL_JSON_KEY_IS_BEND = "isBand";
	public static final String PROTOCOL_JSON_KEY_VIDEO_NAME = "videoName";
	public static final String PROTOCOL_JSON_KEY_VIDEO_DURATION = "duration";
	public static final String PROTOCOL_JSON_KEY_REGION_LIST = "regionList";
	public static final String PROTOCOL_JSON_KEY_SINGER_NAME = "singerName";
	public static final String PROTOCOL_JSON_KEY_SINGER_ID = "singerId";
	public static final String PROTOCOL_JSON_KEY_SHOWNAME = "showName";
	public static final String PROTOCOL_JSON_KEY_SITENAME = "siteName";
	public static final String PROTOCOL_JSON_KEY_SITENAME_LIST = "siteNameList";
	public static final String PROTOCOL_JSON_KEY_INDEX = "index";
	public static final String PROTOCOL_JSON_KEY_YEARS = "years";
	public static final String PROTOCOL_JSON_KEY_VIDEO_DESCRIPTION = "description";
	public static final String PROTOCOL_JSON_KEY_VIDEO_DURATION_LIST = "durationList";
	
	/**
	 * Encodes a flag as a number: true gives 1 and false gives 0.
	 */
	public static int booleanToInt(boolean b){
		return b ? 1 : 0;
	}
	
	/**
	 * Any nonzero value counts as true, so both 1 and -1 give true and only 0 gives false.
	 */
	public static boolean intToBoolean(int i){
		return i != 0;
	}
	
	/**
	 * Returns true only for the exact lower-case "m". Null, "M" or "f" all return false, because
	 * equals is case-sensitive.
	 */
	public static boolean isMale(String g){
		return g != null && g.equals(PROTOCOL_PARA_GENDER_MALE);
	}
	
	/**
	 * Returns true only for the exact string "true". Null and "TRUE" both return false.
	 */
	public static boolean isBand(String g){
		return g != null && g.equals(PROTOCOL_PARA_BAND_TRUE);
	}
}
