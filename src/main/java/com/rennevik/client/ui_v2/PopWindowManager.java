/*
 * Builds, places and tracks the player screen's pop-up windows: two styles of device list, source
 * and version lists, an episode grid and a live program list. Positions come from the on-screen
 * rectangles of the title bar and bottom bar, so the list, grid and program getters need both
 * views set and laid out. Each window's own callbacks are reduced to one
 * OnPopWindowDismissListener call, carrying the chosen value, or null or "-1" on a plain
 * dismissal. The stored references let isHasPopWindow, dismissAllPopWindow and
 * drmPopwindowBackPhone act on whichever windows exist.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.ui.WindowLiveProgramList;
import com.rennevik.tools.AndroidTools;

import java.util.List;

public class PopWindowManager {
	
	private final static String LOG_TAG = "PopWindowManager";

	
	private Context mContext;
	/**
	 * The cast requires the application object to be a ClientApp2; otherwise the constructor
	 * throws ClassCastException.
	 */
	private ClientApp2 mApp;
	private View mTitleBar;
	private View mBottomBar;

		

	
	// p2p dlna
	private WindowDMRDeviceList2 mDeviceListWindow;
	/**
	 * Both device-list windows are built on first request and then reused. The source, version,
	 * episode and program windows are rebuilt on every getter call, and only the newest one is
	 * kept.
	 */
	private WindowDMRDeviceListLikeDialog mDeviceListWindowDialog;
	// source definition
	private WindowPopListView mSourcePopWindow;
	private WindowPopListView mVersionPopWindow;
	// episode list
	private WindowPopGridView mEpisodePopWindow;
	// channel program list for live
	private WindowLiveProgramList mProgramListPopWindow;
	
	
	
	public PopWindowManager( Context context, View titleBar, View bottomBar  ) {
		mContext = context;
		mApp = (ClientApp2) mContext.getApplicationContext() ;
		mTitleBar = titleBar;
		mBottomBar = bottomBar;
		
	}
	
	/**
	 * Only windows built after this call measure and anchor to the new view; existing windows keep
	 * the view they were given.
	 */
	public void setBottomBar( View bottomBar ){
	    mBottomBar = bottomBar;
	}
	
	
	/**
	 * Windows that were never created count as hidden, so this is true only if an existing window
	 * reports isShow.
	 */
	public boolean isHasPopWindow(){
		boolean isDmrShow = false;
		boolean isDmrDialogShow = false;
		
		boolean isSourceShow = false;
		boolean isVersionShow = false;
		boolean isEpisodeShow = false;		
		boolean isProgramList = false;
		
		
		if( mDeviceListWindow != null ){
			isDmrShow = mDeviceListWindow.isShow();
		}
		
		if( mDeviceListWindowDialog != null ){
			isDmrDialogShow = mDeviceListWindowDialog.isShow();
		}
		
		if( mSourcePopWindow != null ){
			isSourceShow = mSourcePopWindow.isShow();
		}
		
		if( mVersionPopWindow != null ){
			isVersionShow = mVersionPopWindow.isShow();
		}
		
		if( mEpisodePopWindow != null ){
			isEpisodeShow = mEpisodePopWindow.isShow();
		}
		
		if( mProgramListPopWindow != null ){
			isProgramList = mProgramListPopWindow.isShow();
		}		
		
		return (isDmrShow || isSourceShow || isVersionShow || isEpisodeShow || isProgramList || isDmrDialogShow );
	}
	
	
	/**
	 * Returns the selection to the phone entry in whichever device lists exist.
	 */
	public void drmPopwindowBackPhone(){
		if( mDeviceListWindow != null ){
			mDeviceListWindow.setPhoneDevAsSelected();
		}
		
		if( mDeviceListWindowDialog != null ){
			mDeviceListWindowDialog.setPhoneDevAsSelected();
		}
	}
	
	
	
	/**
	 * Dismisses each existing window but keeps the references, so the device-list getters later
	 * hand back the same instances.
	 */
	public void dismissAllPopWindow(){
		if( mDeviceListWindow != null ){
			mDeviceListWindow.toDismiss();
		}
		
		if( mDeviceListWindowDialog != null ){
			mDeviceListWindowDialog.toDismiss();
		}
		
		if( mSourcePopWindow != null ){
			mSourcePopWindow.toDismiss();
		}
		
		if( mVersionPopWindow != null ){
			mVersionPopWindow.toDismiss();
		}
		
		if( mEpisodePopWindow != null ){
			mEpisodePopWindow.toDismiss();
		}
		
		if( mProgramListPopWindow != null ){
			mProgramListPopWindow.toDismiss();
		}
	}
	
	
	
	/**
	 * Only the first call builds the window. Later calls return that instance and ignore their
	 * parent and dismissListener, because the registered callbacks captured the first listener.
	 */
	public WindowDMRDeviceList2 getDmrPopWindow( View parent , final OnPopWindowDismissListener dismissListener ){
		if( mDeviceListWindow == null ){
			mDeviceListWindow = new WindowDMRDeviceList2(parent, mContext);
			mDeviceListWindow.setPhoneDevFlag( true );
			mDeviceListWindow.setPhoneDevAsSelected();
			
			mDeviceListWindow.setListener(new WindowDMRDeviceList2.WindowDMRListListener(){
				@Override
				public void onItemClick( String uuid ) {
					// An item click passes the device uuid and onDismiss passes null, so the
					// caller tells a choice from a cancel by checking for null.
					if( dismissListener != null ){
						dismissListener.onPopWindownDismiss( uuid );
					}
				}
				@Override
				public void onRefresh() {
					
				}
				@Override
				public void onDismiss() {
					Log.i(LOG_TAG, "getDmrPopWindow onDismiss");
					if( dismissListener != null ){
						dismissListener.onPopWindownDismiss( null );
					}
					
				}
			});
		}
		
		return mDeviceListWindow;
	}
	
	
	
	
	
	/**
	 * Follows the same build-once rule as getDmrPopWindow, so the parent and listener of later
	 * calls are ignored.
	 */
	public WindowDMRDeviceListLikeDialog getDmrPopWindowLikeDialog( View parent , final OnPopWindowDismissListener dismissListener ){
		if( mDeviceListWindowDialog == null ){
			mDeviceListWindowDialog = new WindowDMRDeviceListLikeDialog(parent, mContext);
			mDeviceListWindowDialog.setPhoneDevFlag( true );
			mDeviceListWindowDialog.setPhoneDevAsSelected();
			
			mDeviceListWindowDialog.setListener(new WindowDMRDeviceListLikeDialog.WindowDMRListListener(){
				@Override
				public void onItemClick( String uuid ) {
					if( dismissListener != null ){
						dismissListener.onPopWindownDismiss( uuid );
					}
				}
				@Override
				public void onRefresh() {
					
				}
				@Override
				public void onDismiss() {
					Log.i(LOG_TAG, "getDmrPopWindow onDismiss");
					if( dismissListener != null ){
						dismissListener.onPopWindownDismiss( null );
					}
					
				}
			});
		}
		
		return mDeviceListWindowDialog;
	}		
	
	/**
	 * Sizes the list to its item count, capped at four rows, and places it so it rises from the
	 * bottom bar's top. With item height h and 6 sites, height is 6h + 5, which exceeds the cap of
	 * 4h + 5, so the height is clamped to 4h + 5 and y becomes bottom.top - (4h + 5).
	 */
	public WindowPopListView getSourcePopWindow( List<String> site, int focusPos, final OnPopWindowDismissListener dismissListener ){
		Log.i(LOG_TAG, "getSourcePopWindow" );
		
		
		List<String> sites = site;
		
		for( String s : sites ){
			Log.i(LOG_TAG, "site: "+s );
		}
		
		Rect viewRect = new Rect();
		Rect bottomRect = new Rect();
		mTitleBar.getGlobalVisibleRect(viewRect);
		mBottomBar.getGlobalVisibleRect(bottomRect);
		
		
		int sourceItemWidth = AndroidTools.dip2px(mContext, 95);
		
		
		int sourceItemHeight = AndroidTools.dip2px(mContext, 40);
		int sourceItemPadding = 1;
		int sourceNum = sites.size();
		
		
		int width = sourceItemWidth; // 容器的宽度，也就是每一个item的宽度
		int height = sourceNum * sourceItemHeight + (sourceNum-1)*sourceItemPadding;
		
		int sourceNumLimite = 4;
		int y = (bottomRect.top - height);
		
			
		Log.i(LOG_TAG, "one height: "+AndroidTools.dip2px(mContext, 40) );
		
		// Four item heights, plus one pixel per gap of the actual list, matching the 1-pixel
		// padding.
		int limiteHeight = AndroidTools.dip2px(mContext, 40) * sourceNumLimite + (sourceNum-1);
		Log.i(LOG_TAG, "limiteHeight: "+limiteHeight );
		Log.i(LOG_TAG, "pop width: "+width + "  height: "+height );
		if( y < (bottomRect.top - limiteHeight) ){
			y = bottomRect.top - limiteHeight;
			height = limiteHeight;
		}
		Log.i(LOG_TAG, "after adjust pop height: "+height );
		
		// content_height is the list area alone. The window's full height adds a further
		// dip2px(14), and y moves up by that amount plus dip2px(4) so the bottom edge stays in
		// place above the bar.
		int content_height = height;
		int real_height = AndroidTools.dip2px( mContext, 14); 
		height += real_height;
		
		// fix position / add margin and real bottom height
		y = y - AndroidTools.dip2px( mContext, 4) - real_height;
		
		// horizontal offset of the pop window relative to the bottom bar
		int fix_width = (AndroidTools.getScreenWidth( mContext )/6 + (AndroidTools.getScreenWidth( mContext )/6)/2);
		// The previous source window is neither dismissed nor reused here; the field now points at
		// the new one.
		mSourcePopWindow = new WindowPopListView(mContext ,  mBottomBar, sites, (-(fix_width)), y, width, height , content_height);
		mSourcePopWindow.setSelectd( focusPos );
		
		
		mSourcePopWindow.setItemSelectListener( new WindowPopListView.OnItemSelectListener(){
			@Override
			public void onSelectedItem(String curSelect) {
				Log.i(LOG_TAG, "mSourcePopWindow onSelectedItem: " + curSelect  );
				if( dismissListener != null ){
					dismissListener.onPopWindownDismiss( curSelect );
				}
			}
			@Override
			public void onPopWindowDismiss(String curSelect) {
				Log.i(LOG_TAG, "onPopWindowDismiss source");
				if( dismissListener != null ){
					dismissListener.onPopWindownDismiss( null );
				}
			}
			
		});
		
		
		
		return mSourcePopWindow;
	}
	

	
	/**
	 * Uses the same sizing as getSourcePopWindow, but with a different cap. If the list would rise
	 * above the title bar's bottom edge, the top is pinned there and the height fills the gap
	 * between the bars. For example, with the title bottom at 150, the bottom-bar top at 1700, h =
	 * 120 and 15 items, height is 1814 and y is -114, so y becomes 150 and height 1550.
	 */
	public WindowPopListView getVersionPopWindow( List<String> defintion, int focusPos, final OnPopWindowDismissListener dismissListener ){
		Log.i(LOG_TAG, "getVersionPopWindow" );
		
		List<String> version = defintion;
		
		for( String s : version ){
			Log.i(LOG_TAG, "definition: "+s );
		}
		
		Rect viewRect = new Rect();
		Rect bottomRect = new Rect();
		mTitleBar.getGlobalVisibleRect(viewRect);
		mBottomBar.getGlobalVisibleRect(bottomRect);
		
		
		int sourceItemWidth = AndroidTools.dip2px(mContext, 95);
		
		
		int sourceItemHeight = AndroidTools.dip2px(mContext, 40);
		int sourceItemPadding = 1;
		int sourceNum = version.size();
		
		
		int width = sourceItemWidth; // 容器的宽度，也就是每一个item的宽度
		int height = sourceNum * sourceItemHeight + (sourceNum-1)*sourceItemPadding;
		
		int y = (bottomRect.top - height);
		
		
		if( y < viewRect.bottom ){
			y = viewRect.bottom;
			height = bottomRect.top - viewRect.bottom;
		}
		
		int content_height = height;
		int real_height = AndroidTools.dip2px( mContext, 14); 
		// After the clamp, moving y up by the extra band and margin puts the window's top above
		// the title bar's bottom edge.
		height += real_height;
		
		// fix position / add margin and real bottom height
		y = y - AndroidTools.dip2px( mContext, 4) - real_height;
		
		// The x offset is -(W / 6) / 2, which is -90 on a 1080 px screen.
		mVersionPopWindow = new WindowPopListView(mContext ,  mBottomBar, version, (-(AndroidTools.getScreenWidth( mContext )/6)/2 ), y, width, height , content_height );
		mVersionPopWindow.setSelectd( focusPos );
		
		
		mVersionPopWindow.setItemSelectListener( new WindowPopListView.OnItemSelectListener(){
			@Override
			public void onSelectedItem(String curSelect) {
				Log.i(LOG_TAG, "mVersionPopWindow onSelectedItem: " + curSelect  );
				if( dismissListener != null ){
					dismissListener.onPopWindownDismiss( curSelect );
				}
			}

			@Override
			public void onPopWindowDismiss(String curSelect) {
				Log.i(LOG_TAG, "onPopWindowDismiss version");
				if( dismissListener != null ){
					dismissListener.onPopWindownDismiss( null );
				}
				
			}
			
		});
		
		
		
		return mVersionPopWindow;
	}
	

	
	
	
	/**
	 * The grid starts at 2 columns. With more than one episode, it averages the name length over
	 * the first four names or fewer, and an average above 3 switches it to 1 column. For example,
	 * "01" to "04" average 2 and keep 2 columns, while names like "Episode 1" average 9 and give 1
	 * column. A single episode stays at 2 columns.
	 */
	public WindowPopGridView getEpisodePopWindow( List<String> episode, int foucsPos, final OnPopWindowDismissListener dismissListener ){
		Rect viewrect = new Rect() ;
		Rect bottomrect = new Rect();
		mTitleBar.getGlobalVisibleRect( viewrect );
		mBottomBar.getGlobalVisibleRect( bottomrect );
		
		List<String> EpisodeList = episode;
		Log.i(LOG_TAG, "-----------" );
		for( String s : EpisodeList ){
			Log.i(LOG_TAG, "episode: "+s );
		}
		Log.i(LOG_TAG, "-----------" );
		
		
		// 1 or 2
		int episode_column = 2;
		// calculate episode colum count 
		if( EpisodeList.size() > 1 ){
		   Log.i(LOG_TAG, "episode length: " + EpisodeList.get(0).length() );
		   int total_length = 0;
		   int episode_count = 0;
		   for( int i = 0; i < EpisodeList.size(); i++ ){
			   if( i < 4 ){ // average over the first 4 items only
				   episode_count++;
				   total_length += EpisodeList.get(i).length();
			   }else{
				   break;
			   }
		   }
		   // episode_count is at least 1 here because the list has more than one item, so the
		   // division cannot be by zero.
		   int episode_average_length =  total_length/episode_count;
		   Log.i(LOG_TAG, "ping jun length: " + episode_average_length );
		   if( episode_average_length > 3 ){
			   episode_column = 1;
		   }   
		}
	    // convert to view count
		int episode_view_num = 0;
		// With 2 columns the row count is the episode count divided by 2, rounded up, so 7
		// episodes give 4 rows.
		if(episode_column == 2 ){
			if( (EpisodeList.size() % 2) != 0  ){
				episode_view_num = (EpisodeList.size()/2) + 1;
			}else{
				episode_view_num = EpisodeList.size()/2;
			}
		}else{
			episode_view_num = EpisodeList.size();
		}
		
		
		
		int y_start = bottomrect.top - AndroidTools.dip2px(mContext, 45)*episode_view_num;
		
		int max_width = AndroidTools.getScreenWidth( mContext );
		
		
		
		int width = max_width;
		
		int height = episode_view_num * AndroidTools.dip2px( mContext, 45 );
		// fix the pos and the pop window height
		y_start = viewrect.bottom;
		height =  bottomrect.top - viewrect.bottom;
		
		width = AndroidTools.getScreenWidth( mContext ); // full width, 
		
		mEpisodePopWindow = new WindowPopGridView(mContext, mBottomBar, episode, width, y_start, AndroidTools.dip2px(mContext, 150), height,  episode_column );	
		mEpisodePopWindow.setFoucsPos( foucsPos );
		
		mEpisodePopWindow.setGridViewSelectListener( new WindowPopGridView.OnGridViewPopWindowListener(){
			@Override
			public void onSelectedItem(int pos) {
				Log.i(LOG_TAG, "mEpisodePopWindow onSelectedItem: " + pos  );
				if( dismissListener != null ){
					// The position is sent as a decimal string. A dismissal without a choice sends
					// "-1" rather than null, unlike the other windows.
					dismissListener.onPopWindownDismiss( String.valueOf(pos) );
				}
			}

			@Override
			public void onGridPopWindowDismiss(int pos) {
				Log.i(LOG_TAG, "onEpisodePopWindowDismiss: " + pos  );
				if( dismissListener != null ){
					dismissListener.onPopWindownDismiss( String.valueOf( -1 ) );
				}
			}
		});
		
		return mEpisodePopWindow;
		
	}
	
	
	
	/**
	 * Anchors to the title bar and starts at half the screen width, so x is 540 on a 1080 px
	 * screen. It is 220 dp wide and fills the height between the two bars.
	 */
	public WindowLiveProgramList getProgramListPopWindow( List<String> programList , int foucsPos , final OnPopWindowDismissListener dismissListener ){
		Log.i(LOG_TAG, "getProgramListPopWindow" );
		Rect viewRect = new Rect();
		Rect bottomRect = new Rect();
		mTitleBar.getGlobalVisibleRect(viewRect);
		mBottomBar.getGlobalVisibleRect(bottomRect);
		
		
		int x = AndroidTools.getScreenWidth(mContext)/2;
		int y = viewRect.bottom;
		int width = AndroidTools.dip2px(mContext, 220);
		int height = bottomRect.top - viewRect.bottom;
		
		mProgramListPopWindow = new WindowLiveProgramList( mTitleBar , mContext, programList ,  x, y, width, height);
		mProgramListPopWindow.setFoucsPos( foucsPos );

		
		mProgramListPopWindow.setListener( new WindowLiveProgramList.WindowProgramListener(){
			@Override
			public void onDismiss() {
				Log.i(LOG_TAG, "onDismiss");
				if( dismissListener != null ){
					dismissListener.onPopWindownDismiss( null );
				}
			}
			@Override
			public void onItemClick(int programId) {
				// A click reports null, the same as a dismissal, so the programId does not reach
				// the caller through this listener.
				Log.i(LOG_TAG, "onItemClick: "+programId );
				if( dismissListener != null ){
					dismissListener.onPopWindownDismiss( null );
				}
				
			}
		});		
		
		return mProgramListPopWindow;
	}
	
	
	
	
	
  /*
   *  map ui op result to caller
   */
  public interface OnPopWindowDismissListener{
	  /**
	   * op holds a device uuid, a source or version string, or an episode position. It is null, or
	   * "-1" for episodes, when the window closes without a choice.
	   */
	  public void onPopWindownDismiss( String op );
      
  }
	
	

	
	
	


}
