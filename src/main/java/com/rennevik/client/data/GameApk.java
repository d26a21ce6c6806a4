/*
 * Describes one game package download: its id, download url, local save path, and a download state
 * taken from the four STATE_ constants. getJsonString and parseJson convert it to and from a flat
 * JSON object with keys id, url, savePath and downloadState. This lets the state be stored as a
 * string and restored later, and toString returns that same JSON.
 */
package com.rennevik.client.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机游戏apk对象
 */
public class GameApk
{
	/** 未下载 */
	public static final int STATE_NOT_DOWNLOAD = 0;
	/** 下载中 */
	public static final int STATE_DOWNLOADING = 1;
	/** 下载未完成 下载失败/暂停/停止 */
	public static final int STATE_DOWNLOAD_UNFINISHED = 2;
	/** 下载完成 */
	public static final int STATE_DOWNLOAD_OVER = 3;

	/**
	 * 游戏apk的id
	 */
	private int id;

	/**
	 * 游戏apk的下载地址
	 */
	private String url;

	/**
	 * 游戏apk的保存地址
	 */
	private String savePath;

	/**
	 * 游戏apk的下载状态
	 */
	private int downloadState;

	/**
	 * @param id
	 * @param url
	 * @param savePath
	 */
	public GameApk(int id, String url, String savePath)
	{
		super();
		this.id = id;
		this.url = url;
		this.savePath = savePath;
		// Each new object starts as not downloaded; parseJson overrides this afterwards with the
		// stored state.
		this.downloadState = STATE_NOT_DOWNLOAD;
	}

	/**
	 * GameApk以json格式转成String
	 * @return 返回json格式String
	 */
	public String getJsonString()
	{
		JSONObject root = new JSONObject();
		try
		{
			root.put("id", this.id);
			root.put("url", this.url);
			root.put("savePath", this.savePath);
			root.put("downloadState", this.downloadState);
		} catch (JSONException e)
		{
			// On failure the error is only printed, and the JSON built so far is still returned.
			e.printStackTrace();
		}
		return root.toString();
	}

	/**
	 * json格式String解析成GameApk
	 * @param jsonString json格式的String
	 */
	public static GameApk parseJson(String jsonString)
	{
		int id = 0;
		String url = null;
		String savePath = null;
		int downloadState = STATE_NOT_DOWNLOAD;
		try
		{
			// If the text is not valid JSON or a key is missing, parsing stops at that point.
			// Fields read before it keep their parsed values, the rest keep the defaults above (id
			// 0, null strings, not downloaded), and an object is still returned, never null.
			JSONObject root = new JSONObject(jsonString);
			id = root.getInt("id");
			url = root.getString("url");
			savePath = root.getString("savePath");
			downloadState = root.getInt("downloadState");
		} catch (JSONException e)
		{

			e.printStackTrace();
		}
		GameApk apk = new GameApk(id, url, savePath);
		apk.setDownloadState(downloadState);
		return apk;
	}

	/**
	 * @return id
	 */
	public int getId()
	{
		return id;
	}

	/**
	 * @param id
	 *            要设置的 id
	 */
	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * @return url
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * @param url
	 *            要设置的 url
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * @return savePath
	 */
	public String getSavePath()
	{
		return savePath;
	}

	/**
	 * @param savePath
	 *            要设置的 savePath
	 */
	public void setSavePath(String savePath)
	{
		this.savePath = savePath;
	}

	/**
	 * 获取游戏下载的状态
	 */
	public int getDownloadState()
	{
		return downloadState;
	}

	/**
	 * 设置游戏下载的状态
	 * @param downloadState 下载状态
	 */
	public void setDownloadState(int downloadState)
	{
		this.downloadState = downloadState;
	}

	@Override
	public String toString()
	{
		return getJsonString();
	}

}
