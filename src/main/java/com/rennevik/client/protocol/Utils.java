/*
 * Builds HTTP GET request URLs for the server API and keeps two shared lookup tables of display
 * names. Each public URL builder fills a fresh parameter map with a selector from getReqTypeStr, a
 * product name and its own request fields, then passes the map and a host from getProtocolHost to
 * makeReqUrl, which joins them into one query string. Version 1 builders put the selector under
 * the api key, while the live channel builders use version 2 and put a path under the s key. The
 * site name and media class tables are static and shared: the update methods replace them and the
 * getters read them.
 */
package com.rennevik.client.protocol;

import android.util.Log;

import com.rennevik.client.app.MsgBodyGetVideoSource;
import com.rennevik.client.app.MsgBodySearchVideo;
import com.rennevik.client.app.MsgBodyVideoList;
import com.rennevik.tools.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 协议帮助类，用于构建协议串等
 *
 */
public class Utils 
{
	private static final String LOG_TAG = "Utils";
	
	/**
	 * When true, getProtocolHost returns the test hosts instead of the production ones, for both
	 * API versions.
	 */
	static private boolean gIsTestServerWorking = false;
	
	static private String gTestProtocolHost = "http://test.tvportal.example/api.php";
	static private String gTestProtocolHost_v1 = "http://test.tvportal.example/stb.php";

	/**
	 * Production hosts: the plain field serves API version 2 requests and the _v1 field serves
	 * version 1 requests.
	 */
	static private String gProtocolHost = "http://api.tvportal.example/api.php";
	static private String gProtocolHost_v1 = "http://api.tvportal.example/stb.php";

	/**
	 * Site display names keyed by site identifier. The field is static, so every caller shares one
	 * table, and it is a ConcurrentHashMap, so it rejects null keys and null values.
	 */
	private static Map<String, String> siteNameMap = new ConcurrentHashMap<String, String>();
	/**
	 * Media class display names, shared the same way; getMediaClassNames exposes its keys.
	 */
	private static Map<String, String> mediaClassMap = new ConcurrentHashMap<String, String>();
	
	/**
	 * Private constructor, so the class cannot be instantiated from outside; every member is
	 * static.
	 */
	private Utils()
	{
		
	}

	/**
	 * Maps an API version to its host: 1 gives the stb.php host and 2 the api.php host, each
	 * swapped for its test host by gIsTestServerWorking. Any other number returns null, and
	 * makeReqUrl then returns null as well.
	 */
	public static String getProtocolHost(int apiVersionNum)
	{
		String result = null;
		if (apiVersionNum == 1)
		{
			if (gIsTestServerWorking)
				result = gTestProtocolHost_v1;
			else
				result = gProtocolHost_v1;
		}
		else if (apiVersionNum == 2)
		{
			if (gIsTestServerWorking)
				result = gTestProtocolHost;
			else
				result = gProtocolHost;
		}
		return result;
	}
	
	/**
	 * 更新网站名称
	 * @param nameMap
	 */
	static public void updateSiteNames(Map<String, String> nameMap)
	{
		// A null or empty map is ignored and the previous names stay. Otherwise the table is fully
		// replaced, not merged.
		if (nameMap != null && nameMap.size() > 0)
		{
			siteNameMap.clear();
			siteNameMap.putAll(nameMap);
		}
	}
	
	/**
	 * 获取网站显示名称
	 * @param key
	 * @return
	 */
	static public String getSiteName(String key)
	{
		// Returns null for a key with no entry. A null key throws NullPointerException, because
		// ConcurrentHashMap rejects null keys.
		return siteNameMap.get(key);
	}
	
	/**
	 * 更新媒体类型
	 * @param classMap
	 */
	static public void updateMediaClass(Map<String, String> classMap)
	{
		// Same rule as updateSiteNames: null or empty input keeps the old classes, and any other
		// input replaces all of them.
		if (classMap!=null && classMap.size() > 0)
		{
			mediaClassMap.clear();
			mediaClassMap.putAll(classMap);
		}
	}
	
	/**
	 * 获取媒体类型的显示名称
	 * @param key
	 * @return
	 */
	static public String getMediaClassShowName(String key)
	{
		return mediaClassMap.get(key);
	}
	
	/**
	 * 获取所有媒体类型的键值
	 * @return
	 */
	static public Set<String> getMediaClassNames()
	{
		// Returns the live key-set view of the map, not a snapshot, so it reflects later
		// updateMediaClass calls.
		return mediaClassMap.keySet();
	}
	
	/**
	 * 生成完整的Http GET请求串
	 * @param baseProtocolHost
	 * @param paramMap
	 * @return
	 */
	private static String makeReqUrl(String baseProtocolHost, Map<String, String> paramMap)
	{
		// Either argument being null yields null. Values are appended without encoding, so callers
		// encode any value that may hold reserved characters. A null value is written as the text
		// null.
		if (paramMap == null || baseProtocolHost == null)
			return null;
		
		StringBuffer sb = new StringBuffer(baseProtocolHost);
		sb.append("?");

		Set<String> keys = paramMap.keySet();
		
		// Parameters follow the map's iteration order, and with the HashMap every caller passes,
		// that order is not fixed.
		for (String key : keys)
		{
			sb.append(key).append("=").append(paramMap.get(key)).append("&");
		}
		
		// Removes the trailing character, which is the last '&', or the '?' itself when the map is
		// empty. Example: host h with {api=get_meta_data} first builds h?api=get_meta_data& and
		// ends as h?api=get_meta_data.
		sb.delete(sb.length()-1, sb.length());
		
		return sb.toString();
	}
	
	/**
	 * 该枚举类型定义了所有请求协议类型
	 *
	 */
	public static enum EProtocolType
	{
		GetBannerList,
		GetWideBannerList,
		GetVideoList,
		GetVideoDetailInfor,
		GetVideoPlayInfor,
		GetMetaData,
		GetVideoSource,
		GetRelatedVideo,
		GetSearchVideo,
		CommitFeedback,
		GetLiveChannelList,
		GetLiveChannelProgram,
	}
	
	/**
	 * Translates a request type into the selector value sent to the server: an api name for most
	 * types, or a path for the detail and live channel types. Every enum constant has its own
	 * branch, so only a null type reaches the final branch, which logs a warning and returns null.
	 */
	private static String getReqTypeStr(EProtocolType reqType)
	{
		String result = null;
		
		if (reqType == EProtocolType.GetVideoPlayInfor)
		{
			result = "get_banner_list";
		}
		else if (reqType == EProtocolType.GetVideoList)
		{
			result = "get_info_list";
		}
		else if (reqType == EProtocolType.GetWideBannerList)
		{
			result = "get_wide_banner_list";
		}
		else if (reqType == EProtocolType.GetBannerList)
		{
			result = "get_banner_list";
		}
		else if (reqType == EProtocolType.GetVideoDetailInfor)
		{
			result = "/Index/getVideoInfor/";
		}
		else if (reqType == EProtocolType.GetMetaData)
		{
			result = "get_meta_data";
		}
		else if (reqType == EProtocolType.GetVideoSource)
		{
			result = "get_source";
		}
		else if (reqType == EProtocolType.GetRelatedVideo)
		{
			result = "get_related_list";
		}
		else if (reqType == EProtocolType.GetSearchVideo)
		{
			result = "search_unicode";
		}
		else if (reqType == EProtocolType.CommitFeedback)
		{
			result = "put_report";
		}
		else if (reqType == EProtocolType.GetLiveChannelList)
		{
			result = "/Index/getChannelList/";
		}
		else if (reqType == EProtocolType.GetLiveChannelProgram)
		{
			result = "/Index/getTvProgramList/";
		}
		else
		{
			Log.w(LOG_TAG, "getReqTypeStr CANN'T found url req !!!");
		}
		
		return result;
	}
	
	/**
	 * 生成"获取服务器配置数据的请求串"
	 * @param remoteConfigMD5
	 * @return
	 */
	public static String getMetaDataUrl(String remoteConfigMD5)
	{
		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("api", getReqTypeStr(EProtocolType.GetMetaData));
		paramMap.put("product_name", "com.rennevik.client");
		// A null remoteConfigMD5 is still added, and it then appears in the URL as md5=null.
		paramMap.put("md5", remoteConfigMD5);
		
		return makeReqUrl(getProtocolHost(1), paramMap);
	}
	
	/**
	 * 生成"给服务器上传反馈数据的请求串"
	 * @param content
	 * @return
	 */
	public static String getFeedbackUrl(String content)
	{
		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("api", getReqTypeStr(EProtocolType.CommitFeedback));
		paramMap.put("product_name", "com.rennevik.client");
		// The feedback text is URL-encoded because makeReqUrl inserts values as given: spaces
		// become + and reserved characters become %XX sequences.
		paramMap.put("content", URLEncoder.encode(content));
		
		return makeReqUrl(getProtocolHost(1), paramMap);
	}
	
	public static String getBannerUrl(String remoteConfigMD5, int reqsize, int start, boolean isWideBanner, String dateType)
	{
		Map<String, String> paramMap = new HashMap<String, String>();
		// isWideBanner chooses between the wide and normal banner APIs.
		EProtocolType bannerType = (isWideBanner)?EProtocolType.GetWideBannerList:EProtocolType.GetBannerList;
		paramMap.put("api", getReqTypeStr(bannerType));
		paramMap.put("product_name", "com.rennevik.client");
		paramMap.put("md5", remoteConfigMD5);
		paramMap.put("start", Integer.toString(start));
		// end is start plus reqsize; for start 20 and reqsize 10, the URL carries start=20 and
		// end=30.
		paramMap.put("end", Integer.toString(start + reqsize));
		// data_type is sent only when dateType is not empty.
		if (!StringUtils.IsEmpty(dateType))
		{
			paramMap.put("data_type", dateType);
		}
		
		return makeReqUrl(getProtocolHost(1), paramMap);
	}
	
	public static String getLiveChannelListUrl(String md5)
	{
		Map<String, String> paramMap = new HashMap<String, String>();

		// Version 2 requests carry a path in s, and encoding it turns /Index/getChannelList/ into
		// %2FIndex%2FgetChannelList%2F. When md5 is null it is left out entirely instead of being
		// written as null.
		paramMap.put("s", URLEncoder.encode(getReqTypeStr(EProtocolType.GetLiveChannelList)));
		paramMap.put("productName", "com.rennevik.client");
		paramMap.put("ver_firm", "2.0");
		if (md5 != null)
			paramMap.put("md5", md5);

		return makeReqUrl(getProtocolHost(2), paramMap);
	}
	
	public static String getLiveChannelProgramUrl(String date, String channelId)
	{
		Map<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("s", URLEncoder.encode(getReqTypeStr(EProtocolType.GetLiveChannelProgram)));
		paramMap.put("productName", "com.rennevik.client");
		// date and channel_id are each optional and are omitted when null.
		if (date != null)
			paramMap.put("date", date);
		if (channelId != null)
			paramMap.put("channel_id", channelId);

		return makeReqUrl(getProtocolHost(2), paramMap);
	}
	
	public static String getRelatedVideoUrl(String videoId, int reqCount)
	{
		String result = null;
		// An empty video id returns null without building a URL. count is sent only for positive
		// values.
		if (!StringUtils.IsEmpty(videoId))
		{
			Map<String, String> paramMap = new HashMap<String, String>();
			
			paramMap.put("api", getReqTypeStr(EProtocolType.GetRelatedVideo));
			paramMap.put("product_name", "com.rennevik.client");
			paramMap.put("video_id", videoId);
			if (reqCount > 0)
				paramMap.put("count", Integer.toString(reqCount));
			
			result = makeReqUrl(getProtocolHost(1), paramMap);
		}
		
		return result;
	}
	
	public static String getSearchVideoUrl(MsgBodySearchVideo bodySearch)
	{
		String result = null;
		
		if (bodySearch != null)
		{
			Map<String, String> paramMap = new HashMap<String, String>();
			
			paramMap.put("api", getReqTypeStr(EProtocolType.GetSearchVideo));
			paramMap.put("product_name", "com.rennevik.client");
			// The search key is URL-encoded. start and end are omitted when zero, and scope_type
			// is omitted when null.
			paramMap.put("uk", URLEncoder.encode(bodySearch.getKey()));
			if (bodySearch.getStart() != 0)
				paramMap.put("start", Integer.toString(bodySearch.getStart()));
			if (bodySearch.getEnd() != 0)
				paramMap.put("end", Integer.toString(bodySearch.getEnd()));
			if (bodySearch.getScopeType() != null)
				paramMap.put("scope_type", bodySearch.getScopeType());
			
			String[] dataTypes = bodySearch.getDataTypes();
			// Several data types are joined with ';' and sent unencoded; for example, {movie, tv,
			// anime} becomes movie;tv;anime.
			if (dataTypes != null && dataTypes.length > 0)
			{
				StringBuffer dataTypeBuff = new StringBuffer();
				dataTypeBuff.append(dataTypes[0]);
				for (int i = 1; i < dataTypes.length; i++)
				{
					dataTypeBuff.append(";");
					dataTypeBuff.append(dataTypes[i]);
				}
				paramMap.put("data_type", dataTypeBuff.toString());
			}
			
			result = makeReqUrl(getProtocolHost(1), paramMap);			
		}
		
		return result;
	}
	
	public static String getVideoSourceUrl(MsgBodyGetVideoSource videoSource)
	{
		String result = null;
		
		if (videoSource != null)
		{
			Map<String, String> paramMap = new HashMap<String, String>();
			
			paramMap.put("api", getReqTypeStr(EProtocolType.GetVideoSource));
			paramMap.put("product_name", "com.rennevik.client");
			paramMap.put("video_id", videoSource.getVideoId());
			// video_id is always sent, even when null. The episode range and the site index are
			// each omitted when zero.
			if (videoSource.getEpisodeStart() != 0)
				paramMap.put("episode_start", Integer.toString(videoSource.getEpisodeStart()));
			if (videoSource.getEpisodeEnd() != 0)
				paramMap.put("episode_end", Integer.toString(videoSource.getEpisodeEnd()));
			if (videoSource.getSiteIndex() != 0)
				paramMap.put("site_index", Long.toString(videoSource.getSiteIndex()));
			
			result = makeReqUrl(getProtocolHost(1), paramMap);
		}
		
		return result;
	}
	
	public static String getVideoListUrl(MsgBodyVideoList videoList)
	{
		String result = null;
		
		if (videoList != null)
		{
			Map<String, String> paramMap = new HashMap<String, String>();
			
			paramMap.put("api", getReqTypeStr(EProtocolType.GetVideoList));
			paramMap.put("product_name", "com.rennevik.client");
			
			String videoIds = videoList.getVideoIds();
			// A non-empty id list takes precedence: the request then carries only the id list, and
			// every filter field is ignored.
			if (!StringUtils.IsEmpty(videoIds))
			{
				paramMap.put("video_id_list", videoIds);
				
				result = makeReqUrl(getProtocolHost(1), paramMap);
			}
			else
			{
				// Filter mode: data_type, start and end are always sent. hd and asc appear, as 1,
				// only when set. year, style and region are omitted when zero.
				paramMap.put("data_type", videoList.getDataType());
				if (videoList.getOrder() != null)
					paramMap.put("order_by", videoList.getOrder());
				
				if (videoList.getHd())
					paramMap.put("hd", "1");
				
				if (videoList.getAscFlag())
					paramMap.put("asc", "1");
				
				paramMap.put("start", Integer.toString(videoList.getStart()));
				paramMap.put("end", Integer.toString(videoList.getEnd()));
				
				if (videoList.getYear() != 0)
				{
					paramMap.put("year", Integer.toString(videoList.getYear()));
				}
				
				if (videoList.getStyle() != 0)
				{
					paramMap.put("style_index", Long.toString(videoList.getStyle()));
				}
				
				if (videoList.getRegion() != 0)
				{
					paramMap.put("region_index", Long.toString(videoList.getRegion()));
				}
				
				result = makeReqUrl(getProtocolHost(1), paramMap);
			}
		}
		
		return result;
	}
	
	/**
	 * 获取JSONObject对象的所有键
	 * @param jo
	 * @return
	 */
	public static String[] getNames(JSONObject jo)
	{
		// jo must not be null. An object with no keys returns null rather than an empty array, so
		// callers need a null check.
		int size = jo.length();
		if (0 == size)
			return null;
		Iterator<String> it = jo.keys();
		String[] names = new String[size];
		int i = 0;
		// Fills the array in the iterator's key order. The array is sized by length(), so there is
		// one slot for each key.
		while(it.hasNext())
		{
			names[i] = it.next();
			i++;
		}
		return names;
	}
}
