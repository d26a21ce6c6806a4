/*
 * Abstract base for playable videos. It defines the view-style and video-type codes and leaves
 * every getter to subclasses. The getters come in two groups: parse inputs (URLs, site, episode
 * and version numbers) and display data (name lists, current indices, cover bitmap and descriptive
 * text).
 */
package com.rennevik.client.app;

import android.graphics.Bitmap;

import java.util.List;

public abstract class AbsVideo implements Playable
{
    /**
     * Sentinel for "no index"; it sits outside the range of any real list position.
     */
    static public final int INVALID_INDEX = -1;

    /**
     * View-style codes: 0 for no style, then 1 and 2.
     */
    static public final int VIDEO_VIEW_STYLE_NONE = 0;
    static public final int VIDEO_VIEW_STYLE_MV = 1;
    static public final int VIDEO_VIEW_STYLE_MOVIE =2 ;
    
    /**
     * Video-type codes: local, online and live, numbered 0 to 2.
     */
    static public final int VIDEO_TYPE_LOCAL = 0;
    static public final int VIDEO_TYPE_ONLINE = 1;
    static public final int VIDEO_TYPE_LIVE = 2;
    
    abstract public String getMediaTypeForLiveParse();
    abstract public String getVideoTypeForLiveParse();
    abstract public String getVideoUrlForOnlineVideoParse();
    
    abstract public String getSiteNameForParse();
    
    abstract public String getOnlineVideoType();
    
    abstract public int getEpisodeNumberForParse();
    abstract public int getVersionNumberForParse();
    
    abstract public String getPageUrl();
    
    abstract public String getParseInfo();
    
    abstract public List<String> getAllSiteNamesForShow();
    abstract public int getCurSiteIndex();
    abstract public String getCurSiteNameForShow();
    
    abstract public List<String> getAllProgramNamesForShow();
    
    abstract public List<String> getAllEpisodeNamesForShow();
    abstract public int getCurEpisodeIndex();
    
    abstract public List<String> getAllVersionNamesForShow();
    abstract public int getCurVersionIndex();
    abstract public String getCurVersionNameForShow();
    
    abstract public Bitmap getCoverBitmap();
    
    abstract public String getRegions();
    abstract public String getActors();
    abstract public String getTimeLength();
    abstract public String getCategorys();
}
