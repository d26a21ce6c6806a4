/*
 * Serves cover bitmaps for VideoEntry items from bundled assets or from files on disk, with an
 * in-memory cache. init lists the asset folder once, and lookups use that list, so lookups before
 * init always fall back to the disk path. For a given cover path, the lookup tries the cache by
 * bare file name first. It then tries an asset whose name contains the file's base name, and only
 * then decodes the file at the full path. Successful results stay cached until uninit clears both
 * the list and the cache.
 */
package com.rennevik.client.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.rennevik.client.data.VideoEntry;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetsManagerTargetv
{
    private final String LOG_TAG = AssetsManagerTargetv.class.getSimpleName();
    
    /**
     * Asset subfolder that is both listed in init and prefixed to names when an asset is opened.
     */
    private final String ASSET_COVER_PATH = "entry_cover";
    
    private Context mContext;
    
    private List<String> mListAssetsFileNames = new ArrayList<String>();
    /**
     * Entries are never evicted, so every distinct cover stays in memory until uninit.
     */
    private Map<String, Bitmap> mMapFileBitmaps = new HashMap<String, Bitmap>();
    
    public AssetsManagerTargetv(Context context)
    {
        mContext = context;
    }
    
    public void init()
    {
        Log.i(LOG_TAG, "init");
        String[] str = null;
        try
        {
            // If listing fails, str stays null and the empty check below leaves the asset list
            // unchanged.
            str = mContext.getAssets().list(ASSET_COVER_PATH);
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        
        if(str == null || str.length == 0)
        {
            Log.w(LOG_TAG, "str==null || str.length==0");
        }
        else
        {
            // The names are appended, so calling init twice without uninit lists each name twice.
            mListAssetsFileNames.addAll(Arrays.asList(str));
        }
    }
    
    
    /**
     * Cuts at the last dot, so "a.b.png" gives "a.b". A name without a dot is returned whole.
     */
    private String getFileRealName(String fileNameWithSuffix)
    {
        int nIndex = fileNameWithSuffix.lastIndexOf(".");
        return nIndex < 0 ? fileNameWithSuffix : fileNameWithSuffix.substring(0, nIndex);
    }
    
    public void uninit()
    {
        Log.i(LOG_TAG, "uninit");
        mListAssetsFileNames.clear();
        mMapFileBitmaps.clear();
    }
    
    /**
     * The cache key is the file name only, so two paths ending in the same name share one bitmap.
     * A null or empty cover path returns null. A failed decode is not cached, so it is tried again
     * next time.
     */
    public Bitmap getCoverBitmapByFilePath(VideoEntry entry)
    {
        Bitmap bitmapRet = null;
        String filePath = entry.getCoverImagePath();
        if(StringUtils.IsEmpty(filePath))
        {
            Log.e(LOG_TAG, "check param");
        }
        else
        {
            String fileName = StringUtils.getFileNameFromFilePath(filePath);
            
            bitmapRet = mMapFileBitmaps.get(fileName);
            if(bitmapRet != null)
            {
                // Has been read , return directly
                Log.i(LOG_TAG, "from map, name: " + fileName);
            }
            else
            {
                // A matching asset wins over the file at filePath, even when that file exists.
                String nameInAssets = inAssestFileName(fileName);
                if(nameInAssets != null)
                {
                    Log.i(LOG_TAG, "use assets, name: " +  nameInAssets);
                    bitmapRet = getBitmapFromAssetsFile(nameInAssets);
                }
                else
                {
                    Log.i(LOG_TAG, "use path, name: " + fileName);
                    bitmapRet = getBitmapFromFilePath(filePath);
                }
                
                if(bitmapRet != null)
                {
                    mMapFileBitmaps.put(fileName, bitmapRet);
                }
                else
                {
                    Log.w(LOG_TAG, "return null, name: " + fileName);
                    bitmapRet = null;
                }
            }
        }
        return bitmapRet;
    }
    
    // if file is not exist , return NULL
    public Bitmap getBitmapFromAssetsFile(String fileName)
    {
        Bitmap bitmapRet = null;
        
        // The application context must be a ClientApp2, or this cast throws ClassCastException.
        ClientApp2 client = (ClientApp2) mContext.getApplicationContext();
        fileName = ASSET_COVER_PATH + "/" + fileName;
        InputStream is = null;
        try
        {
            is = client.getAssets().open(fileName);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // If open failed, is is null, and BitmapFactory.decodeStream returns null for a null
        // stream. A missing asset therefore yields null rather than an exception.
        bitmapRet = BitmapFactory.decodeStream(is);
        
        if(is != null)
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        return bitmapRet;
    }
    
    private Bitmap getBitmapFromFilePath(String filePath)
    {
        File filePhoto = new File(filePath);
        return AndroidTools.getFileBitmap(filePhoto, 0);
    }
    
    @SuppressWarnings("unused")
    private boolean isInAssestFiles(String fileName)
    {
        boolean bRet = false;
        
        for(String strFileName : mListAssetsFileNames)
        {
            if(strFileName.equals(fileName))
            {
                bRet = true;
                break;
            }
        }
        
        return bRet;
    }
    
    private String inAssestFileName(String fileName)
    {
        // Matching is by substring of the base name. For example, "/sd/abc.jpg" gives "abc", which
        // matches "abc.png" but also "xabc1.png". The first listed name that contains it wins.
        String strFileName = getFileRealName(fileName);
        String strFileNameRet = null;
        for(String str : mListAssetsFileNames)
        {
            if(str.contains(strFileName))
            {
                strFileNameRet = str;
                break;
            }
        }
        
        return strFileNameRet;
    }
}
