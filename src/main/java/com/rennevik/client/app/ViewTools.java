/*
 * Static helpers shared by screens. They supply a default video cover bitmap decoded once on first
 * use, and a network check that shows a toast when there is no connection. They also inflate the
 * video grid layout and size it to the screen width and a height the caller gives.
 */
package com.rennevik.client.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.rennevik.client.R;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.NetworkStateHelper;

public class ViewTools {

    private ViewTools(){}
    
    /**
     * Decoded on the first request, then the same Bitmap is handed to every caller for the life of
     * the process.
     */
    static Bitmap s_defaultVideoBg = null;
    
    static Bitmap s_defaultMVBg = null;
    
    public static Bitmap getDefaultVideoBg(Context context){
        if (null == s_defaultVideoBg) {
            s_defaultVideoBg = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.v2_online_video_cover_p_bg, null);
        }
        return s_defaultVideoBg;
    }
    
    
    /**
     * Returns true when NetworkStateHelper reports a connection. Otherwise it shows the no-network
     * toast and returns false, so a caller can simply stop on false.
     */
    public static boolean checkNetworkAvailable(Context context) {
        if (NetworkStateHelper.isNetworkAvailable(context)) {
            return true;
        }
        
        AndroidTools.ToastShow(context, R.string.no_network_toast_note, false);
        
        return false;
    }
    
 

    public static LinearLayout makeVideoGridView(Context context, int rowHeight) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the returned wrapper is detached and the caller must add
        // it to a container.
        LinearLayout videoGridViewWrap = (LinearLayout) inflater.inflate(
                R.layout.e_video_gridview, null);
        GridView gridViewLayout = (GridView) videoGridViewWrap.findViewById(R.id.gridview);

        // set grid view size
        ViewGroup.LayoutParams lpGridView = gridViewLayout.getLayoutParams();
        lpGridView.width = AndroidTools.getScreenWidth(context);
        lpGridView.height = rowHeight;
        gridViewLayout.setLayoutParams(lpGridView);
        
        return videoGridViewWrap;
        
    }
    
}
