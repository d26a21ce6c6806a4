/*
 * Keeps the app's desktop columns and video entries in memory, backed by a MultiScreenDBHelper
 * database, and owns the managers for search history, played history, channel videos, live
 * channels and played positions. On first run, initDesktopColumnForFirstRun writes default columns
 * and entries built from string resources, and each online entry gets hard-coded filter strings.
 * Later, asyncLoadDbData reads everything back on a background thread, sets mIsAlive and notifies
 * registered listeners; most query and update methods return early or a neutral value until that
 * flag is true. Once a ProtocolMgr is set, checkDeskTopEntryNewerCover asks the server for current
 * cover URLs, downloads changed covers, stores the new paths and queues the entry ids for
 * getUpdatedCoverEntry.
 */
package com.rennevik.client.ui_v2;

import android.os.AsyncTask;
import android.util.Log;

import com.rennevik.client.R;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.LiveChannleData2;
import com.rennevik.client.app.MyChannelVideoMgr;
import com.rennevik.client.app.PlayedHistoryMgr;
import com.rennevik.client.app.ProtocolMgr;
import com.rennevik.client.app.SearchHistoryMgr;
import com.rennevik.client.app.VideoPlayedPositionRecordedMgr;
import com.rennevik.client.data.OnlineVideoFilter;
import com.rennevik.client.data.OnlineVideoFilter.FilterType;
import com.rennevik.client.data.VideoColumn;
import com.rennevik.client.data.VideoEntry;
import com.rennevik.client.data.VideoEntry.VEType;
import com.rennevik.client.data.VideoEntryLocal;
import com.rennevik.client.data.VideoEntryOnline;
import com.rennevik.client.data.VideoEntryOnlineSinger;
import com.rennevik.client.protocol.AbstrProtoReqMsg;
import com.rennevik.client.protocol.MsgCheckDesktopEntryCoverReq;
import com.rennevik.client.protocol.MsgDownloadFileReq;
import com.rennevik.client.protocol.MsgDownloadFileResp;
import com.rennevik.client.protocol.MsgListener;
import com.rennevik.client.protocol.MsgOnlineEntryListResp;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * mAllEntries and mDesktopColumns are plain ArrayLists that loadDBData replaces on a background
 * thread and that network callbacks read. Only the cover-update queue and the listener list use
 * concurrent collections.
 */
public class DataCenter
{
    private static final String LOG_TAG = "DataCenter";
    
    private ClientApp2 mApp;
    /**
     * Base id for game entries built in initVideoEntrysByColumnPos: the entry at array index 2
     * gets id 20002. This keeps them apart from the small sequential ids given to movie, music, TV
     * and "more" entries.
     */
    public static final int GAME_ENTRY_ID = 20000;
    
    /**
     * Created and initialised in the constructor, given the protocol manager in setProtocolMgr,
     * and torn down with unInit in clearData.
     */
    private FrameData2 mFrameData;
    
    /**
     * Shared with the live-channel, played-history, channel-video and played-position managers,
     * which all receive it at construction. clearData closes it and sets it to null.
     */
    private MultiScreenDBHelper mDBHelper;
    /**
     * Replaced as a whole by initDesktopColumnForFirstRun and loadDBData. getDesktopColumn returns
     * this same list object, so callers see and can change the live contents.
     */
    private List<VideoColumn> mDesktopColumns = new ArrayList<VideoColumn>();
    /**
     * Every entry known in memory. Lookups match either getId (the id sent to the server) or mDBId
     * (the database row id), depending on the method.
     */
    private List<VideoEntry> mAllEntries = new ArrayList<VideoEntry>();
    
    private SearchHistoryMgr mSearchKeyMgr = null;
    private PlayedHistoryMgr mPlayedHistoryMgr = null;
    private MyChannelVideoMgr mMyChannelVideoMgr= null;
    private LiveChannleData2 mLiveChannelData;
    
    private Map<Integer, String> mAllEntryCoverInfor = new HashMap<Integer, String>();
    /**
     * Filled from download callbacks and drained by getUpdatedCoverEntry. A ConcurrentLinkedQueue
     * lets the producer and the consumer run on different threads.
     */
    private Queue<Integer> mUpdatedCoverEntryIds = new ConcurrentLinkedQueue<Integer>();//update cover url.
    
    /**
     * Created in the constructor, loads its data at the end of loadDBData, and is uninitialised in
     * clearData.
     */
    private VideoPlayedPositionRecordedMgr mVideoPlayedPositionRecordedMgr = null;
    
    /**
     * Callbacks for DataCenter load events. onLoadedAllDataFromDb fires from
     * AsyncTask.onPostExecute, so it runs on the main thread after mIsAlive has been set.
     */
    public static interface OnDataCenterLoadListener 
    {
        void onLoadedAllDataFromDb();
        void onFirstRunInitOver();
    }
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so a listener may register or unregister
     * during a callback without a ConcurrentModificationException.
     */
    private List<OnDataCenterLoadListener> mOnDataCenterLoadListeners = 
                        new CopyOnWriteArrayList<OnDataCenterLoadListener>();

    /**
     * Stays null until setProtocolMgr is called, and clearData resets it to null.
     * checkDeskTopEntryNewerCover does nothing while it is null.
     */
    private ProtocolMgr mProtocolMgr;
    
    /**
     * Becomes true only in onPostExecute of asyncLoadDbData and false again in clearData. Most
     * accessors check it and return null, false, 0 or an empty list while it is false.
     */
    private boolean mIsAlive = false;//used for safe check
    
    
    
    /**
     * Builds the database helper first because four of the managers take it in their init or
     * constructor. No data is loaded here; that waits for asyncLoadDbData.
     */
    public DataCenter(ClientApp2 app)
    {
       mApp = app;
       mDBHelper = new MultiScreenDBHelper(mApp);
       mFrameData = new FrameData2();
       mFrameData.init();
       
       mLiveChannelData = new LiveChannleData2();
       mLiveChannelData.init(mApp, mDBHelper);
       
       mSearchKeyMgr = new SearchHistoryMgr();
       mSearchKeyMgr.init();
       mPlayedHistoryMgr = new PlayedHistoryMgr();
       mPlayedHistoryMgr.init(mDBHelper);
       mMyChannelVideoMgr = new MyChannelVideoMgr();
       mMyChannelVideoMgr.init(mDBHelper);
       mVideoPlayedPositionRecordedMgr = new VideoPlayedPositionRecordedMgr(mDBHelper);
       mVideoPlayedPositionRecordedMgr.init();
    }
    
    /**
     * A null listener is ignored. The same listener added twice is stored twice and will be called
     * twice.
     */
    public void registerListener(OnDataCenterLoadListener l)
    {
        if (l != null)
        {
            mOnDataCenterLoadListeners.add(l);
            Log.i(LOG_TAG, "there are : " + mOnDataCenterLoadListeners.size() + " listener.");
        }
    }
    
    /**
     * Finds the first slot holding this exact reference (==) and removes it by index. Example:
     * with three listeners and l at index 1, the loop breaks at 1 and remove(1) runs. If l is
     * absent, the index reaches 3, equal to the count, so nothing is removed.
     */
    public void unRegisterListener(OnDataCenterLoadListener l)
    {
        int listenerCount = mOnDataCenterLoadListeners.size();
        int reqRemoveListenerIndex = 0;
        for (OnDataCenterLoadListener srcListener : mOnDataCenterLoadListeners)
        {
            if (srcListener == l)
            {
                break;
            }
            ++reqRemoveListenerIndex;
        }
        
        // An index equal to listenerCount means the loop ran to the end without a match.
        if (reqRemoveListenerIndex < listenerCount)
        {
            mOnDataCenterLoadListeners.remove(reqRemoveListenerIndex);
        }
        
        Log.i(LOG_TAG, "there are : " + mOnDataCenterLoadListeners.size() + " listener.");
    }
    
    /**
     * Tells each registered listener that first-run initialisation is over; null slots are
     * skipped.
     */
    private void onFirstRunInitOver()
    {
        for (OnDataCenterLoadListener l : mOnDataCenterLoadListeners)
        {
            if (l != null)
            {
                l.onFirstRunInitOver();
            }
        }
    }
    
    /**
     * Called from onPostExecute after mIsAlive has been updated, so listeners can query data at
     * once.
     */
    private void onLoadedAllDataFromDb()
    {
        for (OnDataCenterLoadListener l : mOnDataCenterLoadListeners)
        {
            if (l != null)
            {
                l.onLoadedAllDataFromDb();
            }
        }
    }
    
    /**
     * Reports the same flag that guards the accessors, so true means mDesktopColumns and
     * mAllEntries were non-null when loading finished.
     */
    public boolean isDataReady()
    {
        return mIsAlive;
    }
    
    public LiveChannleData2 getLiveChannelData()
    {
        return mLiveChannelData;
    }
   
    public FrameData2 getFrameData()
    {
        return mFrameData;
    }
    
    /**
     * Passes the same manager to the frame data and the live-channel data, so all three send
     * messages through one ProtocolMgr.
     */
    public void setProtocolMgr(ProtocolMgr protocolMgr)
    {
        mProtocolMgr = protocolMgr;
        mFrameData.setProtocolMgr(mProtocolMgr); 
         mLiveChannelData.setProtocolMgr(mProtocolMgr);
    }
    
    public List<VideoColumn> getDesktopColumn()
    {
        return mDesktopColumns;
    }
    
    public SearchHistoryMgr getSearchKeyHistoryMgr()
    {
        return mSearchKeyMgr;
    }
    
    public PlayedHistoryMgr getPlayedHistoryMgr()
    {
        return mPlayedHistoryMgr;
    }
    
    public MyChannelVideoMgr getMyChannelVideoMgr()
    {
        return mMyChannelVideoMgr;
    }
    
    public VideoPlayedPositionRecordedMgr getVideoPlayedPositionRecordedMgr()
    {
        return mVideoPlayedPositionRecordedMgr;
    }
    
    /**
     * Closes and releases the database, uninitialises every manager that has an uninit method, and
     * empties the column list, cover map and update queue. mIsAlive is cleared last, so guarded
     * methods return early from then on.
     */
    public void clearData()
    {
        mDBHelper.close();
        mDBHelper = null;//danger !!
        mProtocolMgr = null;
        mDesktopColumns.clear();
        
        mFrameData.unInit();
        
        mLiveChannelData.unInit();
        
        mPlayedHistoryMgr.uninit();
        
        mMyChannelVideoMgr.uninit();
        
        if (mAllEntryCoverInfor != null)
        {
          mAllEntryCoverInfor.clear();
        }
        mUpdatedCoverEntryIds.clear();
       
        mVideoPlayedPositionRecordedMgr.uninit();
        
        mIsAlive = false;
    }
    
    /**
     * Returns the next entry id whose cover was refreshed, or null when the queue is empty.
     * Callers can loop until null to drain every pending update.
     */
    public Integer getUpdatedCoverEntry()
    {
        return (mUpdatedCoverEntryIds.size()  > 0) ? mUpdatedCoverEntryIds.poll() : null;
    }
    
    public MultiScreenDBHelper getDBHelper() 
    {
        return mDBHelper;
    }
    
    /**
     * Writes the default layout for a first run. Column names come from R.array.desk_columns; the
     * columns are inserted first so they get database ids, then entries for each column are
     * inserted. Returns true only if both inserts succeed. mAllEntries and mIsAlive are left as
     * they are.
     */
    public boolean initDesktopColumnForFirstRun()
    {
        boolean result = false;
        
        String[] defaultColumn = mApp.getResources().getStringArray(R.array.desk_columns);
        mDesktopColumns = new ArrayList<VideoColumn>();

        VideoColumn column;
        for (int pos = 0; pos < defaultColumn.length; pos++)
        {
            column = new VideoColumn();
            column.mDisplayName = defaultColumn[pos];
            column.mExtendedFlag = true;
            // The first column starts with mExtendedFlag false; every other column starts with it
            // true.
            if (pos == 0)
            {
                column.mExtendedFlag = false;
            }
            mDesktopColumns.add(column);
        }
        
        
        //must insert column data first,because entry column db id depend on column.
        if (mDBHelper.initVideoColumns(mDesktopColumns))
        {
            List<VideoEntry> myAllEntrys = new ArrayList<VideoEntry>();
            List<VideoEntry> myEntrys;
           
            for (VideoColumn curcolumnItem : mDesktopColumns)
            {
                myEntrys = new ArrayList<VideoEntry>();
                // The column's database id is passed as the position, so
                // initVideoEntrysByColumnPos picks which default entries to build from the id that
                // initVideoColumns gave that column.
                initVideoEntrysByColumnPos(myEntrys, curcolumnItem.mDBId);
                myAllEntrys.addAll(myEntrys);
                // addAll has already copied the references into myAllEntrys, so clearing the
                // temporary list does not remove them there.
                myEntrys.clear();
            }
            
            // All entries of all columns go to the database in one call.
            if (mDBHelper.initVideoEntry(myAllEntrys))
            {
                result = true;
            }
            else
            {
                Log.e(LOG_TAG, "Fail to initVideoEntry! ");
            }
        }
        else
        {
            Log.e(LOG_TAG, "Fail to initVideoColumns! ");
        }
        return result;
    }
    
    /**
     * Needs mIsAlive. A null entry changes nothing and still returns true. The entry is added to
     * mAllEntries before the database insert, so a false return from the insert leaves it in
     * memory.
     */
    public boolean addNewEntry(VideoEntry newVideoEntry)
    {
        boolean result = false;
        if (!mIsAlive)
        {
            Log.w(LOG_TAG, "has not alive !");
            AndroidTools.printFunctionCallStack(LOG_TAG, 3);
            return result;
        }

        if (newVideoEntry != null)
        {
            mAllEntries.add(newVideoEntry);
            Log.i("DataCenter", "entry_id: " + newVideoEntry.getId() +
                    "count : " + newVideoEntry.mUserCount + 
                    "column_id: " + newVideoEntry.mDBColumnId + 
                    "type : " + newVideoEntry.getType() + 
                    "onDesktop : " + newVideoEntry.mOnDeskTop + 
                    "hasdisplay : " + newVideoEntry.mHasDisplayName + 
                    "display : " +  newVideoEntry.mDisplayName + 
                    "coverimgpath: " + newVideoEntry.getCoverImagePath());
            // insertTable writes through the helper's writable database; its boolean decides the
            // result.
            if (!newVideoEntry.insertTable(mDBHelper.getWritableDatabase()))
            {
                return result;
            }
        }
        result = true;
        return result;
    }
    
    /**
     * Appends the column to the in-memory list and persists it. This method does not check
     * mIsAlive.
     */
    public void addColumnGame(VideoColumn myColumn)
    {
        if (myColumn != null)
        {
            mDesktopColumns.add(myColumn);
            mDBHelper.addGameColumn(myColumn);
        }
    }
    
    /**
     * Writes only the database row. The in-memory entry's cover path and mAllEntryCoverInfor keep
     * their old values.
     */
    public void doUpdateEntryCoverPath(int entryid, String newpath, String newurl)
    {
        Log.w(LOG_TAG , "entryid:" + entryid +  ", newpath: "  + newpath + ", newurl: " + newurl );
        mDBHelper.updateEntryCoverPath( entryid, newpath,newurl);
    }
    
    /**
     * Returns null when not alive and "" when no entry has the same getId. The loop does not
     * break, so if two entries share the id, the last one's cover path is returned.
     */
    public String getEntryCoverPathInMainV2(VideoEntryOnline videoEntry)
    {
        String coverPath = "";
        if (!mIsAlive)
        {
            Log.w(LOG_TAG, "has not alive !");
            AndroidTools.printFunctionCallStack(LOG_TAG, 3);
            coverPath = null;
            return coverPath;
        }
        
        for (VideoEntry videoentry : mAllEntries)
        {
            if (videoEntry.getId() == videoentry.getId())
            {
                coverPath = videoentry.getCoverImagePath();
            }
        }
        return coverPath;
    }
    
    /**
     * Matches on getId (the server-side id), not on the database row id, and stops at the first
     * match.
     */
    public boolean isAllreadyInAllentries(VideoEntryOnline videoEntry)
    {
        boolean result = false;
        if (!mIsAlive)
        {
            Log.w(LOG_TAG, "has not alive !");
            AndroidTools.printFunctionCallStack(LOG_TAG, 3);
            return result;
        }
        
        for (VideoEntry videoentry : mAllEntries)
        {
            if (videoEntry.getId() == videoentry.getId())
            {
                result = true;
                break;
            }
        }
        return result;
   }
    
    /**
     * Looks up the first entry with this getId, then removes it from the database and from memory.
     * The memory removal runs even if the database removal failed, and the result is true only if
     * both succeed. An unknown id returns false and touches nothing.
     */
    public boolean removeEntry(int entryId)
    {
        boolean result = false;
        
        if (!mIsAlive)
        {
            Log.w(LOG_TAG, "has not alive !");
            AndroidTools.printFunctionCallStack(LOG_TAG, 3);
            return result;
        }
        
        Log.i(LOG_TAG, "removeEntry " + entryId);
        VideoEntry entry = null;
        for (VideoEntry curEntry : mAllEntries)
        {
            if (curEntry.getId() == entryId)
            {
                entry = curEntry;
                Log.i(LOG_TAG, "found entryId: " + entryId);
                break;
            }
        }
        
        if (entry == null)
        {
            return result;
        }
        
        result = true;
        if(mDBHelper.removeEntry(entryId))
        {
            Log.i(LOG_TAG, "remove entry " + entryId + " from db success");
        }
        else
        {
            result = false;
        }
        
        // List.remove(Object) removes the exact object found above.
        if (mAllEntries.remove(entry))
        {
            Log.i(LOG_TAG, "remove entry " + entryId + " from all entrys");
        }
        else
        {
            result =false;
        }
        
        return result;
    }
    
    /**
     * Returns the first entry whose getId equals entryId, or null when none matches or the data is
     * not ready.
     */
    public  VideoEntry getEntryById(int entryId)
    {
        if (!mIsAlive)
        {
            Log.w(LOG_TAG, "has not alive !");
            AndroidTools.printFunctionCallStack(LOG_TAG, 3);
            return null;
        }
        
        for (VideoEntry curEntry : mAllEntries)
        {
            if (curEntry.getId() == entryId)
            {
                return curEntry;
            }
        }
        
        return null;
    }
    
    /**
     * Returns 0 both when the data is not ready and when it is ready but empty.
     */
    public int getAllEntryCount()
    {
        if (!mIsAlive)
        {
            Log.w(LOG_TAG, "has not alive !");
            AndroidTools.printFunctionCallStack(LOG_TAG, 3);
            return 0;
        }
        return mAllEntries.size();
    }
    
    /**
     * Adds one CONDITIONAL filter for each of three recognised display names; any other name
     * leaves the entry without filters. Only the first branch also sets a display name, "base".
     */
    private void initMoreEntryFilter(VideoEntryOnline entry, String entryName)
    {
        if (entry != null&& entryName != null)
        {
            if (entryName.equals("纪实"))
            {
                OnlineVideoFilter documentary = new OnlineVideoFilter(
                        FilterType.CONDITIONAL);
                documentary.mDataType = "documentary";
                String yearmark = "base";
                documentary.setDisplayName(yearmark);
                // Builds "key=value" text; for this branch the result is "data_type=documentary".
                StringBuffer strfilter = new StringBuffer();
                strfilter.append("data_type").append("=")
                        .append(documentary.mDataType);
                documentary.setFilterStr(strfilter.toString());
                
                entry.addFilter(documentary);
            }
            else if (entryName.equals("综艺"))
            {
                OnlineVideoFilter variety = new OnlineVideoFilter(
                        FilterType.CONDITIONAL);
                variety.mDataType = "variety";
                StringBuffer strfilter = new StringBuffer();
                strfilter.append("data_type").append("=")
                        .append(variety.mDataType);
                variety.setFilterStr(strfilter.toString());
                entry.addFilter(variety);
            }
            
            else if (entryName.equals("动漫"))
            {
                OnlineVideoFilter comic = new OnlineVideoFilter(
                        FilterType.CONDITIONAL);
                comic.mDataType = "comic";
                StringBuffer strfilter = new StringBuffer();
                strfilter.append("data_type").append("=")
                        .append(comic.mDataType);
                comic.setFilterStr(strfilter.toString());
                entry.addFilter(comic);
            }
         }                     
    }
    
    /**
     * Adds one filter for each recognised display name. The named stations get a ONE-type filter
     * whose filter string is just a decimal number; the "全部" name gets an ALL-type filter on
     * data_type=livetv. Unmatched names add nothing.
     */
    private void initLiveTVEntryFilter(VideoEntryOnline entry, String entryName)
   {
       if (entry != null&& entryName != null)
       {
           if (entryName.equals("广东卫视"))
           {
               OnlineVideoFilter TVStationFilter = new OnlineVideoFilter(
                       FilterType.ONE);
               TVStationFilter.mDataType = "livetv";
               // Integer.toString gives the text "105", with no key or separator, unlike the
               // CONDITIONAL strings.
               TVStationFilter.setFilterStr(Integer.toString(105));
               entry.addFilter(TVStationFilter);
           }
           else if (entryName.equals("湖南卫视"))
           {
               OnlineVideoFilter variety = new OnlineVideoFilter(
                       FilterType.ONE);
               variety.mDataType = "livetv";
               variety.setFilterStr(Integer.toString(71));
               entry.addFilter(variety);
           }
           
           else if (entryName.equals("浙江卫视"))
           {
               OnlineVideoFilter comic = new OnlineVideoFilter(
                       FilterType.ONE);
               comic.mDataType = "livetv";
               comic.setFilterStr(Integer.toString(164));
               entry.addFilter(comic);
           }
           else if (entryName.equals("CCTV-6"))
           {
               OnlineVideoFilter comic = new OnlineVideoFilter(
                       FilterType.ONE);
               comic.mDataType = "livetv";
               comic.setFilterStr(Integer.toString(317));
               entry.addFilter(comic);
           }
           else if (entryName.equals("CCTV-13"))
           {
               OnlineVideoFilter comic = new OnlineVideoFilter(
                       FilterType.ONE);
               comic.mDataType = "livetv";
               comic.setFilterStr(Integer.toString(325));
               entry.addFilter(comic);
           }
           else if (entryName.equals("全部"))
           {
               OnlineVideoFilter documentary = new OnlineVideoFilter(
                       FilterType.ALL);
               documentary.mDataType = "livetv";
               StringBuffer strfilter = new StringBuffer();
               strfilter.append("data_type").append("=")
                       .append(documentary.mDataType);
               documentary.setFilterStr(strfilter.toString());
               
               entry.addFilter(documentary);
           }
        }                     
   }
    
    /**
     * Builds one CONDITIONAL filter on data_type=tv for each recognised name, with pairs separated
     * by ";". The "全部" name gets an ALL filter instead; unmatched names add nothing.
     */
    private void initTVEntryFilter(VideoEntryOnline entry, String entryName)
    {
    	if (entry != null&& entryName != null)
        {
    		if (entryName.equals("追剧"))
            {
                OnlineVideoFilter zhuiju = new OnlineVideoFilter(
                        FilterType.CONDITIONAL);
                zhuiju.mDataType = "tv";
                StringBuffer strfilter = new StringBuffer();
                // The full string built here is "data_type=tv;order_by=rank_new;topic_id=1"; the
                // last pair has no trailing ";".
                strfilter.append("data_type").append("=")
                        .append(zhuiju.mDataType).append(";");
                strfilter.append("order_by").append("=")
                        .append("rank_new").append(";");
                strfilter.append("topic_id").append("=")
                        .append(1);
                zhuiju.setFilterStr(strfilter.toString());
                
                
                entry.addFilter(zhuiju);
            }
            
    		else if (entryName.equals("大陆热播"))
            {
                OnlineVideoFilter dalu = new OnlineVideoFilter(
                        FilterType.CONDITIONAL);
                dalu.mDataType = "tv";
                StringBuffer strfilter = new StringBuffer();
                strfilter.append("data_type").append("=")
                        .append(dalu.mDataType).append(";");
                strfilter.append("region_index").append("=")
                		.append(1).append(";");
                strfilter.append("order_by").append("=")
                        .append("rank_hot");
                dalu.setFilterStr(strfilter.toString());
                entry.addFilter(dalu);
            }
            
            else if (entryName.equals("美剧热播"))
            {
                OnlineVideoFilter meiju = new OnlineVideoFilter(
                        FilterType.CONDITIONAL);
                meiju.mDataType = "tv";
                StringBuffer strfilter = new StringBuffer();
                strfilter.append("data_type").append("=")
                        .append(meiju.mDataType).append(";");
                strfilter.append("region_index").append("=")
                		.append(6).append(";");
                strfilter.append("order_by").append("=")
		                .append("rank_hot");
                meiju.setFilterStr(strfilter.toString());
                entry.addFilter(meiju);
            }
            
    		else if (entryName.equals("港台剧"))
            {
                OnlineVideoFilter hongkong = new OnlineVideoFilter(
                        FilterType.CONDITIONAL);
                hongkong.mDataType = "tv";
                StringBuffer strfilter = new StringBuffer();
                strfilter.append("data_type").append("=")
                        .append(hongkong.mDataType).append(";");
                strfilter.append("region_index").append("=")
                		.append(5).append(";");
                // The same key appears twice, giving
                // "data_type=tv;region_index=5;region_index=8;order_by=rank_new"; how repeated
                // keys are read is up to the consumer of the filter string.
                strfilter.append("region_index").append("=")
		                .append(8).append(";");
                strfilter.append("order_by").append("=")
		                .append("rank_new");
                hongkong.setFilterStr(strfilter.toString());
                entry.addFilter(hongkong);
            }
            
    		else if (entryName.equals("韩剧"))
            {
                OnlineVideoFilter hanju = new OnlineVideoFilter(
                        FilterType.CONDITIONAL);
                hanju.mDataType = "tv";
                StringBuffer strfilter = new StringBuffer();
                strfilter.append("data_type").append("=")
                        .append(hanju.mDataType).append(";");
                strfilter.append("region_index").append("=")
                		.append(4).append(";");
                strfilter.append("order_by").append("=")
		                .append("rank_new");
                hanju.setFilterStr(strfilter.toString());
                entry.addFilter(hanju);
            }
            
    		else if (entryName.equals("全部"))
            {
                OnlineVideoFilter alldata = new OnlineVideoFilter(
                        FilterType.ALL);
                alldata.mDataType = "tv";
                StringBuffer strfilter = new StringBuffer();
                strfilter.append("data_type").append("=")
                        .append(alldata.mDataType);
                alldata.setFilterStr(strfilter.toString());
                entry.addFilter(alldata);                
            }
        }
    }
    
    /**
     * Gives movie-category entries their filter lists. Two names get one filter per year mark, one
     * gets one per month mark, two get fixed topic or style lists of micromovie filters, and "全部"
     * gets a single ALL filter.
     */
    private void initMoveEntryFilter(VideoEntryOnline entry, String entryName)
    {
        if (entry != null&& entryName != null)
        {
             if (entryName.equals("好莱坞"))
            {
                            // i runs 0, -1, -2, -3, -4, -5, giving six filters. Each one's display
                            // name and year value both come from getYearMarkStr(i), and results
                            // are ordered by time_storage.
                            for (int i = 0; i > -6; i--)
                            {
                                OnlineVideoFilter usyearfilter = new OnlineVideoFilter(
                                        FilterType.CONDITIONAL);
                                usyearfilter.mDataType = "movie";
                                String yearmark = OnlineVideoFilter
                                        .getYearMarkStr(i);
                                usyearfilter.setDisplayName(yearmark);
                                StringBuffer strfilter = new StringBuffer();
                                strfilter.append("data_type").append("=")
                                        .append(usyearfilter.mDataType).append(";");
                                strfilter.append("region_index").append("=")
                                         .append(6).append(";");
                                strfilter.append("year").append("=")
                                        .append(yearmark).append(";");
                                strfilter.append("order_by").append("=")
                                        .append("time_storage");
                                usyearfilter.setFilterStr(strfilter.toString());
                                entry.addFilter(usyearfilter);
                            }    
            }
             
             else if (entryName.equals("国产大片"))
             {
                              
                             for (int i = 0; i > -6; i--)
                             {
                                 OnlineVideoFilter ciyfilter = new OnlineVideoFilter(
                                         FilterType.CONDITIONAL);
                                 ciyfilter.mDataType = "movie";
                                 String yearmark = OnlineVideoFilter
                                         .getYearMarkStr(i);
                                 ciyfilter.setDisplayName(yearmark);
                                 StringBuffer strfilter = new StringBuffer();
                                 strfilter.append("data_type").append("=")
                                         .append(ciyfilter.mDataType).append(";");
                                 strfilter.append("region_index").append("=")
                                          .append(1).append(";");
                                 strfilter.append("year").append("=")
                                         .append(yearmark).append(";");
                                 strfilter.append("order_by").append("=")
                                         .append("time_storage");
                                 ciyfilter.setFilterStr(strfilter.toString());
                                 entry.addFilter(ciyfilter);
                             }    
             }
            
            else if (entryName.equals("院线同步"))
            {
                            // The year mark is computed once with offset 0, so every month filter
                            // below shares the same year value.
                            String yearmark = OnlineVideoFilter.getYearMarkStr(0);
                            // i runs 1, 0, -1, -2, -3, -4, giving six filters. Each uses
                            // getMonthMarkStr(i) as both its display name and its month value,
                            // plus on_theatre=true.
                            for (int i = 1; i > -5; i--)
                            {
                                OnlineVideoFilter tyself = new OnlineVideoFilter(
                                        FilterType.CONDITIONAL);
                                tyself.mDataType = "movie";
                             
                                String monthmark = OnlineVideoFilter
                                        .getMonthMarkStr(i);
                                tyself.setDisplayName(monthmark);
                                StringBuffer strfilter = new StringBuffer();
                                strfilter.append("data_type").append("=")
                                        .append(tyself.mDataType).append(";");
                                strfilter.append("year").append("=")
                                        .append(yearmark).append(";");
                                strfilter.append("month").append("=")
                                         .append(monthmark).append(";");
                                strfilter.append("on_theatre").append("=")
                                         .append("true");
                                tyself.setFilterStr(strfilter.toString());
                                entry.addFilter(tyself);
                            }   
            }
            
            else if (entryName.equals("TOP排行榜"))
            {
            	// pm_ids and pmlabels are parallel arrays: filter i shows pmlabels[i] and carries
            	// topic_id=pm_ids[i]. Example: i=1 gives "data_type=micromovie;topic_id=1001".
            	int[] pm_ids = {2, 1001, 1002, 1003};
            	String[] pmlabels = {"本周TOP", "华语TOP", "时光网", "IMDB"};
            	for (int i = 0; i < pm_ids.length; i++)
            	{
            		OnlineVideoFilter pm = new OnlineVideoFilter(
                            FilterType.CONDITIONAL);
            		pm.mDataType = "micromovie";
            		pm.setDisplayName(pmlabels[i]);
            		StringBuffer strfilter = new StringBuffer();
                    strfilter.append("data_type").append("=")
                    	.append(pm.mDataType).append(";");
                    strfilter.append("topic_id").append("=")
                    	.append(pm_ids[i]);
                    pm.setFilterStr(strfilter.toString());
                    entry.addFilter(pm);
            	}
        	}
            
            else if (entryName.equals("微电影"))
            {
            	// Parallel arrays again, six style ids with six labels; filter i carries
            	// style_index=pm_ids1[i] under data_type micromovie.
            	int[] pm_ids1 = {2, 43, 4, 31, 18, 16};
            	String[] pmlabels1 = {"爱情", "温情", "喜剧", "青春", "励志", "记录"};
            	for (int i = 0; i < pm_ids1.length; i++)
            	{
            		OnlineVideoFilter pm = new OnlineVideoFilter(
                            FilterType.CONDITIONAL);
            		pm.mDataType = "micromovie";
            		pm.setDisplayName(pmlabels1[i]);
            		StringBuffer strfilter = new StringBuffer();
                    strfilter.append("data_type").append("=")
                    	.append(pm.mDataType).append(";");
                    strfilter.append("style_index").append("=")
                    	.append(pm_ids1[i]);
                    pm.setFilterStr(strfilter.toString());
                    entry.addFilter(pm);
            	}
        	}
                       
            else if (entryName.equals("全部"))
            {
                // A single ALL filter named "base" that covers every movie.
                OnlineVideoFilter alldata = new OnlineVideoFilter(
                        FilterType.ALL);
                alldata.mDataType = "movie";
                alldata.setDisplayName("base");
                StringBuffer strfilter = new StringBuffer();
                strfilter.append("data_type").append("=")
                        .append(alldata.mDataType);
                alldata.setFilterStr(strfilter.toString());
                entry.addFilter(alldata);               
            }
        }
    }
    
    /**
     * Gives music-category entries their filter lists. The singer name gets six region/gender
     * filters labelled from a string resource; the three region names each get a "newest" and a
     * "ranking" filter plus four style filters; the style name gets six style filters; and "全部"
     * gets an ALL filter.
     */
    private void initMVEntryFilter(VideoEntryOnline entry, String entryName)
    {
        if (entry != null&& entryName != null)
        {
             if (entryName.equals("歌手"))
            {
                // The six filters below read labels[0] to labels[5], so
                // R.array.mv_singer_subcolumn_names must hold at least six strings or an
                // ArrayIndexOutOfBoundsException is thrown.
                String[] labels = mApp.getResources().getStringArray(R.array.mv_singer_subcolumn_names);
                StringBuffer strfilter;
                int j = 0;
                OnlineVideoFilter tmpfilter1 = new OnlineVideoFilter(
                        FilterType.CONDITIONAL);
                tmpfilter1.mDataType = "mv";
                tmpfilter1.setDisplayName(labels[j++]);
                strfilter = new StringBuffer();
                // These six strings hold only region_index and gender pairs, for example
                // "region_index=3;gender=m". The pairs go region 3, 2, 1, each with m then f.
                strfilter.append("region_index").append("=").append(3)
                        .append(";");
                strfilter.append("gender").append("=").append("m");
                tmpfilter1.setFilterStr(strfilter.toString());
                entry.addFilter(tmpfilter1);
                
                OnlineVideoFilter tmpfilter2 = new OnlineVideoFilter(
                        FilterType.CONDITIONAL);
                tmpfilter2.mDataType = "mv";
                tmpfilter2.setDisplayName(labels[j++]);
                // setLength(0) empties the shared buffer; each filter already took its own String
                // via toString, so earlier filters keep their text.
                strfilter.setLength(0);
                strfilter.append("region_index").append("=").append(3)
                        .append(";");
                strfilter.append("gender").append("=").append("f");
                tmpfilter2.setFilterStr(strfilter.toString());
                entry.addFilter(tmpfilter2);
                
                OnlineVideoFilter tmpfilter3 = new OnlineVideoFilter(
                        FilterType.CONDITIONAL);
                tmpfilter3.mDataType = "mv";
                tmpfilter3.setDisplayName(labels[j++]);
                strfilter.setLength(0);
                strfilter.append("region_index").append("=").append(2)
                        .append(";");
                strfilter.append("gender").append("=").append("m");
                tmpfilter3.setFilterStr(strfilter.toString());
                entry.addFilter(tmpfilter3);
                
                OnlineVideoFilter tmpfilter4 = new OnlineVideoFilter(
                        FilterType.CONDITIONAL);
                tmpfilter4.mDataType = "mv";
                tmpfilter4.setDisplayName(labels[j++]);
                strfilter.setLength(0);
                strfilter.append("region_index").append("=").append(2)
                        .append(";");
                strfilter.append("gender").append("=").append("f");
                tmpfilter4.setFilterStr(strfilter.toString());
                entry.addFilter(tmpfilter4);
                
                OnlineVideoFilter tmpfilter5 = new OnlineVideoFilter(
                        FilterType.CONDITIONAL);
                tmpfilter5.mDataType = "mv";
                tmpfilter5.setDisplayName(labels[j++]);
                strfilter.setLength(0);
                strfilter.append("region_index").append("=").append(1)
                        .append(";");
                strfilter.append("gender").append("=").append("m");
                tmpfilter5.setFilterStr(strfilter.toString());
                entry.addFilter(tmpfilter5);
                
                OnlineVideoFilter tmpfilter6 = new OnlineVideoFilter(
                        FilterType.CONDITIONAL);
                tmpfilter6.mDataType = "mv";
                tmpfilter6.setDisplayName(labels[j++]);
                strfilter.setLength(0);
                strfilter.append("region_index").append("=").append(1)
                        .append(";");
                strfilter.append("gender").append("=").append("f");
                tmpfilter6.setFilterStr(strfilter.toString());
                entry.addFilter(tmpfilter6);
            }
             
             else if (entryName.equals("华语"))
             {
                 OnlineVideoFilter tmpfilter1 = new OnlineVideoFilter(
                         FilterType.CONDITIONAL);
                 tmpfilter1.mDataType = "mv";
                 // The first two filters differ only in order_by, rank_new or rank_hot, and take
                 // their display names from string resources.
                 tmpfilter1.setDisplayName(mApp.getString(R.string.v2_order_new));
                 StringBuffer strfilter = new StringBuffer();
                 strfilter.append("data_type").append("=").append(
                         tmpfilter1.mDataType).append(";");
                 strfilter.append("region_index").append("=").append(3).append(";");
                 strfilter.append("region_index").append("=").append(4).append(";");
                 strfilter.append("order_by").append("=").append("rank_new");
                 tmpfilter1.setFilterStr(strfilter.toString());
                 entry.addFilter(tmpfilter1);

                 OnlineVideoFilter tmpfilter2 = new OnlineVideoFilter(
                         FilterType.CONDITIONAL);
                 tmpfilter2.mDataType = "mv";
                 tmpfilter2.setDisplayName(mApp.getString(R.string.v2_order_ranking));
                 strfilter.setLength(0);
                 strfilter.append("data_type").append("=").append(
                         tmpfilter2.mDataType).append(";");
                 strfilter.append("region_index").append("=").append(3).append(";");
                 strfilter.append("region_index").append("=").append(4).append(";");
                 strfilter.append("order_by").append("=").append("rank_hot");
                 tmpfilter2.setFilterStr(strfilter.toString());
                 entry.addFilter(tmpfilter2);

                 // mStyleIDs and mStyleLlabels are parallel: style id 6 is shown with the fourth
                 // label. Each filter repeats the same two region_index pairs followed by
                 // style_index.
                 int[] mStyleIDs = { 1, 2, 3, 6, };
                 String[] mStyleLlabels = { "流行", "说唱", "摇滚", "爵士", };
                 for (int i = 0; i < mStyleIDs.length; i++)
                 {
                     OnlineVideoFilter tmpfilter = new OnlineVideoFilter(
                             FilterType.CONDITIONAL);
                     tmpfilter.mDataType = "mv";
                     tmpfilter.setDisplayName(mStyleLlabels[i]);
                     StringBuffer strfilter1 = new StringBuffer();
                     strfilter1.append("data_type").append("=").append(
                             tmpfilter.mDataType).append(";");
                     strfilter1.append("region_index").append("=").append(3).append(";");
                     strfilter1.append("region_index").append("=").append(4).append(";");
                     strfilter1.append("style_index").append("=")
                             .append(mStyleIDs[i]);
                     tmpfilter.setFilterStr(strfilter1.toString());
                     entry.addFilter(tmpfilter);
                 }
             }
             
             else if (entryName.equals("欧美"))
             {
                 OnlineVideoFilter tmpfilter1 = new OnlineVideoFilter(
                         FilterType.CONDITIONAL);
                 tmpfilter1.mDataType = "mv";
                 tmpfilter1.setDisplayName(mApp.getString(R.string.v2_order_new));
                 StringBuffer strfilter = new StringBuffer();
                 strfilter.append("data_type").append("=").append(
                         tmpfilter1.mDataType).append(";");
                 strfilter.append("region_index").append("=").append(2).append(";");
                 strfilter.append("order_by").append("=").append("rank_new");
                 tmpfilter1.setFilterStr(strfilter.toString());
                 entry.addFilter(tmpfilter1);

                 OnlineVideoFilter tmpfilter2 = new OnlineVideoFilter(
                         FilterType.CONDITIONAL);
                 tmpfilter2.mDataType = "mv";
                 tmpfilter2.setDisplayName(mApp.getString(R.string.v2_order_ranking));
                 strfilter.setLength(0);
                 strfilter.append("data_type").append("=").append(
                         tmpfilter2.mDataType).append(";");
                 strfilter.append("region_index").append("=").append(2).append(";");
                 strfilter.append("order_by").append("=").append("rank_hot");
                 tmpfilter2.setFilterStr(strfilter.toString());
                 entry.addFilter(tmpfilter2);

                 // Same four styles as the previous branch, but limited to region_index=2.
                 int[] mStyleIDs = { 1, 2, 3, 6, };
                 String[] mStyleLlabels = { "流行", "说唱", "摇滚", "爵士", };
                 for (int i = 0; i < mStyleIDs.length; i++)
                 {
                     OnlineVideoFilter tmpfilter = new OnlineVideoFilter(
                             FilterType.CONDITIONAL);
                     tmpfilter.mDataType = "mv";
                     tmpfilter.setDisplayName(mStyleLlabels[i]);
                     StringBuffer strfilter1 = new StringBuffer();
                     strfilter1.append("data_type").append("=").append(
                             tmpfilter.mDataType).append(";");
                     strfilter1.append("region_index").append("=").append(2).append(";");
                     strfilter1.append("style_index").append("=")
                             .append(mStyleIDs[i]);
                     tmpfilter.setFilterStr(strfilter1.toString());
                     entry.addFilter(tmpfilter);
                 }
             }
             
             else if (entryName.equals("日韩"))
             {
                 OnlineVideoFilter tmpfilter1 = new OnlineVideoFilter(
                         FilterType.CONDITIONAL);
                 tmpfilter1.mDataType = "mv";
                 tmpfilter1.setDisplayName(mApp.getString(R.string.v2_order_new));
                 StringBuffer strfilter = new StringBuffer();
                 strfilter.append("data_type").append("=").append(
                         tmpfilter1.mDataType).append(";");
                 strfilter.append("region_index").append("=").append(1).append(";");
                 strfilter.append("order_by").append("=").append("rank_new");
                 tmpfilter1.setFilterStr(strfilter.toString());
                 entry.addFilter(tmpfilter1);

                 OnlineVideoFilter tmpfilter2 = new OnlineVideoFilter(
                         FilterType.CONDITIONAL);
                 tmpfilter2.mDataType = "mv";
                 tmpfilter2.setDisplayName(mApp.getString(R.string.v2_order_ranking));
                 strfilter.setLength(0);
                 strfilter.append("data_type").append("=").append(
                         tmpfilter2.mDataType).append(";");
                 strfilter.append("region_index").append("=").append(1).append(";");
                 strfilter.append("order_by").append("=").append("rank_hot");
                 tmpfilter2.setFilterStr(strfilter.toString());
                 entry.addFilter(tmpfilter2);

                 // Same four styles, this time with region_index=1; the labels are declared before
                 // the ids but stay parallel by position.
                 String[] mStyleLlabels = { "流行", "说唱", "摇滚", "爵士", };
                 int[] mStyleIDs = { 1, 2, 3, 6, };
                 for (int i = 0; i < mStyleIDs.length; i++)
                 {
                     OnlineVideoFilter tmpfilter = new OnlineVideoFilter(
                             FilterType.CONDITIONAL);
                     tmpfilter.mDataType = "mv";
                     tmpfilter.setDisplayName(mStyleLlabels[i]);
                     StringBuffer strfilter1 = new StringBuffer();
                     strfilter1.append("data_type").append("=").append(
                             tmpfilter.mDataType).append(";");
                     strfilter1.append("region_index").append("=").append(1).append(";");
                     strfilter1.append("style_index").append("=")
                             .append(mStyleIDs[i]);
                     tmpfilter.setFilterStr(strfilter1.toString());
                     entry.addFilter(tmpfilter);
                 }
             }
             
             else if (entryName.equals("风格类型"))
             {

                 // Six styles, ids 1 to 5 and 6, with no region pair, so only data_type and
                 // style_index are set.
                 String[] mStyleLlabels = { "流行", "说唱", "摇滚", "R&B", "电子",
                         "爵士", };
                 int[] mStyleIDs = { 1, 2, 3, 4, 5,6, };
                 for (int i = 0; i < mStyleIDs.length; i++)
                 {
                     OnlineVideoFilter tmpfilter = new OnlineVideoFilter(
                             FilterType.CONDITIONAL);
                     tmpfilter.mDataType = "mv";
                     tmpfilter.setDisplayName(mStyleLlabels[i]);
                     StringBuffer strfilter = new StringBuffer();
                     strfilter.append("data_type").append("=").append(
                             tmpfilter.mDataType).append(";");
                     strfilter.append("style_index").append("=")
                             .append(mStyleIDs[i]);
                     tmpfilter.setFilterStr(strfilter.toString());
                     entry.addFilter(tmpfilter);
                 }
             }
            
            else if (entryName.equals("全部"))
            {
                // A single ALL filter named "base" that covers every mv entry.
                OnlineVideoFilter alldata = new OnlineVideoFilter(
                        FilterType.ALL);
                alldata.mDataType = "mv";
                alldata.setDisplayName("base");
                StringBuffer strfilter = new StringBuffer();
                strfilter.append("data_type").append("=")
                        .append(alldata.mDataType);
                alldata.setFilterStr(strfilter.toString());
                entry.addFilter(alldata);               
            }
        }        
    }
    
    /**
     * Starts the database load unless data is already loaded. Work happens in loadDBData off the
     * main thread. The alive flag and the listener callback are set in onPostExecute on the main
     * thread.
     */
    public void asyncLoadDbData()
    {
        if (mIsAlive)
        {
            Log.w(LOG_TAG, "has alive !");
            return;
        }
        
        new AsyncTask<Object, Object, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Object... params)
            {
                // Runs on the AsyncTask worker thread and replaces mDesktopColumns and mAllEntries
                // there.
                return DataCenter.this.loadDBData();
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                Log.i(LOG_TAG, "loadDB over");
                // The Boolean result is not consulted. The flag depends only on both lists being
                // non-null, so an empty but non-null entry list still counts as ready.
                mIsAlive = (mDesktopColumns != null && mAllEntries != null);
                DataCenter.this.onLoadedAllDataFromDb();
            }
        }.execute();
    }
    
    /**
     * Returns true only when the column list is non-empty and no column's display name equals
     * "游戏". The true return happens on the last index after every earlier name failed to match; an
     * empty or null list returns false.
     */
    public boolean isNeedAddColumnGame()
    {
        mDesktopColumns= getDesktopColumn();
        if (mDesktopColumns != null)
        {
            for (int index = 0; index < mDesktopColumns.size(); index++)
            {
                if (mDesktopColumns.get(index).mDisplayName.equals("游戏"))
                {
                    return false;
                }
                if (index == (mDesktopColumns.size() - 1))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Loads the columns, the entries and the entry-to-URL cover map from the database, runs the
     * file detector over the files directory, then loads played positions. It returns false early
     * if the columns are null or the entry list is null or empty, and true otherwise. Calls made
     * while already alive are refused.
     */
    public boolean loadDBData()
    {
        boolean result = false;
        if (mIsAlive)
        {
            Log.w(LOG_TAG, "has alive !");
            return result;
        }
        
        // The column list is replaced before the entry check, so an early false return after this
        // point still leaves the freshly loaded columns in place.
        mDesktopColumns = mDBHelper.loadAllColumns();
        if (mDesktopColumns == null)
        {
            Log.e(LOG_TAG, "Fail to mDesktopColumns from loadDBData !!");
            return result;
        }
        
        Log.i(LOG_TAG, "load desktop column count = " + mDesktopColumns.size());  
        mAllEntries = mDBHelper.loadAllEntry();
        // An empty entry table counts as a failure here, and the steps after it are skipped.
        if(mAllEntries == null || mAllEntries.size() == 0)
        {
            Log.e(LOG_TAG, "Fail to mAllEntries from DB !!");
            return result;
        }
        
        Log.i(LOG_TAG, "load video entry count = " + mAllEntries.size());  
        mAllEntryCoverInfor = mDBHelper.loadEntryCoverUrl();
        
        
        // cover file names still referenced by entries
        List<String> validFileNames = new ArrayList<String>();
        for (VideoEntry entry : mAllEntries)
        {
            // Only the file name part of each cover path is kept, which matches detecting by name
            // inside a single directory.
            String name = StringUtils.getFileNameFromFilePath(entry.getCoverImagePath());
            validFileNames.add(name);
        }
        
        String path = mApp.getFilesDir().getPath() + "/";
        // The detector gets the app's files directory with a trailing "/", the names still in use
        // and the entry count, and detect() is run on them right away.
        InvalideFileDetector dt = new InvalideFileDetector(path, validFileNames, mAllEntries.size());
        dt.detect();
        
        // Played positions load last, on the same background thread, before onPostExecute marks
        // the data ready.
        mVideoPlayedPositionRecordedMgr.loadData();//load played position data here.
        
        return true;
    }
    
    /**
     * Builds default entries for one column, chosen by the column database id values 0 to 6; a
     * negative id or a null list returns at once, and any other id adds nothing. Cover paths are
     * the app files directory plus a resource file name. Online entries in ids 2 to 5 get
     * sequential ids and filters chosen by their display names.
     */
    private void initVideoEntrysByColumnPos(List<VideoEntry> entryList, int columnPos)
    {
        if (entryList == null || columnPos < 0)
        {
            return; 
        }
        String basePath = mApp.getFilesDir().getPath() + "/";
        if (columnPos == 0)
        {
            int nameStrId = R.array.entry_name_my;
            int imgStrId = R.array.entry_cover_name_my;
            String[] EntryName = mApp.getResources().getStringArray(nameStrId);
            String[] MyEntryCoverName = mApp.getResources().getStringArray(imgStrId);
            
            String coverFilePath;
            VideoEntryLocal entry;
            // The loop length comes from the cover-name array while names are read by the same
            // index, so the name array must be at least as long.
            for (int index = 0; index < MyEntryCoverName.length; index++)
            {
                coverFilePath = basePath + MyEntryCoverName[index];
                entry = new VideoEntryLocal();
                entry.setType(VEType.TLocal);
                entry.mHasDisplayName = false;
                entry.mDisplayName = EntryName[index];
                entry.mOnDeskTop = true;
                entry.setCoverImagePath(coverFilePath);
                entry.mDBColumnId = columnPos;
                entryList.add(entry);
            }
        }
        else if (columnPos == 1)
        {
            // Live-TV entries get no explicit id. Their filters are chosen by
            // initLiveTVEntryFilter from each display name.
            int nameStrId = R.array.entry_name_onlinetv;
            int imgStrId = R.array.entry_cover_name_onlinetv;
            String[] EntryName = mApp.getResources().getStringArray(nameStrId);
            String[] MyEntryCoverName = mApp.getResources().getStringArray(imgStrId);
            
            String coverFilePath;
            VideoEntryOnline entry;
            for (int index = 0; index < MyEntryCoverName.length; index++)
            {
                coverFilePath = basePath + MyEntryCoverName[index];
                entry = new VideoEntryOnline();
                entry.mHasDisplayName = false;
                entry.mDisplayName = EntryName[index];
                entry.mOnDeskTop = true;
                entry.setCoverImagePath(coverFilePath);
                entry.mDBColumnId = columnPos;
                this.initLiveTVEntryFilter(entry, entry.mDisplayName);
                
                entryList.add(entry);
            }
        }
        
        else if (columnPos == 2)
        {
            int nameStrId = R.array.entry_name_movie;
            int imgStrId = R.array.entry_cover_name_movie;
            String[] movieEntryName = mApp.getResources().getStringArray(nameStrId);
            String[] MyEntryCoverName = mApp.getResources().getStringArray(imgStrId);
            
            String coverFilePath;
            VideoEntryOnline entry;
            // Ids here count up from 1. The next columns start at 7, 13 and 19, so, for example,
            // the third music entry gets id 9.
            int movieId = 1;// magic number begin
            for (int index = 0; index < movieEntryName.length; index++)
            {
                coverFilePath = basePath + MyEntryCoverName[index];
                entry = new VideoEntryOnline();
                entry.mHasDisplayName = true;
                entry.mDisplayName = movieEntryName[index];
                entry.mOnDeskTop = true;
                entry.setCoverImagePath(coverFilePath);
                entry.mDBColumnId = columnPos;
                entry.setId(movieId++);
                this.initMoveEntryFilter(entry, entry.mDisplayName);
                entryList.add(entry);
            }
        }
        else if (columnPos == 3)
        {
            int nameStrId = R.array.entry_name_music;
            int imgStrId = R.array.entry_cover_name_music;
            String[] movieEntryName = mApp.getResources().getStringArray(nameStrId);
            String[] MyEntryCoverName = mApp.getResources().getStringArray(imgStrId);
            
            String coverFilePath;
            VideoEntryOnline entry;
            int musicId = 7;
            for (int index = 0; index < movieEntryName.length; index++)
            {
                coverFilePath = basePath + MyEntryCoverName[index];
                // Only the first music entry is a VideoEntryOnlineSinger. It still receives
                // filters from initMVEntryFilter using its display name.
                if (index == 0)
                {
                    entry = new VideoEntryOnlineSinger();   
                }
                else
                {
                    entry = new VideoEntryOnline();
                }
                entry.mHasDisplayName = true;
                entry.mDisplayName = movieEntryName[index];
                entry.mOnDeskTop = true;
                entry.setCoverImagePath(coverFilePath);
                entry.mDBColumnId = columnPos; 
                entry.setId(musicId++);
                this.initMVEntryFilter(entry,entry.mDisplayName);
                entryList.add(entry);
            }
        }
        
        else if (columnPos == 4)
        {
            int nameStrId = R.array.entry_name_tv;
            int imgStrId = R.array.entry_cover_name_tv;
            String[] movieEntryName = mApp.getResources().getStringArray(nameStrId);
            String[] MyEntryCoverName = mApp.getResources().getStringArray(imgStrId);
            
            String coverFilePath;
            VideoEntryOnline entry;
            // TV ids start at 13; the fourth TV entry gets id 16.
            int tvId = 13;
            for (int index = 0; index < movieEntryName.length; index++)
            {
                coverFilePath = basePath + MyEntryCoverName[index];
                entry = new VideoEntryOnline();
                entry.mHasDisplayName = true;
                entry.mDisplayName = movieEntryName[index];
                entry.mOnDeskTop = true;
                entry.setCoverImagePath(coverFilePath);
                entry.mDBColumnId = columnPos;
                entry.setId(tvId++);
                this.initTVEntryFilter(entry,entry.mDisplayName);
                entryList.add(entry);
            }
        }
        
        else if (columnPos == 5)
        {
            int nameStrId = R.array.entry_name_more;
            int imgStrId = R.array.entry_cover_name_move;
            String[] movieEntryName = mApp.getResources().getStringArray(nameStrId);
            String[] MyEntryCoverName = mApp.getResources().getStringArray(imgStrId);
            
            String coverFilePath;
            VideoEntryOnline entry;
            // Ids for this column start at 19. Its cover names come from
            // R.array.entry_cover_name_move and its names from R.array.entry_name_more.
            int moreId = 19;
            for (int index = 0; index < movieEntryName.length; index++)
            {
                coverFilePath = basePath + MyEntryCoverName[index];
                entry = new VideoEntryOnline();
                entry.mHasDisplayName = true;
                entry.mDisplayName = movieEntryName[index];
                entry.mOnDeskTop = true;
                entry.setCoverImagePath(coverFilePath);
                entry.mDBColumnId = columnPos;
                entry.setId(moreId++);
                this.initMoreEntryFilter(entry,entry.mDisplayName);
                entryList.add(entry);
            }
        }
        
        else if (columnPos == 6)
        {
            int nameStrId = R.array.entry_name_game;
            int imgStrId = R.array.entry_cover_name_game;
            mApp.getResources().getStringArray(nameStrId);
            String[] GameEntryCoverName = mApp.getResources().getStringArray(imgStrId);
            
            String coverFilePath;
            VideoEntry entry;
            for (int index = 0; index < GameEntryCoverName.length; index++)
            {
                coverFilePath = basePath + GameEntryCoverName[index];
                entry = new VideoEntry(VEType.TLocal);
                // Game entries are plain TLocal VideoEntry objects with empty display names. Their
                // ids are GAME_ENTRY_ID plus the array index.
                entry.setId(index + GAME_ENTRY_ID);
                entry.mHasDisplayName = false;
                entry.mDisplayName = "";
                entry.mOnDeskTop = true;
                entry.setCoverImagePath(coverFilePath);
                entry.mDBColumnId = columnPos;
                entryList.add(entry);
            }
        }
        
    }
    
    /**
     * 
     * @param columnData
     * @param justDeskTopEntry : if true, just return the entrys on desktop. 
     * @return
     */
    public List<VideoEntry> getColumnEntries(VideoColumn columnData, boolean justDeskTopEntry)
    {
       // A null column returns a new empty list; so does a call made before the data is ready. The
       // result is always a fresh list, but it holds the same entry objects as mAllEntries.
       if (columnData == null)
       {
           return new ArrayList<VideoEntry>();
       }
       
       if (!mIsAlive)
       {
           Log.w(LOG_TAG, "has not alive !");
           AndroidTools.printFunctionCallStack(LOG_TAG, 3);
           return new ArrayList<VideoEntry>();
       }
       
       // Matches entries whose mDBColumnId equals the column's mDBId. When justDeskTopEntry is
       // true, the entry must also have mOnDeskTop set.
       List<VideoEntry> result = new ArrayList<VideoEntry>();
       for (VideoEntry entry : mAllEntries)
       {
           Log.i(LOG_TAG, "entry db id: " + entry.mDBColumnId + " columen db id: " + columnData.mDBId);
           if (justDeskTopEntry)
           {
               if (entry.mDBColumnId == columnData.mDBId && entry.mOnDeskTop)
               {
                   Log.i(LOG_TAG, "+++++++++++");
                   result.add(entry);
               } 
           }
           else
           {
               if (entry.mDBColumnId == columnData.mDBId)
               {
                   Log.i(LOG_TAG, "===========");
                   result.add(entry);
               }
           }    
       }
       
       Log.i(LOG_TAG, "---------- entries size: " + result.size());
       return result;
    }
    
    /**
     * Copies the flag onto the in-memory column with the same mDBId and writes it to the database;
     * only the first match is updated. A column with no match changes nothing.
     */
    public void updateColumnExtendedFlag(VideoColumn column)
    {
        if (column != null)
        {
            if (!mIsAlive)
            {
                Log.w(LOG_TAG, "has not alive !");
                AndroidTools.printFunctionCallStack(LOG_TAG, 3);
                return;
            }
            
            for (VideoColumn targetColum : mDesktopColumns)
            {
                if (targetColum.mDBId == column.mDBId)
                {
                    targetColum.mExtendedFlag = column.mExtendedFlag;
                    mDBHelper.updateColumnExtendedFlag(column.mDBId, column.mExtendedFlag);
                    break;
                }
            }
        }
    }
    
   
    /**
     * Matches on mDBId, the database row id, not on getId. It updates both the in-memory entry and
     * its database row for the first match.
     */
    public void updateEntryOnDeskTopFlag(VideoEntry entry)
    {
        if (entry != null)
        {
            if (!mIsAlive)
            {
                Log.w(LOG_TAG, "has not alive !");
                AndroidTools.printFunctionCallStack(LOG_TAG, 3);
                return;
            }
            
            for (VideoEntry targetEntry : mAllEntries)
            {
                if (entry.mDBId == targetEntry.mDBId)
                {
                    targetEntry.mOnDeskTop = entry.mOnDeskTop;
                    mDBHelper.updateEntryOnDesktupFlag(entry.mDBId, entry.mOnDeskTop);
                    break;
                }
            }
        }
    }
    
    
    public void checkDeskTopEntryNewerCover()
    {
        Log.i(LOG_TAG, "checkDeskTopEntryNewerCover");
        
        if (mProtocolMgr == null)
        {
            return;
        }
        
        if (!mIsAlive)
        {
            Log.w(LOG_TAG, "has not alive !");
            AndroidTools.printFunctionCallStack(LOG_TAG, 3);
            return;
        }
        
        //1, found the columns to check those entrys
        ArrayList<Integer> columnIds = new ArrayList<Integer>();
        // Columns are chosen by comparing display names against four VideoColumn name constants,
        // so a renamed column is left out.
        for (VideoColumn column : mDesktopColumns)
        {
            if (column.mDisplayName.equals(VideoColumn.VideoColumnNameMore) 
                || column.mDisplayName.equals(VideoColumn.VideoColumnNameMovie)
                || column.mDisplayName.equals(VideoColumn.VideoColumnNameMusic)
                || column.mDisplayName.equals(VideoColumn.VideoColumnNameTV))
            {
                columnIds.add(column.mDBId);
            }
        }
        
        if (columnIds.size() == 0)
        {
            return;
        }
        
        //2, get entry id of those columns
        ArrayList<Integer> entryIds = new ArrayList<Integer>();
        for (VideoEntry entry : mAllEntries)
        {
            for (Integer id : columnIds)
            {
                // id is an Integer and mDBColumnId is compared as a number after auto-unboxing.
                // The inner break stops an entry from being added twice.
                if (id == entry.mDBColumnId)
                {
                    entryIds.add(entry.getId());// using server entry id to check
                    break;
                }
            }
        }
        
        if (entryIds.size() == 0)
        {
            return;
        }
        
        //3.send message to check those
        Log.i(LOG_TAG, "checkDeskTopEntryNewerCover entry count = " + entryIds.size());
        MsgCheckDesktopEntryCoverReq msg = new MsgCheckDesktopEntryCoverReq(entryIds);
        // The callback only acts on a response that parsed successfully; a null reqMsg is ignored
        // silently.
        mProtocolMgr.sendProtoMsg(msg, new MsgListener() {
            
            @Override
            public void done(AbstrProtoReqMsg reqMsg)
            {
                if ( reqMsg != null)
                {
                    MsgOnlineEntryListResp resp = null;
                    if (reqMsg.getResp() != null 
                            && reqMsg.getResp().isParseOK())
                    {  
                        // The response is cast to MsgOnlineEntryListResp; a different response
                        // type here would throw ClassCastException.
                        resp = (MsgOnlineEntryListResp)reqMsg.getResp();
                        if (resp.mEntryInfors != null)
                        {
                            Log.i(LOG_TAG, "MsgCheckDesktopEntryCoverReq got resp count =" + resp.mEntryInfors.size());
                            toDownloadEntryCover(resp.mEntryInfors);
                        }
                        else
                        {
                            Log.i(LOG_TAG, "MsgCheckDesktopEntryCoverReq got resp count is Zero !");
                        }
                    }
                    else
                    {
                        Log.e(LOG_TAG, "MsgCheckDesktopEntryCoverReq resp err !");
                    }
                }
            }
        });
    }
    
    /**
     * For each server entry, starts a cover download when its URL differs from the one in
     * mAllEntryCoverInfor. The callback updates the database, the in-memory entry and the map, and
     * queues the id. Nothing is sent on a 3G connection.
     */
    private void toDownloadEntryCover(List<VideoEntryOnline> entryInfos)
    {
        Log.i(LOG_TAG, "toDownloadEntryCover");
        
        // Downloads are skipped entirely when the app reports NET_STATE_3G.
        if (entryInfos == null 
                || entryInfos.size() ==0
                || mApp.getNetType() == ClientApp2.NET_STATE_3G)
        {
            return;
        }
        
        String entryCoverUrl; 
        for (VideoEntryOnline entry : entryInfos)
        {
            entryCoverUrl = entry.getCoverImageUri();
            if (entryCoverUrl == null)
            {
                Log.w(LOG_TAG, "to load entry cover image But target url is NULL !");
                continue;
            }
            
            // Put simply, a download is needed unless the map holds exactly this URL for this id.
            // Example: stored URL A and server URL B gives true; stored A and server A gives
            // false.
            if ((mAllEntryCoverInfor == null 
                    || mAllEntryCoverInfor.isEmpty() 
                    || !mAllEntryCoverInfor.containsKey(entry.getId())) 
                || (mAllEntryCoverInfor.containsKey(entry.getId()) && !entryCoverUrl.equals(mAllEntryCoverInfor.get(entry.getId()))))
            {
                Log.i(LOG_TAG, "found the entry who need update cover image and id is " + entry.getId());
                // Only the first in-memory entry with the same getId is handled, because of the
                // break below.
                for (VideoEntry deskEntry : mAllEntries)
                {
                    if (deskEntry.getId() == entry.getId())
                    {
                        //fix me, if there is same name file and url is different, how do ?
                        String newFilePath = StringUtils.getDirPathFromFilePath(
                                        deskEntry.getCoverImagePath()) 
                                + StringUtils.getFileNameFromFileUrl(entryCoverUrl);
                        // The new file keeps the directory of the current cover and takes its name
                        // from the URL. For example, a current cover in "files/" and a URL ending
                        // in "x.jpg" give "files/x.jpg".
                        MsgDownloadFileReq FileReq = new MsgDownloadFileReq(entryCoverUrl,newFilePath);
                        // The entry id travels with the request as a string and is parsed back in
                        // the callback, so the callback does not depend on the loop variable
                        // entry.
                        FileReq.mUserDataStr = Integer.toString(entry.getId());
                        Log.i(LOG_TAG, "to load entry cover image for entry id =" + deskEntry.getId() 
                                + ", newFilePath =" + newFilePath);
                        mProtocolMgr.sendProtoMsg(FileReq,new MsgListener() {
                            
                            @Override
                            public void done(AbstrProtoReqMsg reqMsg)
                            {
                                // hasInited is checked so a reply arriving after shutdown does not
                                // touch released state.
                                if ( reqMsg != null && mApp.hasInited())                               
                                {
                                    // Both casts assume the reply belongs to a MsgDownloadFileReq,
                                    // which holds because this listener is registered only for
                                    // FileReq.
                                    MsgDownloadFileResp resp = (MsgDownloadFileResp) reqMsg.getResp();
                                    MsgDownloadFileReq  dlReq = (MsgDownloadFileReq)reqMsg;
                                    if (reqMsg.getProcessCode() == AbstrProtoReqMsg.ProcessCode.DONE && resp != null)
                                    {
                                        // Only state 1 writes the new path and URL to the database
                                        // and to the in-memory entry, and queues the id.
                                        if (resp.mState == MsgDownloadFileResp.STATE_OK)
                                        {
                                            // Integer.parseInt would throw NumberFormatException
                                            // if mUserDataStr were not the decimal id written
                                            // above.
                                            int entryId = Integer.parseInt(dlReq.mUserDataStr);
                                            mDBHelper.updateEntryCoverPath(entryId, dlReq.getFilePath(), dlReq.getDirectUrl());
                                            // deskEntry is the entry captured when the request was
                                            // sent; its in-memory path changes only after the
                                            // database update.
                                            deskEntry.setCoverImagePath(dlReq.getFilePath());
                                            if (mAllEntryCoverInfor == null)
                                            {
                                                mAllEntryCoverInfor = new HashMap<Integer, String>();
                                            }
                                            mAllEntryCoverInfor.put(entryId, dlReq.getDirectUrl());
                                            Log.i(LOG_TAG, "updateEntryCoverPath to db for entry id = " + entryId + ", filePath = " + dlReq.getFilePath() + ", url = " + dlReq.getDirectUrl());
                                            // Queued last, so a consumer polling
                                            // getUpdatedCoverEntry sees the new path and URL
                                            // already stored.
                                            mUpdatedCoverEntryIds.add(entryId);
                                        } 
                                    }
                                    else
                                    {
                                        Log.e(LOG_TAG, "Fail to download entry cover by MsgDownloadFileReq ProcessCode !");
                                    }
                                    
                                }
                                else
                                {
                                    Log.w(LOG_TAG, "reqMsg == null || mApp.hasInited()==false");
                                }
                            }
                        });
                        // Stops after starting one download for this server entry.
                        break;
                    }
                }
            } 
        }
    }
  
}
