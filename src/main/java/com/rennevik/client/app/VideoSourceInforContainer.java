/*
 * Holds VideoSourceInfor entries keyed by an episode index and a source site index, plus an array
 * of episode index numbers that maps list positions to those indexes. Callers fill it with
 * setEpisodeIndex and setVideoSourceInfor, then query by position. A lookup turns the position
 * into an episode index and tries site indexes in the caller's order, so earlier sites take
 * priority. The two counts given to the constructor are only stored and returned; they do not
 * bound the map.
 */
package com.rennevik.client.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A container of VideoSourceInfor
 */
public class VideoSourceInforContainer {
    
    /**
     * Keyed by the string from makeVideoSourceKey; only the first entry stored for a key is kept.
     */
    private Map<String, VideoSourceInfor> mSourceMap;
    
    private int mEpisodeCount;
    
    private long mSiteCount;
    
    /**
     * Null until setEpisodeIndex gets a non-empty list. getEpisodeIndexNumByPos,
     * getVideoSiteIndexsByEpisode and getVideoEpisodeId read its length directly, so
     * setEpisodeIndex must run first.
     */
    private Integer[] mEpisodeINdexs;
    
    public VideoSourceInforContainer(int episodeCount, int siteCount) {
        
        mSiteCount = siteCount;
        mEpisodeCount = episodeCount;
        mSourceMap = new HashMap<String, VideoSourceInfor>();
        
    }
    
    public int getEpisodeCount() {
        return mEpisodeCount;
    }
    
    public long getSiteCount() {
        return mSiteCount;
    }
    
    
    /**
     * Parses each string as a decimal int, so ["3","7"] gives {3, 7}. A non-numeric entry makes
     * Integer.parseInt throw NumberFormatException. A null or empty list leaves the earlier array
     * in place.
     */
    public void setEpisodeIndex(final List<String> episodesIndexList){
        if (episodesIndexList == null || episodesIndexList.isEmpty()) {
            
        } else {
            mEpisodeINdexs = new Integer[episodesIndexList.size()];
            for (int index = 0; index < episodesIndexList.size(); index++) {
                int tempIndex = Integer.parseInt(episodesIndexList.get(index));
                mEpisodeINdexs[index] = new Integer(tempIndex);
            }
        }
        
    }
    
    public Integer[] getEpisodeIndexs() {
        return mEpisodeINdexs;
    }
    
    public Integer getEpisodeIndexNumByPos(int pos){
        // A position past the end gives null; a negative position throws
        // ArrayIndexOutOfBoundsException.
        if (pos >= mEpisodeINdexs.length) {
            return null;
        }
        return mEpisodeINdexs[pos];
    }
    
    /**
     * Returns the entry from the first listed site that holds the episode at episodePos. With
     * sites [4, 2] and only site 2 holding it, the site 4 lookup misses and site 2's entry is
     * returned. Returns null if no site matches or an input is missing.
     */
    public VideoSourceInfor getVideoSourceInforByEpisodePos(final int episodePos,
            final List<Long> sourceSitesIndex){
        if (mEpisodeINdexs == null || sourceSitesIndex == null || sourceSitesIndex.size() == 0
                || episodePos >= mEpisodeINdexs.length) {
            return null;
        }
        
        Integer episodeIndex = mEpisodeINdexs[episodePos];
        
        VideoSourceInfor result = null;
        for (Long index : sourceSitesIndex) {
            
            result = getVideoSourceInfor(episodeIndex, index.intValue());
            if (result != null) {
                break;
            }
            
        }
        
        return result;
        
    }
    
    /**
     * Keeps, in the given order, each site index holding the episode at episodePos. An empty list
     * means no site has it; null means the position is past the end.
     */
    public List<Long> getVideoSiteIndexsByEpisode(final int episodePos,
            final List<Long> sourceSitesIndex) {
        if (episodePos >= mEpisodeINdexs.length) {
            return null;
        }
        
        Integer episodeIndex = mEpisodeINdexs[episodePos];
        List<Long> result = new  ArrayList<Long>();
            for (Long index : sourceSitesIndex) {
                VideoSourceInfor sourceInfor = getVideoSourceInfor(episodeIndex,
                        index.intValue());
                if (sourceInfor != null) {
                    result.add(index);
                }

        }
            
            return result;
        
    }
    
    public VideoSourceInfor getVideoSourceInfor(int episodeIndex, int sourceSiteIndex) {
        String sourceKey = makeVideoSourceKey(episodeIndex, sourceSiteIndex);
        return mSourceMap.get(sourceKey);
    }

    /**
     * A null entry is ignored and an existing key is never overwritten, so the first entry stored
     * for an episode and site wins.
     */
    public void setVideoSourceInfor(int episodeIndex, long sourceSiteIndex,
            VideoSourceInfor videoSourceInfor) {
        if (videoSourceInfor != null) {
            String sKey = makeVideoSourceKey(episodeIndex, sourceSiteIndex);
            if (!mSourceMap.containsKey(sKey)) {
                mSourceMap.put(sKey, videoSourceInfor);
            }
        }
    }

    public int getVideoSourceCount() {

        Set<String> keySet = mSourceMap.keySet();
        keySet.size();
        return mSourceMap.size();
    }

    /**
     * Gives one name per episode in array order and skips episodes with no entry. With several
     * sites, each episode takes its name from the first listed site that has it, so it appears at
     * most once. Empty input or an unset episode array gives an empty list, not null.
     */
    public List<String> getVideoEpisodeNames(List<Long> sourceSiteIndexList) {
        List<String> result = null;
        if (sourceSiteIndexList == null || sourceSiteIndexList.size() == 0 || mEpisodeINdexs == null) {
            result = new ArrayList<String>();
        } else {
            Iterator<Long> sourceSiteIndexIter = null;
            // The one-site path keeps the full long site index, while the several-site path
            // narrows each one to int before building the key.
            if (sourceSiteIndexList.size() == 1) {
                result = new ArrayList<String>(mEpisodeINdexs.length);
                long sourceIndexNum = sourceSiteIndexList.get(0);

                for (Integer index : mEpisodeINdexs) {
                    String sKey = makeVideoSourceKey(index, sourceIndexNum);
                    VideoSourceInfor videoSourceInfor = mSourceMap.get(sKey);
                    if (videoSourceInfor != null) {
                        result.add(videoSourceInfor.getEpisodeName());
                    }
                }
            } else {
                result = new ArrayList<String>(mEpisodeINdexs.length);
                for (Integer index : mEpisodeINdexs) {
                    sourceSiteIndexIter = sourceSiteIndexList.iterator();
                    while (sourceSiteIndexIter.hasNext()) {
                        String sKey = makeVideoSourceKey(index, sourceSiteIndexIter.next().intValue());
                        VideoSourceInfor videoSourceInfor = mSourceMap.get(sKey);
                        if (videoSourceInfor != null) {
                            result.add(videoSourceInfor.getEpisodeName());
                            break;
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Collects getEpisodeIndex from each entry the one given site holds, in episode array order,
     * and skips episodes that site lacks.
     */
    public List<Integer> getVideoEpisodeId(long sourceSiteIndex) {
        
        ArrayList<Integer> list = new ArrayList<Integer>(mEpisodeINdexs.length);
        for (Integer index : mEpisodeINdexs) {
            String sKey = makeVideoSourceKey(index, sourceSiteIndex);
            VideoSourceInfor info = mSourceMap.get(sKey);
            if (info != null) {
                list.add(info.getEpisodeIndex());
            }
        }
        return list;
    }

    /**
     * The key is the site index and the episode index with a separator, e.g. site 3 and episode
     * 12 give "3_12", so site 31 and episode 2 ("31_2") keep their own key.
     */
    private String makeVideoSourceKey(int episodeIndex, long sourceSiteIndex) {
        return new StringBuilder(Long.toString(sourceSiteIndex)).append('_')
                .append(Integer.toString(episodeIndex)).toString();
    }
    
}
