/*
 * Holds one episode's playback data from one source site: name, index, duration, direct and page
 * URLs, site index, a parse info string and per-part durations. Only the duration list does any
 * work; the other members store and return values unchanged.
 */
package com.rennevik.client.app;

import android.util.Log;

import com.rennevik.tools.StringUtils;

public class VideoSourceInfor
{
    private static final String LOG_TAG = "VideoSourceInfor";
    private String mEpisodeName;//episode name
    private int mEpisodeIndex;//episode index
    private int mDuration;//episode duration
    private String mUrlVideo;//url of direct playing
    private String mUrlPage;//web url of web page playing
    private long mSiteIndex;//video source site index
    private Integer[] mDurationList;//episode duration list
    private String mParseInfo;
    public String getParseInfo() {
        return mParseInfo;
    }
    public void setParseInfo(String info) {
        mParseInfo=info;
    }
    public int getEpisodeIndex()
    {
        return mEpisodeIndex;
    }
    public void setEpisodeIndex( int episodeIndex)
    {
        mEpisodeIndex = episodeIndex;
    }
    public long getSiteIndex()
    {
        return mSiteIndex;
    }
    public void setSiteIndex( long sourceIndex)
    {
        mSiteIndex = sourceIndex;
    }
    public int getDuration()
    {
        return mDuration;
    }
    public void setDuration( int duration)
    {
        mDuration = duration;
    }
    public Integer[] getDurationList()
    {
        return mDurationList;
    }
    /**
     * Null or empty input keeps the previous array. Otherwise a new array replaces the old one
     * before parsing, so "300;120" gives [300, 120]. "300;x;60" logs the NumberFormatException and
     * leaves [300, null, null].
     */
    public void setDurationList( String durationList)
    {
        if(StringUtils.IsEmpty(durationList)){
            return;
        }
        try{
            String[] durations = durationList.split(";");
            if (durations != null && durations.length > 0) {
                mDurationList = new Integer[durations.length];
                int durationVal=0;
                for (int i = 0; i < durations.length; ++i) {
                    durationVal=Integer.parseInt(durations[i]);
                    mDurationList[i]=durationVal;
                }
            }
        }catch(NullPointerException e){
            Log.w(LOG_TAG, e.toString());
        }catch (NumberFormatException e) {
            Log.w(LOG_TAG, e.toString());
        }          
    }
    public String getUrlPage()
    {
        return mUrlPage;
    }
    public void setUrlPage( String urlPage)
    {
        mUrlPage = urlPage;
    }
    public String getUrlVideo()
    {
        return mUrlVideo;
    }
    public void setUrlVideo( String urlVideo)
    {
        mUrlVideo = urlVideo;
    }
    public String getEpisodeName()
    {
        return mEpisodeName;
    }
    public void setEpisodeName( String episodeName)
    {
        mEpisodeName = episodeName;
    }
}
