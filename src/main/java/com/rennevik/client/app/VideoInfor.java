/*
 * Holds the catalogue data for one video and builds it from a server JSON object. parse reads the
 * fields and splits the semicolon-separated actor, director, style, site and region strings into
 * lists. It then sizes the source-info container from the latest episode and the site count, and
 * returns null instead of a partial object when filling fails. Site indexes are the only list
 * guarded by a lock and handed out as copies; the other lists are returned as the live instances.
 * VideoSorter is an inner comparator that picks a comparison by sort type.
 */
package com.rennevik.client.app;

import android.util.Log;

import com.rennevik.tools.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfor 
{
    private static String LOG_TAG = "VideoInfor";
    /**
     * Milliseconds since the epoch, 0 until setLastUsedDataTime is called; getCurDataTime yields a
     * value on the same scale.
     */
    private long mLastUsedDateTime = 0;

    private String mVideoId;
    private String mVideoName;
    private String mDataType;
    private String mImageUrl;
    private String mImageFilePath = null;  //the path of image file
    private String mWideImageUrl;
    private String mWideImageFilePath = null;  //the path of image file
    private String mDescription;
    private int mEpisodeLast;
    private int mEpisodeTotal;
    private float mScore;
    private int mDurations;
    private int mYear;
    private List<String> mActors;
    private List<String> mDirectors;
    private List<Long> mRegionIndexs;
    private List<Long>  mSiteIndexs;
    private List<Long>  mStyleIndexs;
    /**
     * Created eagerly, unlike the other lists, so getRelatedVideos never returns null and
     * setRelatedVideos can append without a null check.
     */
    private List<String> mRelatedVideos = new ArrayList<String>();
    /**
     * Guards every read and write of mSiteIndexs in the site index methods below.
     */
    private Object mSiteIndexsLock=new Object();
    /**
     * Set together with mTrailerUrl by parse: true only when the JSON has a trailer key.
     */
    private boolean mHasTrailer=false;
    /**
     * Set by parse to true when status is 0 or the key is absent.
     */
    private boolean mHasMainVideo;
    private String mTrailerUrl;//url of trailer episode
    private boolean mIsBanner=false;
    private boolean mHasImage=false;
    private boolean mHasWideImage=false;
    private String mPublishTime;//format:2014-02-12
    private String mHeadline;
    /**
     * Null until initSourceInfors runs; parse creates it for every object it returns.
     */
    private VideoSourceInforContainer  mSourceInfors = null;
	/**
	 * Splits on ';' and keeps every piece as given. String.split drops trailing empty pieces, so
	 * "3;5;" gives [3, 5] and a string of only separators such as ";;" gives an empty list. parse
	 * treats that empty list as no usable site. An inner empty piece, as in "3;;5", is kept and
	 * later fails Long.parseLong.
	 */
	public static List<String> filterInvalidSite(String jsonArrayStr)
    {
        List<String> siteIndexStr=new ArrayList<String>();
        if(!StringUtils.IsEmpty(jsonArrayStr)){
            String[] siteIndexs=jsonArrayStr.split(";");
            for(String val:siteIndexs){
                siteIndexStr.add(val);
            }
        }
        return siteIndexStr;
    }
	public static boolean isInvalidSiteIndex(long siteIndex){
        return false;
	}
    public void setBannerFlag(boolean hasFlag){
        mIsBanner=hasFlag;
    }
    public boolean isBannerFlag(){
        return mIsBanner;
    }
    public void setHasImageFlag(boolean hasImage){
        mHasImage=hasImage;
    }
    public boolean getHasImageFlag(){
        return mHasImage;
    }
    public void setHasWideImageFlag(boolean hasImage){
        mHasWideImage=hasImage;
    }
    public boolean getHasWideImageFlag(){
        return mHasWideImage;
    }
	public String getVideoId() {
		return mVideoId;
	}
	
	public void setVideoId(String videoId) {
		mVideoId = videoId;
	}

	public VideoSourceInforContainer getSourceInfors()
    {
        return mSourceInfors;
    }
    /**
     * Replaces any earlier container. parse calls it after the site indexes are set, so
     * sourceCount matches their list size.
     */
    public void initSourceInfors(int episodeTotal, int sourceCount)
    {
        mSourceInfors = new VideoSourceInforContainer (episodeTotal, sourceCount);
    }

    public static long getCurDataTime(){
        Date curDate = new Date();
        return curDate.getTime();
    }
    public long getLastUsedDataTime()
    {
        return mLastUsedDateTime;
    }
    public void setLastUsedDataTime(long time)
    {
        mLastUsedDateTime = time;
    }
	public int getDurations() {
		return mDurations;
	}
	
	public void setDurations(int duration) {
		mDurations = duration;
	}
	
	public int getYear() {
		return mYear;
	}
	
	public void setYear(int year) {
		mYear = year;
	}
	
	public float getScore() {
		return mScore;
	}
	
	public void setScore(float score) {
		mScore = score;
	}

	public int getEpisodeLast() {
		return mEpisodeLast;
	}

	public void setEpisodeLast(int episodeLast) {
		mEpisodeLast = episodeLast;
	}
	
	public int getEpisodeTotal() {
		return mEpisodeTotal;
	}
	
	public void setEpisodeTotal(int episodeTotal) {
		mEpisodeTotal = episodeTotal;
	}
	
	public String getVideoName() {
		return mVideoName;
	}
	
	public void setVideoName(String videoName) {
		mVideoName = videoName;
	}
	public String getHeadline() {
        return mHeadline;
    }

    public void setHeadline(String headline) {
        mHeadline = headline;
    }

	public String getDataType() {
		return mDataType;
	}
	
	public void setDataType(String dataType) {
		mDataType = dataType;
	}

	public String getImageUrl() {
		return mImageUrl;
	}
	
	public void setImageUrl(String imgUrl) {
		mImageUrl = imgUrl;
	}
	
	public String getImageFilePath() {
		return mImageFilePath;
	}

	public void setImageFilePath(String filePath) {
		mImageFilePath = filePath;
	}
	
	public String getWideImageUrl() {
	    return mWideImageUrl;
	}

	public void setWideImageUrl(String imgUrl) {
	    mWideImageUrl = imgUrl;
	}
	
	public String getWideImageFilePath() {
	    return mWideImageFilePath;
	}

	public void setWideImageFilePath(String filePath) {
	    mWideImageFilePath = filePath;
	}
	
	public String getDescrip() {
		return mDescription;
	}
	
	public void setDescrip(String descrip) {
		mDescription = descrip;
	}

	public List<String> getActors() {
		return mActors;
	}
	
	/**
	 * A null or empty array leaves the current list untouched. Otherwise an existing list is
	 * cleared and reused, so a reference obtained earlier from getActors sees the new contents.
	 */
	public void setActors(String[] actors) {
		if (actors != null && actors.length > 0) {
			if (mActors != null) {
				mActors.clear();
			} else {
				mActors = new ArrayList<String> (actors.length);
			}
			for (String actor : actors) {
				mActors.add(actor);
			}
		}
	}

	public List<String> getDirector() {
		return mDirectors;
	}
	
	/**
	 * Same replace-or-keep rule as setActors: null or empty input keeps the current list, and an
	 * existing list is cleared and refilled in place.
	 */
	public void setDirector(String[] directors) {
		if (directors != null && directors.length > 0) {
			if (mDirectors != null) {
				mDirectors.clear();
			} else {
				mDirectors = new ArrayList<String> (directors.length);
			}
			for (String director : directors) {
				mDirectors.add(director);
			}
		}
	}

	public List<Long> getRegions() {
		return mRegionIndexs;
	}
	
	/**
	 * Parses each piece as a long. A NumberFormatException leaves the list cleared and holding
	 * only the pieces parsed before the bad one.
	 */
	public void setRegions(String[] regions) throws NumberFormatException {
		if (regions != null && regions.length > 0) {
			if (mRegionIndexs != null) {
				mRegionIndexs.clear();
			} else {
				mRegionIndexs = new ArrayList<Long> (regions.length);
			}
			for (String val : regions) {
				mRegionIndexs.add(Long.parseLong(val));
			}
		}
	}

	/**
	 * Copies under the lock so callers can iterate while another thread replaces the list. Returns
	 * null if the list was never filled, and each call allocates a new list.
	 */
	public List<Long> getSiteIndexs() {
	    List<Long> siteIndexs=null;
	    if(mSiteIndexs!=null){
	        siteIndexs=new ArrayList<Long>(); 
	        synchronized(mSiteIndexsLock){
	            siteIndexs.addAll(mSiteIndexs);
	        }
	    }
		return siteIndexs;
	}

	/* return the site index list containing the specified episode
	@param episodePos  episode position
	*/
	public List<Long> getSiteIndexs(int episodePos){
		    // Passes a fresh copy of the site indexes to the container, so mSourceInfors must
		    // already exist, as it does after parse.
		    return mSourceInfors.getVideoSiteIndexsByEpisode(episodePos, getSiteIndexs());
	}
	
	/**
	 * Ignores null or empty input. Parsing happens under the lock after the clear, so a bad entry
	 * throws and leaves only the entries before it; parse catches that exception and discards the
	 * whole object.
	 */
	public void setSiteIndexs(List<String> siteIndexs)  throws NumberFormatException {
		if (siteIndexs != null && !siteIndexs.isEmpty()) {
		    synchronized(mSiteIndexsLock){
    			if (mSiteIndexs != null) {
    				mSiteIndexs.clear();
    			} else {
    				mSiteIndexs = new ArrayList<Long> (siteIndexs.size());
    			}
    			for (String index : siteIndexs) {
    			    mSiteIndexs.add(Long.parseLong(index));
    			}
		    }
		}
	}
	
	/**
	 * Takes already-numeric indexes and replaces the list under the same lock; null or empty input
	 * keeps the current list.
	 */
	public void updateSiteIndexs(Collection<Long> siteIndexs)  throws NumberFormatException {
	    if (siteIndexs != null && siteIndexs.size() > 0) {
	        synchronized(mSiteIndexsLock){
	            if (mSiteIndexs != null) {
	                mSiteIndexs.clear();
	            } else {
	                mSiteIndexs = new ArrayList<Long> (siteIndexs.size());
	            }
	            mSiteIndexs.addAll(siteIndexs);
	        }	        
	    }

	}
	
	public List<Long> getStyleIndexs() {
		return mStyleIndexs;
	}
	
	/**
	 * Same rule as setRegions: a bad number throws after the clear, leaving only the styles parsed
	 * before it.
	 */
	public void setStyleIndexs(String[] styles) throws NumberFormatException {
		if (styles != null && styles.length > 0) {
			if (mStyleIndexs != null) {
				mStyleIndexs.clear();
			} else {
				mStyleIndexs = new ArrayList<Long> (styles.length);
			}
			for (String val : styles) {
				mStyleIndexs.add(Long.parseLong(val));
			}
		}
	}
	
	public List<String> getRelatedVideos() {
		return mRelatedVideos;
	}
	
	/**
	 * Appends rather than replaces, so repeated calls accumulate duplicates; videos must not be
	 * null because size() is called on it.
	 */
	public void setRelatedVideos(Collection<String> videos) {
		if (videos.size() > 0) {
			mRelatedVideos.addAll(videos);
		}
	}

	/**
	 * Checks the local file only. A null or empty path counts as missing without touching the file
	 * system.
	 */
	public boolean isImageFileExist() {
		if (StringUtils.IsEmpty(mImageFilePath)) {
			return false;
		}
		File imageFile = new File(mImageFilePath);
		return imageFile.exists();
	}


	/**
	 * Required keys are read with get calls, which throw JSONException when a key is absent; only
	 * actor, timePublish, status and trailer are optional. Returns null for a null object and for
	 * a site string that splits to nothing. It also returns null when a NullPointerException or
	 * NumberFormatException is raised while filling lists, so callers must handle null as well as
	 * the exception.
	 */
	public static VideoInfor parse(JSONObject json) throws JSONException {
		VideoInfor infor = null;
		if (json == null) {
			return null;
		}
		String videoId = json.getString("videoId");
		String videoName = json.getString("videoName");
		String dataType =  json.getString("dataType");
		String url = json.getString("urlImage");
		String descrip = json.getString("description");
		String bannerUrl = json.getString("urlBanner");
		int duration = json.getInt("duration");
		int episodeLast = json.getInt("episodeLatest");
		int episodeTotal = json.getInt("episodeCount");
		// The number is read as a double and narrowed, so a score such as 8.7 is stored as the
		// nearest float.
		float score = (float) json.getDouble("score");
		int year = json.getInt("year");
		String actor=null;
		if(json.has("actor")){
		    actor = json.getString("actor");
		}
		String director = json.getString("director");
		String region = json.getString("regionIndexs");
		String siteIndex = json.getString("siteIndexs");
		String styleIndex = json.getString("styleIndexs");

		infor = new VideoInfor();
		infor.setVideoId(videoId);
		infor.setVideoName(videoName);
		infor.setDataType(dataType);
		infor.setImageUrl(url);
		infor.setDescrip(descrip);
		infor.setEpisodeLast(episodeLast);
		infor.setEpisodeTotal(episodeTotal);
		infor.setScore(score);
		infor.setDurations(duration);
		infor.setYear(year);
		infor.setWideImageUrl(bannerUrl);
		// The wide image flag follows the banner URL: a non-empty value sets it, and an empty one
		// leaves it false.
		if (!StringUtils.IsEmpty(bannerUrl)) {
		    infor.setHasWideImageFlag(true);
		}
		try{
    		if (!StringUtils.IsEmpty(actor)) {
    			infor.setActors(actor.split(";"));
    		}
    		
    		if (!StringUtils.IsEmpty(director)) {
    			infor.setDirector(director.split(";"));
    		}
    		if (!StringUtils.IsEmpty(styleIndex)) {
    			infor.setStyleIndexs(styleIndex.split(";"));
    		}
    		if (!StringUtils.IsEmpty(siteIndex)) {
    		    List<String> validSiteIndex=filterInvalidSite(siteIndex);
    		    // An empty result drops the whole video, logged with its name and raw site string.
    		    if(validSiteIndex.isEmpty()) {
    		        Log.w(LOG_TAG, "filter video :"+videoName+" by site ="+siteIndex);
                    return null;
    		    }
                infor.setSiteIndexs(validSiteIndex);
            }
    		if(!StringUtils.IsEmpty(region)){
                infor.setRegions(region.split(";"));
    		}
    		// The site count is 0 when no site string was given, so the container is still
    		// created. The episode count passed is episodeLatest, not episodeCount.
    		if (infor.getSiteIndexs() != null) {
    		    infor.initSourceInfors(episodeLast, infor.getSiteIndexs().size());
    		} else {
    		    infor.initSourceInfors(episodeLast, 0);
    		}
            if (json.has("timePublish")) {
                infor.setPublishTime(json.getString("timePublish"));
            }
            //main video flag, by "status": 0 means main video
            if(json.has("status")){
                infor.setMainVideoFlag(json.getInt("status") == 0);
            }else{
                infor.setMainVideoFlag(true);//default to main video when no "status"
            }
            //trailer episode url, by "trailer"
            if(json.has("trailer")){
                infor.setTrailerUrl(json.getString("trailer"));
                infor.setTrailerFlag(true);
            }else{
                infor.setTrailerFlag(false);
            }
        }catch(NullPointerException e){
            Log.w(LOG_TAG, e.toString());
            return null;
        }catch ( NumberFormatException nfe) {
            Log.w(LOG_TAG, nfe.toString());
            return null;
        }
        
		return infor;
	}
	public boolean hasTrailer(){
	    return mHasTrailer;
	}
	public void setTrailerFlag(boolean hasTrailer){
        mHasTrailer=hasTrailer;
    } 
    public boolean hasMainVideo(){
        return mHasMainVideo;
    }
    public void setMainVideoFlag(boolean mainVideo){
        mHasMainVideo=mainVideo;
    } 
    public String getTrailerUrl(){
        return mTrailerUrl;
    }
   	public void setTrailerUrl( String url){
   	    mTrailerUrl=url;
   	}
    public String getPublishTime() {
        return mPublishTime;
    }
    
    /**
     * Expects exactly three '-' separated numbers in year, month, day order. A month field of 2
     * reaches the calendar as 1, since GregorianCalendar counts months from 0. A null time, a
     * different part count or a non-numeric part gives null. The calendar is lenient by default,
     * so a day of 32 rolls into the next month rather than failing.
     */
    public GregorianCalendar getPublishDate() {
        if (mPublishTime == null) return null;
        String[] datas = mPublishTime.split("-");
        if (datas.length != 3)  return null;
        GregorianCalendar calendar;
        try{
            calendar = new GregorianCalendar(Integer.parseInt(datas[0]), Integer.parseInt(datas[1]) - 1, Integer.parseInt(datas[2]));
        }catch (NumberFormatException e) {
            android.util.Log.d(LOG_TAG,  "getPublishDate failed by " + e.toString());
            return null;
        }
        return calendar;
    }
    
    public void setPublishTime( String time) {
        mPublishTime = time;
    }
    
    /**
     * Sort type codes read by VideoSorter.compare.
     */
    public static final int VIDEO_SORT_TYPE_DATE = 1;
    public static final int VIDEO_SORT_TYPE_HOT = 2;
    public static final int VIDEO_SORT_TYPE_SCORE = 3;
    
    /**
     * Inner, non-static class, so each instance needs an enclosing VideoInfor, as in info.new
     * VideoSorter(); the sort type starts as date.
     */
    public class VideoSorter implements Comparator<VideoInfor> {
        private int mSortType = VIDEO_SORT_TYPE_DATE;

        
        @Override
        public int compare(VideoInfor lhs, VideoInfor rhs) {
            int result = 0;
            // Any sort type other than the three codes leaves result at 0, treating the pair as
            // equal.
            switch (mSortType) {
            case VIDEO_SORT_TYPE_DATE:
                result = compareByDate(lhs, rhs);
                break;
            case VIDEO_SORT_TYPE_HOT:
                result = compareByHot(lhs, rhs);
                break;
            case VIDEO_SORT_TYPE_SCORE:
                result = compareByScore(lhs, rhs);
                break;
            default:
                break;
            }
            return result;
        }
        
        private int compareByDate(VideoInfor lvideo, VideoInfor rvideo) {
            return 0;
        }
        
        private int compareByScore(VideoInfor lvideo, VideoInfor rvideo) {
            return 0;
        }
        
        private int compareByHot(VideoInfor lvideo, VideoInfor rvideo) {
            return 0;
        }
        
    }
}
