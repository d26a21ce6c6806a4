/*
 * Plays video either on a local VideoView or on a remote DLNA renderer, for five kinds of source:
 * live channels, live reviews, online videos, local files and network files. Live, live review and
 * online sources are first resolved by a WebView-based JS parser. Its result is passed through
 * mProcessParseResponseHandler and mMyHandler into doPlay, realPlay and playStreamUrl, which then
 * either sets the VideoView path or pushes the URL to the renderer. Player callbacks, a
 * play-timeout handler and renderer notifications feed both a StateMachineSmartVideo and the
 * OnListener. When a parse or play fails, online and live sources fall back to their next site
 * through processParseError and processPlayError. Renderer messages reach Notify only after init
 * registers this object with the DLNA client; uninit unregisters it and clears pending handler
 * messages.
 */
package com.rennevik.client.ui_v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;
import android.webkit.WebView;

import com.rennevik.client.app.ChannelInfor;
import com.rennevik.client.app.ChannelProgramInfor;
import com.rennevik.client.app.ChannelPrograms;
import com.rennevik.client.app.ChannlePlaySourceInfor;
import com.rennevik.client.app.ClientApp2;
import com.rennevik.client.app.JSParsedData;
import com.rennevik.client.app.LiveChannleData2;
import com.rennevik.client.app.MediaDataType;
import com.rennevik.client.app.PushLocalContentTask;
import com.rennevik.client.app.VideoDefinitionManager;
import com.rennevik.client.app.VideoInfor;
import com.rennevik.client.app.VideoSourceInfor;
import com.rennevik.client.ui.JsVideoPlayParser;
import com.rennevik.client.ui_v2.StateMachineSmartVideo.Action;
import com.rennevik.client.ui_v2.StateMachineSmartVideo.PlayState;
import com.rennevik.share.dlna.Constants;
import com.rennevik.share.dlna.IDLNADataUser;
import com.rennevik.share.dlna.MediaPushPlayState;
import com.rennevik.tools.AndroidTools;
import com.rennevik.tools.StringUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements the player listeners, the parser observer and the renderer data-user callback itself.
 * One instance therefore owns every callback for one VideoView/WebView pair and routes them all
 * through shared fields such as mCurVideoType, mCurPlayingUrl and the mCur*Video objects.
 */
public class VideoPlayCore implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener,
        JsVideoPlayParser.IParsObserver, IDLNADataUser
{
    private final static String LOG_TAG = "VideoPlayCore";

    /**
     * Callbacks to the screen hosting playback. They are made from this class's handlers, player
     * callbacks and renderer notifications. Most call sites check mListener for null first; Notify
     * does not.
     */
    public interface OnListener
    {
        /**
         * For URL-based types this follows the result of the renderer call. For local and network
         * files, true is reported as soon as the upload task has been started, without waiting for
         * its outcome.
         */
        public abstract void onPushSuccess(boolean isSuccess);

        public abstract void onCompletion(); // play complete

        /**
         * return true if has processed <br>
         * return false will process error by you...
         */
        public abstract boolean onError();

        /**
         * True on the local player's buffering start and false on its buffering end, both from
         * onInfo.
         */
        public abstract void onBuffering(boolean isBuffering);

        /**
         * siteIndex is the new position in the video's mAllSiteString list after autoSwitchSite,
         * and siteName is the matching display name.
         */
        public abstract void onAutoSwitchSite(String siteName, int siteIndex);

        /**
         * Receives null once parsing has failed and no further site is left to try, and for failed
         * live review parses.
         */
        public abstract void onGotParseData(JSParsedData parsedData);

        public abstract void onPushLoadingNotice(String notice);

        /**
         * Forwarded only in remote mode, and withheld while a remote seek is waiting to be
         * confirmed by the renderer.
         */
        public abstract void onPushPostion(int position);

        /**
         * Forwarded only in remote mode. The value is also stored for getDuration in every mode.
         */
        public abstract void onPushDuration(int duration);

        /**
         * Fires on every buffering end reported by the local player, so it can come more than once
         * per play.
         */
        public abstract void onStartPlay();

        /**
         * Driven by the renderer's PLAYING, PAUSED and STOPED reports, and only passed on in
         * remote mode.
         */
        public abstract void onPushPlaying(boolean isPlaying);
    }

    /**
     * True between init and uninit. Parse results and play timeouts that arrive while it is false
     * are logged and dropped. Player errors are logged and reported as handled without any
     * fallback.
     */
    private boolean mIsLive = true;

    /**
     * Application object supplying the DLNA client and the data center used to record played
     * positions.
     */
    private ClientApp2 mApp;

    private Context mContext;
    private VideoView mVideoView;
    private WebView mWebView;

    /**
     * The parser loads its page into mWebView and reports back to this object as its observer.
     */
    private JsVideoPlayParser mParser;
    /**
     * Latest successful parse result. doPlay and the live replay in onCompletion read it. A later
     * failed parse leaves it unchanged.
     */
    private JSParsedData mJSParseData;

    /**
     * Values for mCurVideoType. Each play overload sets one, and that choice decides which
     * mCur*Video field the rest of the class reads.
     */
    public static int VIDEO_TYPE_UNKNOWN = 0;
    public static int VIDEO_TYPE_LIVE = 1;
    public static int VIDEO_TYPE_ONLINE = 2;
    public static int VIDEO_TYPE_LOCAL = 3;
    public static int VIDEO_TYPE_NETWORK = 4;
    public static int VIDEO_TYPE_LIVE_REVIEW = 5;

    /**
     * Stays VIDEO_TYPE_UNKNOWN until the first play or pushReenter. In that state, parse and
     * playStream only log, and the error paths report failure straight to the listener.
     */
    private int mCurVideoType = VIDEO_TYPE_UNKNOWN;

    private OnListener mListener;

    /**
     * Only the field matching mCurVideoType is in use. The others keep whatever an earlier play
     * stored, which is how play(OnlineVideo) can still compare against the previous online video.
     */
    private LocalVideo mCurLocalVideo;
    private NetWorkVideo mCurNetWorkVideo;
    private LiveVideo mCurLiveVideo;
    private OnlineVideo mCurOnlineVideo;
    private LiveReviewVideo mCurLiveReviewVideo;

    /**
     * Last non-empty URL given to playStreamUrl; rePlay, push and playUseOutsidePlayer reuse it. A
     * P2P stop URL also passes through here briefly, before realPlay overwrites it with the real
     * URL.
     */
    private String mCurPlayingUrl;
    /**
     * Set in realPlay when LiveVideo.isSupportP2p accepts a live URL. The next realPlay first
     * plays the stop URL derived from it and then clears it.
     */
    private String mP2pSurpportUrl;

    /**
     * Chooses between the local VideoView (true) and the DLNA renderer (false) in nearly every
     * method. Only switchToLocalPlay and switchToRemotePlay write it.
     */
    private boolean mIsLocalPlay = true;
    /**
     * Milliseconds saved by saveCurPlayPosition, taken from the VideoView locally or from the last
     * position the renderer reported remotely.
     */
    private long mCurPlayPosition = 0;
    /**
     * Set by saveCurPlayPosition and consumed once by restoreCurPlayPosition, so a single save
     * restores at most once.
     */
    private boolean mIsNeedRestorePlayPosition = false;
    /**
     * Becomes true only in onPageLoadFinished. Play calls made earlier still record the video and
     * its type but skip parsing; the PARSE message posted on page load parses it then.
     */
    private boolean mIsJSParserReady;
    /**
     * Automatic site switches since the current play started; after one switch per site the play
     * ends in an error.
     */
    private int mSiteSwitchNum = 0;

    /**
     * Used for local volume on STREAM_MUSIC. Remote volume goes to the DLNA client instead.
     */
    private AudioManager mAudioManager;

    /**
     * Renderer-side playing flag, set by start and by PLAYING reports, and cleared by pause,
     * PAUSED and STOPED.
     */
    private boolean mIsPushPlaying = false;
    /**
     * Last renderer-reported duration and position. Zero makes getDuration and getPosition fall
     * back to the VideoView.
     */
    private int mCurPushPlayingDuration = 0;
    private int mCurPushPlayingPosition = 0;
    /**
     * Raw renderer volume as reported in Notify; getCurVolume divides it by 10.
     */
    private int mCurPushVolume = 0;
    /**
     * Message codes handled by mProcessParseResponseHandler. PARSE starts parsing of a pending
     * video once the parser page has loaded.
     */
    private static final int PARSE = 0;
    private static final int PARSE_OK = 1;
    private static final int PARSE_ERROR = 2;

    /**
     * Used on both mMyHandler and mHandlerPlayTimeout. The handlers are separate, so removing it
     * from one never cancels a message on the other.
     */
    private static final int HANDLER_WHAT_PLAY = 0;

    /**
     * Play timeout in milliseconds that realPlay uses when parsing took under one second.
     */
    private static final int PLAY_TIME_OUT = 5 * 1000;

    /**
     * Receives playback actions such as EGotStreamUrl, EBufferStart, EPause and EPlayError, and
     * start() reads its current state. A false result from doAction is only logged, so a rejected
     * transition never stops playback.
     */
    private StateMachineSmartVideo mStateMachine=new StateMachineDefault();

    /**
     * doPlay runs on a later turn of this handler's looper, after the PARSE_OK case has stored the
     * result and notified the listener.
     */
    private final class MyHandler extends android.os.Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_WHAT_PLAY:
                    Log.i(LOG_TAG, "handle play");
                    doPlay();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs VideoPlayCore.
     */
    private MyHandler mMyHandler = new MyHandler();

    /**
     * The application object must be a ClientApp2, or the cast throws. initialize runs here, so
     * listeners and the parser are in place before any play call.
     */
    public VideoPlayCore(Context context, VideoView videoView, WebView webView)
    {
        mContext = context;
        this.mApp = (ClientApp2) mContext.getApplicationContext();
        this.mVideoView = videoView;
        this.mWebView = webView;
        initialize();
    }

    private void initialize()
    {
        // 131072 is 128 × 1024.
        mVideoView.setBufferSize(131072);
        // Every player callback (buffering, prepared, error, info and completion) comes back to
        // this object.
        mVideoView.setOnBufferingUpdateListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnCompletionListener(this);

        mParser = new JsVideoPlayParser(mContext, mWebView, this);
        mParser.init();
        mParser.setResumeState(true);

        // Local volume methods read and write this manager; remote volume does not use it.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }
    
    
    /**
     * Replaces the default StateMachineDefault. Actions sent before this call went to the previous
     * machine.
     */
    public void setStateMachine(StateMachineSmartVideo stateMachine)
    {
    	mStateMachine=stateMachine;
    }
    
    
    public void setListener(OnListener mListener)
    {
        this.mListener = mListener;
    }

    /**
     * Only flips the flag and asks the renderer to stop; local playback is not restarted here.
     */
    public void switchToLocalPlay()
    {
        mIsLocalPlay = true;
        // stop state on the remote renderer
        mApp.getDlnaClient().setState(Constants.MediaPlayAsyncSet.STOP);
    }

    /**
     * Only the flag changes. From now on realPlay pushes instead of playing, and volume, seek and
     * pause calls go to the renderer.
     */
    public void switchToRemotePlay()
    {
        mIsLocalPlay = false;
    }

    public boolean isLocalPlay()
    {
        return mIsLocalPlay;
    }

    /**
     * Marks the parser ready and posts PARSE, so a live, online or live review video chosen while
     * the page was still loading gets parsed now.
     */
    @Override
    public void onPageLoadFinished()
    {
        Log.i(LOG_TAG, "js parser is ready !");
        mIsJSParserReady = true;
        mProcessParseResponseHandler.sendEmptyMessage(PARSE);
    }

    /**
     * notice: parsedResult(result, JSParsedData) may be null!!!
     */
    @Override
    public void onParseFinished(boolean result, JSParsedData parsedResult)
    {
        // Results that arrive after uninit are dropped here, before any handler message is sent.
        if (!mIsLive)
        {
            Log.e(LOG_TAG, "VideoPlayCore" + " has died !");
            AndroidTools.printFunctionCallStack(LOG_TAG, 5);
            return;
        }

        if (result)
        {
            // A successful result with null data is treated the same as a failed parse.
            if (parsedResult == null)
            {
                Log.e(LOG_TAG, "JS parse_resp return NULL !!!");
                mProcessParseResponseHandler.sendEmptyMessage(PARSE_ERROR);
            }
            else
            {
                Log.i(LOG_TAG, "JS parse_resp OK for this video... ");
                // The data travels in message.obj, so processing runs on the handler's looper
                // rather than inside the parser callback.
                Message message = new Message();
                message.what = PARSE_OK;
                message.obj = parsedResult;
                mProcessParseResponseHandler.sendMessage(message);
            }
        }
        else
        {
            Log.e(LOG_TAG, "JS parse_resp ERROR !!!");
            mProcessParseResponseHandler.sendEmptyMessage(PARSE_ERROR);
        }
    }

    /**
     * Bound to the thread that builds this object. Receives PARSE from onPageLoadFinished, and
     * PARSE_OK or PARSE_ERROR from onParseFinished.
     */
    private Handler mProcessParseResponseHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case PARSE_OK:
                	
                	// Stored in mJSParseData so that doPlay and the live replay in onCompletion
                	// can read it later.
                	JSParsedData data=(JSParsedData)msg.obj;
                	mJSParseData = data;

                    // Online videos take their version list and current version from the result;
                    // live review videos take their segment URLs and durations.
                    if (mCurVideoType == VIDEO_TYPE_ONLINE)
                    {
                        mCurOnlineVideo.updateInfo((JSParsedData) msg.obj);
                    }
                    else if (mCurVideoType == VIDEO_TYPE_LIVE_REVIEW)
                    {
                        mCurLiveReviewVideo.updateParseData((JSParsedData) msg.obj);
                    }

                    if (mListener != null)
                    {
                        mListener.onGotParseData(mJSParseData);
                    }

                    // Play is posted to mMyHandler instead of being called directly, so doPlay
                    // runs after this case has returned.
                    mMyHandler.sendEmptyMessage(HANDLER_WHAT_PLAY);
                    break;

                case PARSE:
                    // parse the pending video once the js parser is ready
                    if (mCurVideoType == VIDEO_TYPE_LIVE || mCurVideoType == VIDEO_TYPE_ONLINE
                            || mCurVideoType == VIDEO_TYPE_LIVE_REVIEW)
                    {
                        parse();
                    }
                    break;
                case PARSE_ERROR:
                	// A parse failure counts as a failed play for statistics, and then tries the
                	// next site.
                	if(!mStateMachine.doAction(Action.EParseFail))
                	{
                		Log.e(LOG_TAG, "do action failed: "+Action.EParseFail.toString());
                	}
                    statisticsPlay(false);
                    processParseError();
                    break;
                default:
                    Log.w(LOG_TAG, "what ???");
                    break;
            }
        }
    };

    /**
     * On a parse failure, online and live move to the next site and parse again, once per site.
     * After the last site, and for other types, null parse data goes to the listener.
     */
    private void processParseError()
    {
        Log.i(LOG_TAG, "processParseError");
        // Cancels any pending play timeout, so it cannot start a second fallback for the same
        // failure.
        mHandlerPlayTimeout.removeMessages(HANDLER_WHAT_PLAY);
        if (mCurVideoType == VIDEO_TYPE_ONLINE)
        {
            Log.i(LOG_TAG, "process online parse error");
            // The switch count is pre-incremented before the comparison. With 3 sites, the first
            // failure gives 1 < 3 and switches, the second gives 2 < 3 and switches, and the third
            // gives 3 < 3, which yields -1. Each site is thus tried once before null is reported.
            // autoSwitchSite wraps back to index 0 after the last site.
            int newSiteIndex = ++mSiteSwitchNum < mCurOnlineVideo.mAllSiteString.size() ? mCurOnlineVideo.autoSwitchSite() : -1;
            if (newSiteIndex >= 0)
            {
                // Parses the newly chosen site; the listener hears about the switch after the
                // parse request has been made.
                parse();
                if (mListener != null)
                {
                    mListener.onAutoSwitchSite(mCurOnlineVideo.mSiteNameForShow, newSiteIndex);
                }
            }
            else
            {
                if (mListener != null)
                {
                    // null tells the listener that no parse data will follow for this video.
                    mListener.onGotParseData(null);
                }
            }
        }
        else if (mCurVideoType == VIDEO_TYPE_LIVE)
        {
            Log.i(LOG_TAG, "process live parse error");
            int newSiteIndex = ++mSiteSwitchNum < mCurLiveVideo.mAllSiteString.size() ? mCurLiveVideo.autoSwitchSite() : -1;
            if (newSiteIndex >= 0)
            {
                parse();
                if (mListener != null)
                {
                    mListener.onAutoSwitchSite(mCurLiveVideo.mSiteNameForShow, newSiteIndex);
                }
            }
            else
            {
                if (mListener != null)
                {
                    mListener.onGotParseData(null);
                }
            }
        }
        else
        {
            // Live review and every other type have no site fallback.
            if (mListener != null)
            {
                mListener.onGotParseData(null);
            }
        }
    }

    /**
     * Returns false when there is no fallback: after the last site of online and live, and always
     * for live review, local, network and unknown types.
     */
    private boolean processPlayError()
    {
        // Starts as handled. Only the no-site-left branches and the types without fallback set it
        // to false.
        boolean processResult = true;
        Log.i(LOG_TAG, "processPlayError");
        if (mCurVideoType == VIDEO_TYPE_ONLINE)
        {
            Log.i(LOG_TAG, "process online play error");
            // Counts the same way as processParseError and shares mSiteSwitchNum with it. Parse
            // failures and play failures together use up the site budget until a buffering end
            // resets it.
            int newSiteIndex = ++mSiteSwitchNum < mCurOnlineVideo.mAllSiteString.size() ? mCurOnlineVideo.autoSwitchSite() : -1;
            if (newSiteIndex >= 0)
            {
                // A play failure triggers a new parse on the new site, because each site has its
                // own page URL and parse info.
                parse();
                if (mListener != null)
                {
                    mListener.onAutoSwitchSite(mCurOnlineVideo.mSiteNameForShow, newSiteIndex);
                }
            }
            else
            {
                processResult = false;
            }
        }
        else if (mCurVideoType == VIDEO_TYPE_LIVE)
        {
            Log.i(LOG_TAG, "process live play error");
            int newSiteIndex = ++mSiteSwitchNum < mCurLiveVideo.mAllSiteString.size() ? mCurLiveVideo.autoSwitchSite() : -1;
            if (newSiteIndex >= 0)
            {
                parse();
                if (mListener != null)
                {
                    mListener.onAutoSwitchSite(mCurLiveVideo.mSiteNameForShow, newSiteIndex);
                }
            }
            else
            {
                processResult = false;
            }
        }
        else
        {
            processResult = false;
        }

        return processResult;
    }

    /**
     * Resets the site budget and remembers the channel. If the parser page has not loaded yet,
     * onPageLoadFinished parses it later.
     */
    public void play(LiveVideo liveVideo)
    {
        Log.i(LOG_TAG, "play live -- name: " + liveVideo.mChannelName);
        mCurVideoType = VIDEO_TYPE_LIVE;
        // Clearing mIsPushReenter re-enables position save and restore for this play.
        mIsPushReenter = false;
        mCurLiveVideo = liveVideo;
        mSiteSwitchNum = 0;
        if (!mIsJSParserReady)
        {
            Log.e(LOG_TAG, "js parser not ready !");
        }
        else
        {
            parse();
        }
    }

    /**
     * Unlike the other parsed types, mSiteSwitchNum is not reset here; live review has no site
     * fallback that would read it.
     */
    public void play(LiveReviewVideo liveVideo)
    {
        Log.i(LOG_TAG, "play live review -- program name: " + liveVideo.mProgramName);
        mCurVideoType = VIDEO_TYPE_LIVE_REVIEW;
        mIsPushReenter = false;
        mCurLiveReviewVideo = liveVideo;
        if (!mIsJSParserReady)
        {
            Log.e(LOG_TAG, "js parser not ready !");
        }
        else
        {
            parse();
        }
    }

    /**
     * Before replacing the current online video, handles the previous one's played position if it
     * was a movie or tv item playing locally. Trailers skip this step.
     */
    public void play(OnlineVideo onlineVideo, boolean isPlayTrailer)
    {
        Log.i(LOG_TAG, "play online -- name: " + onlineVideo.mVideoName + " episode index: " + onlineVideo.mEpisodeIndex);
        mCurVideoType = VIDEO_TYPE_ONLINE;
        mIsPushReenter = false;

        if (mCurOnlineVideo != null && !isPlayTrailer && mIsLocalPlay)
        {
            boolean isNeedRecord = false;
            if ("movie".equals(mCurOnlineVideo.mVideoType))
            {
                isNeedRecord = true;
            }
            else if ("tv".equals(mCurOnlineVideo.mVideoType))
            {
                isNeedRecord = true;
            }

            if (isNeedRecord)
            {
                // For the same video id, its saved position is deleted. For a different id, the
                // previous video's position is saved.
                boolean isSameAsLastOne = mCurOnlineVideo.mVideoInfor.getVideoId().equals(onlineVideo.mVideoInfor.getVideoId());
                if (isSameAsLastOne)
                {
                    mApp.getDataCenter().getVideoPlayedPositionRecordedMgr().deleteRecord(mCurOnlineVideo.mVideoInfor.getVideoId());
                }
                else
                {
                    recordLastVideoPosition(mCurOnlineVideo);
                }
            }
        }

        // The site budget is reset only after the previous video has been dealt with.
        mCurOnlineVideo = onlineVideo;
        mSiteSwitchNum = 0;
        if (isPlayTrailer)
        {
            // Trailers bypass the parser and the site fallback entirely.
            playTrailer(mCurOnlineVideo.mTrailerUrl);
        }
        else
        {
            if (!mIsJSParserReady)
            {
                Log.e(LOG_TAG, "js parser not ready !");
            }
            else if (!onlineVideo.mIsValid)
            {
                // An invalid video (no source for its episode, or an unknown site) is not parsed,
                // and nothing further happens.
                Log.w(LOG_TAG, "play this online video is invalid !");
            }
            else
            {
                parse();
            }
        }
    }

    /**
     * Saves the local player position in whole seconds, but only when it lies more than 60 seconds
     * from both ends. For a 5400 s video, 3000 s is recorded, while 60 s or 5350 s (at or past
     * 5340) are not.
     */
    public void recordLastVideoPosition(OnlineVideo onlineVideo)
    {
        // VideoView positions are in milliseconds; integer division drops the fraction.
        long curPositionSecond = mVideoView.getCurrentPosition() / 1000;
    
        if (curPositionSecond <= 60 || curPositionSecond >= (mVideoView.getDuration() / 1000 - 60))
        {
            Log.i(LOG_TAG, "position is not avalible");
        }
        else
        {
            Log.i(LOG_TAG, "record : " + onlineVideo.mVideoName);
            mApp.getDataCenter().getVideoPlayedPositionRecordedMgr().recordVideo(onlineVideo.mVideoInfor.getVideoId(), onlineVideo.mVideoType,
                    onlineVideo.mEpisodeIndex, (int) curPositionSecond);
        }
    }

    /**
     * Local and network videos skip parsing and go straight to playStreamUrl.
     */
    public void play(LocalVideo localVideo)
    {
        mCurVideoType = VIDEO_TYPE_LOCAL;
        mIsPushReenter = false;
        mCurLocalVideo = localVideo;
        playStream();
    }

    /**
     * True from pushReenter until the next play call. While set, position save and restore are
     * skipped, and push re-sends mCurPlayingUrl instead of uploading the file.
     */
    private boolean mIsPushReenter = false;

    /**
     * Sets up a local video without playing it. mCurPlayingUrl is left as it is, so a following
     * push re-sends whatever URL it already holds.
     */
    public void pushReenter(LocalVideo localVideo)
    {
        mIsPushReenter = true;
        mCurVideoType = VIDEO_TYPE_LOCAL;
        mCurLocalVideo = localVideo;
    }

    public void play(NetWorkVideo netWorkVideo)
    {
        mCurVideoType = VIDEO_TYPE_NETWORK;
        mIsPushReenter = false;
        mCurNetWorkVideo = netWorkVideo;
        playStream();
    }

    private void parse()
    {
        // A new parse replaces the attempt a pending timeout was guarding, so that timeout is
        // cancelled first.
        mHandlerPlayTimeout.removeMessages(HANDLER_WHAT_PLAY);
        if (mCurVideoType == VIDEO_TYPE_LIVE)
        {
            Log.i(LOG_TAG, "parse live");
            parseLive();
        }
        else if (mCurVideoType == VIDEO_TYPE_ONLINE)
        {
            Log.i(LOG_TAG, "parse online");
            parseOnline();
        }
        else if (mCurVideoType == VIDEO_TYPE_LIVE_REVIEW)
        {
            Log.i(LOG_TAG, "parse live review");
            parseLiveReview();
        }
        else
        {
            Log.e(LOG_TAG, "error video type !");
        }
    }

    /**
     * Plays the stored URL of a local or network video locally, even in remote mode.
     */
    private void playStream()
    {
        if (mCurVideoType == VIDEO_TYPE_LOCAL)
        {
            playStreamUrl(mCurLocalVideo.mVideoUrl, false);
        }
        else if (mCurVideoType == VIDEO_TYPE_NETWORK)
        {
            playStreamUrl(mCurNetWorkVideo.mVideoUrl, false);
        }
        else
        {
            Log.e(LOG_TAG, "error video type !");
        }
    }

    private void playStreamUrl(String url, boolean isPush)
    {
        // Empty URLs stop here and leave mCurPlayingUrl unchanged.
        if (StringUtils.IsEmpty(url))
        {
            Log.e(LOG_TAG, "stream url is null !");
        }
        else
        {
            // Stored before branching, because push reads mCurPlayingUrl rather than taking the
            // URL as a parameter.
            mCurPlayingUrl = url;
            Log.i(LOG_TAG, "play: " + url);
            if (!isPush)
            {
                Log.i(LOG_TAG, "do VideoView setVideoPath");
               
                // For local play, the state machine sees EGotStreamUrl before the player receives
                // the path.
                if(!mStateMachine.doAction(Action.EGotStreamUrl))
                {
                	Log.e(LOG_TAG, "do action failed: "+Action.EGotStreamUrl.toString());
                }
                mVideoView.setVideoPath(url);
            }
            else
            {
                push();
            }
        }
    }

    private void parseLive()
    {
        Log.i(LOG_TAG, "begin js parse...");
        Log.i(LOG_TAG, "name: " + mCurLiveVideo.mChannelName + "  siteName: " + mCurLiveVideo.mSiteName + "  type: " + mCurLiveVideo.mVideoType
                + "  pageUrl: " + mCurLiveVideo.mPageUrl + "  mediaType: " + mCurLiveVideo.mMediaType);
        // Records the parse start time that realPlay uses to size the play timeout.
        mTimeBeforeParse=System.currentTimeMillis();
        mParser.parseLiveStreamUrl(mCurLiveVideo.mSiteName, mCurLiveVideo.mPageUrl, mCurLiveVideo.mVideoType, mCurLiveVideo.mMediaType);
    }

    private void parseLiveReview()
    {
        Log.i(LOG_TAG, "begin js parse...");
        Log.i(LOG_TAG, "program name: " + mCurLiveReviewVideo.mProgramName + "  type: " + mCurLiveReviewVideo.mType + "  channel: "
                + mCurLiveReviewVideo.mChannel + "  startTime: " + mCurLiveReviewVideo.getStartTimeString() + "  endTime: "
                + mCurLiveReviewVideo.getEndTimeString());
        // Passes the compact start and end strings built by LiveReviewVideo. No parse start time
        // is recorded here, unlike parseLive and parseOnline.
        mParser.parseLiveReview(mCurLiveReviewVideo.mType, mCurLiveReviewVideo.mChannel, mCurLiveReviewVideo.getStartTimeString(),
                mCurLiveReviewVideo.getEndTimeString());
    }

    private void parseOnline()
    {
        if (!mCurOnlineVideo.mIsValid)
        {
            Log.w(LOG_TAG, "parseOnline this online video is invalid !");
        }
        else
        {
            Log.i(LOG_TAG, "begin js parse...");
            Log.i(LOG_TAG, "videoName: " + mCurOnlineVideo.mVideoName + "  siteName: " + mCurOnlineVideo.mSiteNameForParse + "  episodeIndex: "
                    + mCurOnlineVideo.mEpisodeNumber + "  version: " + mCurOnlineVideo.mVersionNumber + "  pageUrl: " + mCurOnlineVideo.mPageUrl
                    + "  videoUrl: " + mCurOnlineVideo.mVideoUrl + "  parseInfo: " + mCurOnlineVideo.mParseInfo);
            // Parse start time for realPlay's timeout; set only when the video is valid and a
            // parse is actually requested.
            mTimeBeforeParse=System.currentTimeMillis();
            mParser.parseVideo(mCurOnlineVideo.mSiteNameForParse, mCurOnlineVideo.mEpisodeNumber, mCurOnlineVideo.mPageUrl,
                    mCurOnlineVideo.mVersionNumber, mCurOnlineVideo.mParseInfo, mCurOnlineVideo.mVideoUrl);
        }
    }

    private void playTrailer(String url)
    {
        Log.i(LOG_TAG, "play trailer -- url: " + url);
        if (url == null || url.length() <= 0)
        {
            Log.e(LOG_TAG, "trailer url is empty !!!");
        }
        else
        {
            // A start time of -1 keeps realPlay from scheduling a play timeout for trailers.
            mTimeBeforeParse=-1;
            realPlay(url);
        }
    }

    /**
     * Picks the URL from the latest parse result: the next segment for live review, otherwise the
     * first media URL. Does nothing if no result has been stored.
     */
    private void doPlay()
    {
        if (mJSParseData == null)
        {
            Log.e(LOG_TAG, "mJSParseData is null !");
        }
        else
        {
            String url = null;
            if (mCurVideoType == VIDEO_TYPE_LIVE_REVIEW)
            {
                if (mCurLiveReviewVideo.isHasNextSegment())
                {
                    // getNextSegmentUrl advances the segment index, so each call moves one segment
                    // further through the program.
                    url = mCurLiveReviewVideo.getNextSegmentUrl();
                }
                else
                {
                    Log.w(LOG_TAG, "has not live review for this program: " + mCurLiveReviewVideo.mProgramName);
                }
            }
            else
            {
                // Only the first entry of the media list is played for live and online videos.
                url = mJSParseData.mMediaList.get(0);
            }

            if (url != null)
            {
                realPlay(url);
            }
        }
    }

    /**
     * Set by parseLive and parseOnline. realPlay reads them to size the play timeout and then
     * resets them to -1.
     */
    private long mTimeBeforeParse=-1;
    private long mTimeAfterParse=-1;
    private long mTimeLengthParse=-1;

    /**
     * In local mode, first plays the stop URL for any recorded P2P stream, then the given URL, and
     * schedules a play timeout when a parse start time is known. In remote mode, pushes the URL
     * instead.
     */
    private void realPlay(String url)
    {
    	// Cancels any older timeout, so at most one is pending from here on.
    	mHandlerPlayTimeout.removeMessages(HANDLER_WHAT_PLAY);
        if (mIsLocalPlay)
        {
            if (mCurVideoType == VIDEO_TYPE_LIVE)
            {
                // When a P2P URL was recorded, its stop URL is played and cleared. Only when none
                // was recorded is the new live URL checked for P2P support.
                if (mP2pSurpportUrl != null)
                {
                    Log.i(LOG_TAG, "to stop last p2p url.");
                    playStreamUrl(LiveVideo.generateP2pStopUrl(mP2pSurpportUrl), false);
                    mP2pSurpportUrl = null;
                }
                else
                {
                    if (LiveVideo.isSupportP2p(url))
                    {
                        Log.i(LOG_TAG, "record a p2p supported url");
                        mP2pSurpportUrl = url;
                    }
                }
            }
            else
            {
                // Non-live types also stop a P2P stream left over from an earlier live play.
                if (mP2pSurpportUrl != null)
                {
                    playStreamUrl(LiveVideo.generateP2pStopUrl(mP2pSurpportUrl), false);
                    mP2pSurpportUrl = null;
                }
            }

            // Plays the real URL; this overwrites the mCurPlayingUrl value that a stop URL may
            // have set just before.
            playStreamUrl(url, false);
            
            // Timeout sizing: parsing under one second gives PLAY_TIME_OUT (5000 ms); otherwise
            // five times the parse time, capped at 12000 ms. So 1800 ms of parsing gives 9000 ms,
            // and 3000 ms gives 15000 ms, cut to 12000.
            if(mTimeBeforeParse!=-1)
            {
            	mTimeAfterParse=System.currentTimeMillis();
            	mTimeLengthParse=mTimeAfterParse-mTimeBeforeParse;
            	
            	Log.i(LOG_TAG, "local play, parse time length (s): "+mTimeLengthParse/1000);
            	
            	long delay;
            	if(mTimeLengthParse<1000)
            	{
            		delay=PLAY_TIME_OUT;
            	}
            	else
            	{
            		delay=mTimeLengthParse*5;
            	}
            	
            	if(delay>12000)
            	{
            		delay=12000;
            	}
            	Log.i(LOG_TAG, "send play time out message :  "+delay);
                // If this fires before buffering ends or an error arrives, mHandlerPlayTimeout
                // treats it as a play error and tries the next site.
                mHandlerPlayTimeout.sendEmptyMessageDelayed(HANDLER_WHAT_PLAY,delay);
            }
        }
        else
        {
            playStreamUrl(url, true);
        }
        
         // Reset so that a later realPlay without a fresh parse, such as a segment jump or a
         // trailer, schedules no timeout.
         mTimeBeforeParse=-1;
         mTimeAfterParse=-1;
    }

    /**
     * Replays the last URL on the local player with a fixed 12-second timeout. No parse or P2P
     * handling happens here, and it plays locally even in remote mode.
     */
    public void rePlay()
    {
        Log.i(LOG_TAG, "rePlay");
        if (mCurPlayingUrl == null)
        {
            Log.e(LOG_TAG, "mCurPlayingUrl is null");
        }
        else
        {
            playStreamUrl(mCurPlayingUrl, false);
            Log.i(LOG_TAG, "send play time out message (rePlay):  "+12000);
            mHandlerPlayTimeout.sendEmptyMessageDelayed(HANDLER_WHAT_PLAY, 12*1000);
        }
    }

    public void saveCurPlayPosition()
    {
        // Does nothing after pushReenter. Otherwise, saves the VideoView position in milliseconds
        // locally, or the last renderer-reported position remotely.
        if (!mIsPushReenter)
        {
            mIsNeedRestorePlayPosition = true;
            if (mIsLocalPlay)
            {
                Log.i(LOG_TAG, "save local position");
                mCurPlayPosition = mVideoView.getCurrentPosition();
            }
            else
            {
                Log.i(LOG_TAG, "save remote position");
                mCurPlayPosition = mCurPushPlayingPosition;
            }
        }
    }

    public void restoreCurPlayPosition()
    {
        // Live channels never seek. For local live review, a segment offset saved by seek is
        // applied first and cleared. After that, a position saved by saveCurPlayPosition is
        // applied once, locally or through the renderer.
        if (!mIsPushReenter)
        {
            if (mCurVideoType == VIDEO_TYPE_LIVE)
            {
                Log.w(LOG_TAG, "live can not seek");
            }
            else
            {
                if (mIsLocalPlay)
                {
                    if (mCurVideoType == VIDEO_TYPE_LIVE_REVIEW)
                    {
                        long seekPos = mCurLiveReviewVideo.getSeekPos();
                        if (seekPos != -1)
                        {
                            Log.i(LOG_TAG, "live review seek remain.");
                            mVideoView.seekTo(seekPos);
                            mCurLiveReviewVideo.clearJumpSeekPos();
                        }
                    }
                }

                if (mIsNeedRestorePlayPosition)
                {
                    mIsNeedRestorePlayPosition = false;
                    if (mIsLocalPlay)
                    {
                        Log.i(LOG_TAG, "restore local position: " + mCurPlayPosition);
                        mVideoView.seekTo(mCurPlayPosition);
                    }
                    else
                    {
                        Log.i(LOG_TAG, "restore remote position: " + mCurPlayPosition);
                        // The renderer's seek takes an int, so the saved long is narrowed.
                        mApp.getDlnaClient().seek((int) mCurPlayPosition);
                    }
                }
            }
        }
    }

    public void playUseOutsidePlayer()
    {
        if (mCurPlayingUrl == null)
        {
            Log.e(LOG_TAG, "mCurPlayingUrl is null !");
        }
        else
        {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setDataAndType(Uri.parse(mCurPlayingUrl), "video/*");
            mContext.startActivity(it);
        }
    }

    public void push()
    {
        // Sends the current video to the renderer. The type checks are separate ifs, but only the
        // branch matching mCurVideoType runs. URL types use playOnlineMedia with mCurPlayingUrl;
        // local and network files are uploaded by PushLocalContentTask from their file path.
        if (mCurPlayingUrl == null)
        {
            Log.e(LOG_TAG, "mCurPlayingUrl is null !");
            if (mListener != null)
            {
                mListener.onPushSuccess(false);
            }
        }
        else
        {
            if (mCurVideoType == VIDEO_TYPE_LIVE)
            {
                if (mCurLiveVideo == null)
                {
                    Log.e(LOG_TAG, "mCurLiveVideo is null");
                    return;
                }

                Log.i(LOG_TAG, "push live -- name: " + mCurLiveVideo.mChannelName);
                // Success is reported to the listener, the state machine and the statistics only
                // when playOnlineMedia returns true.
                if (mApp.getDlnaClient().playOnlineMedia("video", mCurLiveVideo.mChannelName, mCurPlayingUrl, MediaPushPlayState.VIEW_TYPE_VIDEO, true))
                {
                    Log.i(LOG_TAG, "push sucess");
                    if (mListener != null)
                    {
                        mListener.onPushSuccess(true);
                    }
                    
                   
                    if(!mStateMachine.doAction(Action.EGotStreamUrl))
                    {
                    	Log.e(LOG_TAG, "do action failed: "+Action.EGotStreamUrl.toString());
                    }
                    
                    statisticsPush(true);
                }
                else
                {
                    Log.i(LOG_TAG, "push failed");
                    if (mListener != null)
                    {
                        mListener.onPushSuccess(false);
                    }

                    statisticsPush(false);
                }
            }

            if (mCurVideoType == VIDEO_TYPE_LIVE_REVIEW)
            {
                if (mCurLiveReviewVideo == null)
                {
                    Log.e(LOG_TAG, "mCurLiveReviewVideo is null");
                    return;
                }

                Log.i(LOG_TAG, "push live review -- name: " + mCurLiveReviewVideo.mProgramName);
                // Same flow as the live branch, except that the program name is used as the title.
                if (mApp.getDlnaClient().playOnlineMedia("video", mCurLiveReviewVideo.mProgramName, mCurPlayingUrl,
                        MediaPushPlayState.VIEW_TYPE_VIDEO, true))
                {
                    if (mListener != null)
                    {
                        mListener.onPushSuccess(true);
                    }
                    
                    if(!mStateMachine.doAction(Action.EGotStreamUrl))
                    {
                    	Log.e(LOG_TAG, "do action failed: "+Action.EGotStreamUrl.toString());
                    }
                    
                    statisticsPush(true);
                }
                else
                {
                    if (mListener != null)
                    {
                        mListener.onPushSuccess(false);
                    }
                    statisticsPush(false);
                }
            }

            if (mCurVideoType == VIDEO_TYPE_ONLINE)
            {
                if (mCurOnlineVideo == null)
                {
                    Log.e(LOG_TAG, "mCurOnlineVideo is null");
                    return;
                }

                Log.i(LOG_TAG, "push online -- name: " + mCurOnlineVideo.mVideoName);
                // Unlike the live branches, the last argument to playOnlineMedia is false here.
                if (mApp.getDlnaClient().playOnlineMedia("video", mCurOnlineVideo.mVideoName, mCurPlayingUrl,
                        MediaPushPlayState.VIEW_TYPE_VIDEO, false))
                {
                    if (mListener != null)
                    {
                        mListener.onPushSuccess(true);
                    }
                    
                    if(!mStateMachine.doAction(Action.EGotStreamUrl))
                    {
                    	Log.e(LOG_TAG, "do action failed: "+Action.EGotStreamUrl.toString());
                    }
                    
                    statisticsPush(true);
                }
                else
                {
                    if (mListener != null)
                    {
                        mListener.onPushSuccess(false);
                    }
                    statisticsPush(false);
                }
            }

            if (mCurVideoType == VIDEO_TYPE_LOCAL)
            {
                if (mCurLocalVideo == null)
                {
                    Log.e(LOG_TAG, "mCurOnlineVideo is null");
                    return;
                }

                Log.i(LOG_TAG, "push local -- name: " + mCurLocalVideo.mVideoName);

                // After pushReenter, the stored URL is pushed again, no file is uploaded, and the
                // result of playOnlineMedia is not checked.
                if (mIsPushReenter)
                {
                    Log.i(LOG_TAG, "reenter url: " + mCurPlayingUrl);
                    mApp.getDlnaClient().playOnlineMedia("video", mCurLocalVideo.mVideoName, mCurPlayingUrl, MediaPushPlayState.VIEW_TYPE_VIDEO,
                            false);
                }
                else
                {
                    String mediaType = "video";
                    PushLocalContentTask pushTask = new PushLocalContentTask(mContext, mediaType);
                    String filePath = mCurLocalVideo.mVideoUrl;
                    Log.i(LOG_TAG, "push video: " + mCurLocalVideo.mVideoName + "  path is: " + filePath);
                    // A missing file returns without any listener call, so onPushSuccess is
                    // reported neither way.
                    if (!AndroidTools.isFileExists(filePath))
                    {
                        Log.w(LOG_TAG, "file is not exists");
                        return;
                    }
                    else
                    {
                        pushTask.execute(filePath, mCurLocalVideo.mVideoName);
                    }
                }

                // Reached once the upload task has started or the reenter push was sent; success
                // is reported without waiting for a result.
                if (mListener != null)
                {
                    mListener.onPushSuccess(true);
                }
                
                if(!mStateMachine.doAction(Action.EGotStreamUrl))
                {
                	Log.e(LOG_TAG, "do action failed: "+Action.EGotStreamUrl.toString());
                }
                
                statisticsPush(true);
            }

            if (mCurVideoType == VIDEO_TYPE_NETWORK)
            {
                if (mCurNetWorkVideo == null)
                {
                    Log.e(LOG_TAG, "mCurNetWorkVideo is null");
                    return;
                }

                Log.i(LOG_TAG, "push network -- name: " + mCurNetWorkVideo.mVideoName);
                String mediaType = "video";
                PushLocalContentTask pushTask = new PushLocalContentTask(mContext, mediaType);
                // The network video's mVideoUrl is treated as a file path here and must exist on
                // the device.
                String filePath = mCurNetWorkVideo.mVideoUrl;
                Log.i(LOG_TAG, "push video: " + mCurNetWorkVideo.mVideoName + "  path is: " + filePath);
                if (!AndroidTools.isFileExists(filePath))
                {
                    Log.w(LOG_TAG, "file is not exists");
                    return;
                }
                else
                {
                    pushTask.execute(filePath, mCurNetWorkVideo.mVideoName);
                }

                if (mListener != null)
                {
                    mListener.onPushSuccess(true);
                }
                
                if(!mStateMachine.doAction(Action.EGotStreamUrl))
                {
                	Log.e(LOG_TAG, "do action failed: "+Action.EGotStreamUrl.toString());
                }
                
                statisticsPush(true);
            }
        }
    }

    public long getDuration()
    {
        // Local live review reports the whole program length from the parse data; other local
        // types ask the VideoView. Remote play uses the last renderer-reported duration, falling
        // back to the VideoView while that is still 0.
        return (mIsLocalPlay) ? ((mCurVideoType == VIDEO_TYPE_LIVE_REVIEW) ? mCurLiveReviewVideo.getTotalDuration() : mVideoView.getDuration())
                : ((mCurPushPlayingDuration == 0 ? mVideoView.getDuration() : mCurPushPlayingDuration));
    }

    public long getPosition()
    {
        // Local live review turns the in-segment position into a whole-program position through
        // getCurrentPlayingPos. Remote play falls back to the VideoView until the renderer reports
        // a non-zero position.
        return (mIsLocalPlay) ? ((mCurVideoType == VIDEO_TYPE_LIVE_REVIEW) ? mCurLiveReviewVideo.getCurrentPlayingPos(mVideoView.getCurrentPosition())
                : mVideoView.getCurrentPosition()) : (mCurPushPlayingPosition == 0 ? mVideoView.getCurrentPosition() : mCurPushPlayingPosition);
    }

    public int getMaxVolume()
    {
        // Remote volume uses a fixed 0 to 10 scale, matched by getCurVolume and seekVolume.
        return mIsLocalPlay ? (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) : 10;
    }

    public int getCurVolume()
    {
        // A renderer volume of 55 reads as 5, since integer division drops the remainder.
        return mIsLocalPlay ? (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) : (mCurPushVolume / 10);
    }

    public void seekVolume(int vol)
    {
        if (mIsLocalPlay)
        {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        }
        else
        {
            // Scales the 0 to 10 value up: 7 is sent as 70.
            mApp.getDlnaClient().setVolume(vol * 10);
        }
    }

    /**
     * False from a remote seek until either the next PLAYING report or the playback-info request 3
     * seconds later. While false, Notify keeps renderer position reports from the listener.
     */
    private boolean mIsPushSeekSuccess = true;
    
    public void seek(long position)
    {
        Log.i(LOG_TAG, "seek to : " + position);
        if (mIsLocalPlay)
        {
            if (mCurVideoType == VIDEO_TYPE_LIVE_REVIEW)
            {
                // Maps a whole-program position to a segment. -1 means the target lies in the
                // segment already playing.
                int switchToWhere = mCurLiveReviewVideo.switchToWitchSegment(position);
                if (switchToWhere == -1)
                {
                    Log.i(LOG_TAG, "same segment: " + switchToWhere);
                    // Same segment: seeks to the offset inside it.
                    mVideoView.seekTo(mCurLiveReviewVideo.needSeekPos(position));
                }
                else
                {
                    Log.i(LOG_TAG, "jump segment to: " + switchToWhere);
                    // Other segment: saves the in-segment offset and sets the index one past the
                    // target, so getNextSegmentUrl later continues after it. Then plays the target
                    // segment; restoreCurPlayPosition applies the saved offset afterwards.
                    long needSavePos = mCurLiveReviewVideo.needSeekPos(position);
                    mCurLiveReviewVideo.saveSeekPos(needSavePos);
                    mCurLiveReviewVideo.setBaseSegmentIndex(switchToWhere + 1);
                    realPlay(mCurLiveReviewVideo.getSegmentUrl(switchToWhere));
                }
            }
            else
            {
                mVideoView.seekTo(position);
            }
        }
        else
        {
        	mIsPushSeekSuccess=false;
        	// Queues a playback-info request 3 seconds out, which also lifts the block on position
        	// reports if no PLAYING report comes first.
        	mGetPlaybackInfoHandler.sendEmptyMessageDelayed(MSG_WHAT_GET_PUSH_PLAY_INFO, 3000);
            mApp.getDlnaClient().seek((int) position);
        }
    }
    
    private final int MSG_WHAT_GET_PUSH_PLAY_INFO = 0;
    private final int DELAY_GET_PUSH_PLAY_INFO=5000;
    
    /**
     * Any message asks the renderer for playback info and sets mIsPushSeekSuccess back to true.
     */
    private Handler mGetPlaybackInfoHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	Log.i(LOG_TAG, "get playback info for fix the not has playing message bug.");
            mApp.getDlnaClient().getPlayBackInfo();
            mIsPushSeekSuccess=true;
        }
    };
    
	private void sendGetCurPushPlaybackInfoHandler()
	{
		// Removes every pending message of mGetPlaybackInfoHandler, including one queued by seek,
		// and asks again after DELAY_GET_PUSH_PLAY_INFO.
		mGetPlaybackInfoHandler.removeCallbacksAndMessages(null);
		mGetPlaybackInfoHandler.sendEmptyMessageDelayed(MSG_WHAT_GET_PUSH_PLAY_INFO, DELAY_GET_PUSH_PLAY_INFO);
	}


    public void stop()
    {
        Log.i(LOG_TAG, "stop");
        // Stops only the local VideoView; the renderer, the state machine and pending timeouts are
        // left alone.
        mVideoView.stopPlayback();
    }

    public boolean isLiving()
    {
        // Reports whether the core is between init and uninit, not whether a live channel is
        // playing.
        return mIsLive;
    }

    public boolean isPlaying()
    {
        // Reflects only the local VideoView, even in remote mode.
        return mVideoView.isPlaying();
    }

    public void pause(boolean isPushPlayPlause)
    {
        // record play position
        if (mCurOnlineVideo != null && mIsLocalPlay)
        {
            boolean isNeedRecord = false;
            if ("movie".equals(mCurOnlineVideo.mVideoType))
            {
                isNeedRecord = true;
            }
            else if ("tv".equals(mCurOnlineVideo.mVideoType))
            {
                isNeedRecord = true;
            }

            if (isNeedRecord)
            {
                recordLastVideoPosition(mCurOnlineVideo);
            }
        }
        
       
    	// EPause reaches the state machine in both modes, before the player or renderer is
    	// touched.
    	if(!mStateMachine.doAction(Action.EPause))
    	{
    		Log.e(LOG_TAG, "do action failed: "+Action.EPause.toString());
    	}
        

        if (mIsLocalPlay)
        {
            Log.i(LOG_TAG, "local play to pause");
            // The VideoView is paused only if it is playing; otherwise only a warning is logged,
            // and the state machine has already been told.
            if(mVideoView.isPlaying())
            {
                mVideoView.pause();
            }
            else
            {
                Log.w(LOG_TAG, "Fail to local play to pause by VideoView state !");
            }
        }
        else
        {
            Log.i(LOG_TAG, "remote play pause");
            // The flag decides whether the renderer itself is told to pause; uninit passes false.
            if (isPushPlayPlause)
            {
                // pause state on the remote renderer
                mApp.getDlnaClient().setState(Constants.MediaPlayAsyncSet.PAUSE);
            }
            // mIsPushPlaying is cleared even when the renderer was not asked to pause.
            mIsPushPlaying = false;
        }
    }

    public void start()
    {
        // A local start happens only when the state machine is in EPaused. Remote start always
        // asks the renderer to play.
        if (mIsLocalPlay)
        {
            Log.i(LOG_TAG, "local play start");
            if(mStateMachine.getCurState()==PlayState.EPaused)
            {
            	Log.i(LOG_TAG, "do make local player start");
            	mVideoView.start();
            }
            else
            {
            	Log.i(LOG_TAG, "is not paused state");
            }
        }
        else
        {
            Log.i(LOG_TAG, "remote play start");
            // play state on the remote renderer
            mApp.getDlnaClient().setState(Constants.MediaPlayAsyncSet.START);
            mIsPushPlaying = true;
        }
    }
    
    public void resume()
    {
   	    // Unlike start, this starts the local player without checking the state machine, and does
   	    // nothing in remote mode.
   	    if(mIsLocalPlay)
   	    {
   	    	  Log.i(LOG_TAG, "local play resume");
   	  	      mVideoView.start();
   	    }
   	    else
   	    {
   	    	  Log.i(LOG_TAG, "remote play resume");
   	    }
    }

    public void init()
    {
        Log.i(LOG_TAG, "init");
        // Re-arms mIsLive, so a core that went through uninit processes callbacks again.
        mIsLive = true;

        if (mApp.getDlnaClient() != null)
        {
            // Registration is what routes renderer messages into Notify.
            mApp.getDlnaClient().RegisterUser(this);
        }
    }

    public void uninit()
    {
        Log.i(LOG_TAG, "uninit");
        if (mApp != null)
        {
            if (mApp.getDlnaClient() != null)
            {
                mApp.getDlnaClient().UnRegisterUser(this);
            }
            else
            {
                Log.e(LOG_TAG, "mApp.getDlnaClient() == null");
            }
        }
        else
        {
            Log.e(LOG_TAG, "mApp == null !!!");
        }

        // Records the online position and pauses locally without telling the renderer to pause.
        pause(false);
        // Drops queued timeouts, parse results and plays, so nothing restarts after teardown.
        mHandlerPlayTimeout.removeMessages(HANDLER_WHAT_PLAY);
        // Only PARSE_OK is removed here; PARSE or PARSE_ERROR messages already queued still run.
        mProcessParseResponseHandler.removeMessages(PARSE_OK);
        mMyHandler.removeMessages(HANDLER_WHAT_PLAY);
        mIsLive = false;
    }

    public boolean isPushPlaying()
    {
        return mIsPushPlaying;
    }

    public boolean isUrlChanged()
    {
        return mApp.getDlnaClient().getPushMediaPlayState().getIsActualPush();
    }

    private boolean isXiaoMiBox()
    {
        // Returns true when the current renderer's name contains the marker string. Notify uses
        // this to ignore pause reports for live channels.
        String curDmrName = mApp.getDlnaClient().getCurDmrName();
        boolean isXiaoMiBox = false;
        if (curDmrName != null)
        {
            isXiaoMiBox = curDmrName.contains("小米");
        }
        else
        {
            Log.w(LOG_TAG, "curDmrName is null");
        }
        return isXiaoMiBox;
    }

    @Override
    public void Notify(Message message)
    {
        // arg1 carries the message type, arg2 the play state, and obj the value. mListener is
        // called here without a null check, so a listener must be set once init has registered
        // this object.
        switch (message.arg1)
        {
            // playback status reported by the remote renderer
            case Constants.DLNA_MSG_TYPE.PLAY:
                switch (message.arg2)
                {
                    case Constants.MediaPlayState.DURATION: // duration
                        int duration = (Integer) message.obj;
                        Log.i(LOG_TAG, "duration: " + duration);
                        // Stored in every mode, but forwarded only in remote mode.
                        mCurPushPlayingDuration = duration;

                        if (!mIsLocalPlay)
                        {
                            mListener.onPushDuration(duration);
                        }
                        break;
                    case Constants.MediaPlayState.POSITION: // position
                        int position = (Integer) message.obj;
                        Log.i(LOG_TAG, "position: " + position);
                        mCurPushPlayingPosition = position;
                        // Position reports are held back from the listener while a remote seek is
                        // pending.
                        if(mIsPushSeekSuccess)
                        {
	                        if (!mIsLocalPlay)
	                        {
	                            mListener.onPushPostion(position);
	                        }
                        }
                        break;
                    case Constants.MediaPlayState.NOMEDIA: // no media
                        Log.i(LOG_TAG, "nomedia");
                        // NOMEDIA and OPEN_FAILED both count as a play error for the state machine
                        // and as a failed push for statistics.
                        mListener.onPushLoadingNotice("哦 ~ 未找到媒体文件");
                        
                        if(!mStateMachine.doAction(Action.EPlayError))
                        {
                        	Log.e(LOG_TAG, "do action failed: "+Action.EPlayError.toString());
                        }
                        statisticsPush(false);
                        break;
                    case Constants.MediaPlayState.OPEN_FAILED: // open failed
                        Log.i(LOG_TAG, "open failed !");
                        mListener.onPushLoadingNotice("远程打开媒体文件失败, 请检查网络.");
                        
                        if(!mStateMachine.doAction(Action.EPlayError))
                        {
                        	Log.e(LOG_TAG, "do action failed: "+Action.EPlayError.toString());
                        	AndroidTools.printFunctionCallStack(LOG_TAG, 5);
                        }
                        statisticsPush(false);
                        break;
                        
                    case Constants.MediaPlayState.PLAYING: // playing
                        Log.i(LOG_TAG, "playing");
                        // PLAYING confirms any pending remote seek and ends buffering in the state
                        // machine.
                        mIsPushSeekSuccess=true;
                        mListener.onPushLoadingNotice("正在设备  " + mApp.getDlnaClient().getCurDmrName() + "  上播放...");
                        
                       
						if (!mStateMachine.doAction(Action.EBufferEnd)) 
						{
                        	Log.e(LOG_TAG, "do action failed: "+Action.EBufferEnd.toString());
                        }
                        
                        mIsPushPlaying = true;
                        if (!mIsLocalPlay)
                        {
                            mListener.onPushPlaying(true);
                        }
                        break;
                    case Constants.MediaPlayState.PAUSED: // paused
                        Log.i(LOG_TAG, "paused");

                        // For live channels on such a renderer, a pause report leaves the state
                        // machine, flags and listener unchanged.
                        if (isXiaoMiBox() && mCurVideoType == VIDEO_TYPE_LIVE)
                        {
                            Log.i(LOG_TAG, "is xiao mi box and is live, ignore pause message");
                        }
                        else
                        {
                            mListener.onPushLoadingNotice("播放暂停");
                            if(!mStateMachine.doAction(Action.EPause))
                            {
                            	Log.e(LOG_TAG, "do action failed: "+Action.EPause.toString());
                            }
                            
                            mIsPushPlaying = false;

                            if (!mIsLocalPlay)
                            {
                                mListener.onPushPlaying(false);
                            }
                        }
                        break;
                    case Constants.MediaPlayState.STOPED: // stopped
                        Log.i(LOG_TAG, "stoped");
                        // STOPED only updates flags and the listener; no state machine action is
                        // taken.
                        mListener.onPushLoadingNotice("播放停止");

                        mIsPushPlaying = false;

                        if (!mIsLocalPlay)
                        {
                            mListener.onPushPlaying(false);
                        }
                        break;
                    case Constants.MediaPlayState.TRANSITIONING: // transitioning
                        Log.i(LOG_TAG, "transitioning");
                        // TRANSITIONING is treated as the start of buffering.
                        mListener.onPushLoadingNotice("正在加载中... 请稍等。");
                        
                        if(!mStateMachine.doAction(Action.EBufferStart))
                        {
                        	Log.e(LOG_TAG, "do action failed: "+Action.EBufferStart.toString());
                        }
                        break;
                    case Constants.MediaPlayState.MUTE: // mute
                        // obj is a Boolean for MUTE and an Integer for the numeric states.
                        if ((Boolean) message.obj)
                        {
                            Log.i(LOG_TAG, "is mute");
                        }
                        else
                        {
                            Log.i(LOG_TAG, "not mute");
                        }
                        break;
                    case Constants.MediaPlayState.VOLUME: // volume
                        int vol = (Integer) message.obj;
                        Log.i(LOG_TAG, "volume: " + vol);
                        // Kept raw; getCurVolume scales it to 0 to 10.
                        mCurPushVolume = vol;
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Runs when a play or buffering timeout expires and treats it as a play error by trying the
     * next site through processPlayError. If that returns false, the listener's onError is called.
     */
    private Handler mHandlerPlayTimeout = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            Log.i(LOG_TAG, "play timeout !!!");
            
            // The state machine receives EPlayTimeout before the mIsLive check, so it sees even a
            // timeout that arrives after uninit.
            if(!mStateMachine.doAction(Action.EPlayTimeout))
            {
            	Log.e(LOG_TAG, "do action failed: "+Action.EPlayTimeout.toString());
            }
            
            if (!mIsLive)
            {
                Log.e(LOG_TAG, "VideoPlayCore" + " has died !");
                AndroidTools.printFunctionCallStack(LOG_TAG, 5);
                return;
            }
            else
            {
            	// A true result means a new site is being parsed. Otherwise, every site has been
            	// tried and the listener gets onError.
            	if(processPlayError())
            	{
            		Log.i(LOG_TAG, "process play timeout by switch is ok .");
            	} 
            	else
            	{
            		Log.w(LOG_TAG, "play time out and has try all site.");
            		if (mListener != null)
            		{
            			mListener.onError();
            		}
            	}
            }
        }

    };

    private void statisticsPlay(boolean isSuccess)
    {
        // Only online, live, local and network plays are counted; live review plays are not.
        if (mCurVideoType == VIDEO_TYPE_ONLINE)
        {
            AndroidTools.statisticsPlay(mContext, isSuccess, false, mCurOnlineVideo.mVideoType, false);
        }
        else if (mCurVideoType == VIDEO_TYPE_LIVE)
        {
            AndroidTools.statisticsPlay(mContext, isSuccess, true, null, false);
        }
        else if (mCurVideoType == VIDEO_TYPE_LOCAL || mCurVideoType == VIDEO_TYPE_NETWORK)
        {
            AndroidTools.statisticsPlay(mContext, isSuccess, false, null, true);
        }
    }

    private void statisticsPush(boolean isSuccess)
    {
        AndroidTools.statisticsPush(mApp, isSuccess, false);
    }

    /**
     * For live review, finishing a segment moves on to the next one, and the program completes
     * only after the last segment. Live channels report completion and then replay the first URL
     * of the stored parse result through doPlay.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        Log.i(LOG_TAG, "onCompletion");
        if (mCurVideoType == VIDEO_TYPE_LIVE_REVIEW)
        {
            if (mCurLiveReviewVideo.isHasNextSegment())
            {
                realPlay(mCurLiveReviewVideo.getNextSegmentUrl());
            }
            else
            {
               
            	 if(!mStateMachine.doAction(Action.EPlayComplete))
                 {
                 	Log.e(LOG_TAG, "do action failed: "+Action.EPlayComplete.toString());
                 }
            }
        }
        else
        {
            if(!mStateMachine.doAction(Action.EPlayComplete))
            {
             	Log.e(LOG_TAG, "do action failed: "+Action.EPlayComplete.toString());
            }
            
            if (mCurVideoType == VIDEO_TYPE_LIVE)
            {
                Log.i(LOG_TAG, "is live, replay !");
                doPlay();
            }
        }
    }

    /**
     * Handles only buffering start and end; always returns false.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        switch (what)
        {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            	Log.i(LOG_TAG, "Buffering Start.");
            	if(!mStateMachine.doAction(Action.EBufferStart))
            	{
            		Log.e(LOG_TAG, "do action failed: "+Action.EBufferStart.toString());
            	}
            	
                // The player is paused while buffering; in local mode, BUFFERING_END starts it
                // again.
                mVideoView.pause();
                
                if (mListener != null)
                {
                    mListener.onBuffering(true);
                }
                
                // Any pending timeout is replaced by a 6-second buffering timeout, set only for
                // local online and live play.
                mHandlerPlayTimeout.removeMessages(HANDLER_WHAT_PLAY);
                if(mIsLocalPlay)
                {
                	if(mCurVideoType==VIDEO_TYPE_ONLINE||mCurVideoType==VIDEO_TYPE_LIVE)
                	{
                		// if time out then process error 
                		mHandlerPlayTimeout.sendEmptyMessageDelayed(HANDLER_WHAT_PLAY,6000);
                		
                	}
                }
                
                break;
                
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            	Log.i(LOG_TAG, "Buffering End.");
            	
            	if(!mStateMachine.doAction(Action.EBufferEnd))
            	{
            		Log.e(LOG_TAG, "do action failed: "+Action.EBufferEnd.toString());
            	}
            	
            	if (mIsLocalPlay)
                {
                    // Restarted only in local mode, matching the pause applied on buffering start.
                    mVideoView.start();
                }
            	
                if (mListener != null)
                {
                    mListener.onBuffering(false);
                }
                if (mCurVideoType == VIDEO_TYPE_LIVE)
                {
                    if (mCurLiveVideo != null)
                    {
                        // A live source that reaches buffering end is remembered as the channel's
                        // last played source.
                        mCurLiveVideo.recordLastPlayedSourceId();
                    }
                }

                if (mListener != null)
                {
                    mListener.onStartPlay();
                }

                // A successful start cancels the timeout and resets the site budget, so later
                // failures begin a fresh round of switches.
                mHandlerPlayTimeout.removeMessages(HANDLER_WHAT_PLAY);
                mSiteSwitchNum = 0;
                
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
    	// Stays true when a site switch takes over, when there is no listener, or after uninit.
    	// Otherwise the listener's own return value is used.
    	boolean result = true;
    	Log.i(LOG_TAG, "onError");
    	
    	if(!mStateMachine.doAction(Action.EPlayError))
    	{
    		Log.e(LOG_TAG, "do action failed: "+Action.EPlayError.toString());
    	}
    	
    	
    	// Counted as a failed play before the mIsLive check, so errors after uninit are still
    	// counted.
    	statisticsPlay(false);
        if (!mIsLive)
        {
            Log.e(LOG_TAG, "VideoPlayCore" + " has died !");
            AndroidTools.printFunctionCallStack(LOG_TAG, 5);
        }
        else
        {
            // Before falling back, the player is paused and the pending timeout cancelled, so that
            // timer cannot start a second fallback.
            mVideoView.pause();
            mHandlerPlayTimeout.removeMessages(HANDLER_WHAT_PLAY);
            if (!processPlayError())
            {
            	if (mListener != null)
                {
                	result = mListener.onError();
                }
            } 
            else
            {
            	Log.i(LOG_TAG, "process error by switch is ok .");
            }
    	}
    
    	return result;
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        // Only counts a successful play. The listener's onStartPlay comes from BUFFERING_END in
        // onInfo instead.
        Log.i(LOG_TAG, "onPrepared");
        
        statisticsPlay(true);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
    }

    @Override
    public void onGetDefinitionListFinished(boolean result, List<String> definitionListString)
    {
    }

    /**
     * A program replayed as several segments. Parse data supplies the segment URLs in mMediaList
     * and the durations in mDurationList, in the same unit as player positions. mCurSegmentIndex
     * counts segments already handed out, so the playing segment is one less.
     */
    public static class LiveReviewVideo
    {
        JSParsedData mParseData;
        private String mVersionShowName;
        private int mCurSegmentIndex = 0;
        /**
         * -1 means no in-segment offset is waiting to be applied by restoreCurPlayPosition.
         */
        private long mSaveJumpSegSeekPos = -1;
        String mProgramName;
        String mType;
        String mChannel;
        String mDateString;
        String mStartTime;
        String mEndTime;

        /**
         * The date is expected as year-month-day joined by "-", and the times as hour:minute, as
         * the splitting and replacing below require.
         */
        public LiveReviewVideo(String programName, String type, String channel, String dateString, String startTime,
                String endTime)
        {
            mProgramName = programName;
            mType = type;
            mChannel = channel;
            mDateString = dateString;
            mStartTime = startTime;
            mEndTime = endTime;
        }

        public String getStartTimeString()
        {
            // Only separators are stripped: "yyyy-MM-dd" plus "HH:mm" becomes "yyyyMMddHHmm".
            String date = mDateString.replace("-", "");
            String time = mStartTime.replace(":", "");
            return date + time;
        }

        /**
         * An end time not after the start time (the last program of a day ends at "00:00") falls
         * on the next day.
         */
        public String getEndTimeString()
        {
            String date = mDateString.replace("-", "");
            String time = mEndTime.replace(":", "");
            // Four-digit HHmm strings compare in time order. An end of "0000" against a start of
            // "2330" is not later, so the date moves one day on.
            if (time.compareTo(mStartTime.replace(":", "")) <= 0)
            {
                String[] ymd = mDateString.split("-");
                // The lenient calendar rolls a day past the end of the month into the next month
                // or year, and the format pads the result back to yyyyMMdd.
                GregorianCalendar next = new GregorianCalendar(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1,
                        Integer.parseInt(ymd[2]) + 1);
                date = String.format("%04d%02d%02d", next.get(GregorianCalendar.YEAR), next.get(GregorianCalendar.MONTH) + 1,
                        next.get(GregorianCalendar.DAY_OF_MONTH));
            }
            return date + time;
        }

        public void updateParseData(JSParsedData data)
        {
            mParseData = data;
        }

        public long getTotalDuration()
        {
            // Returns 0 until parse data is stored, so getDuration then reports 0.
            if (mParseData == null)
            {
                Log.e(LOG_TAG, "mParseData == null !");
                return 0;
            }
            return mParseData.mTotalDuration;
        }

        public void saveSeekPos(long pos)
        {
            mSaveJumpSegSeekPos = pos;
        }

        public long getSeekPos()
        {
            return mSaveJumpSegSeekPos;
        }

        public void clearJumpSeekPos()
        {
            mSaveJumpSegSeekPos = -1;
        }

        /**
         * converts a position inside the playing segment to a position in the whole program
         */
        public long getCurrentPlayingPos(long singleSegmentPos)
        {
            if (mParseData == null)
            {
                Log.e(LOG_TAG, "mParseData == null !");
                return 0;
            }

            // Example: durations 600000, 600000, 300000 with mCurSegmentIndex 2 means segment 1 is
            // playing. d sums only segment 0 to 600000, so an in-segment position of 120000 gives
            // 720000.
            int curPlaySegment = getCurPlayingSegment();
            long d = 0;
            for (int i = 0; i < mParseData.mDurationList.size(); i++)
            {
                if (i < curPlaySegment)
                {
                    d += mParseData.mDurationList.get(i).longValue();
                }
            }
            return d + singleSegmentPos;
        }

        /**
         * returns the segment holding seekPos, or -1 if it is the playing one
         */
        public int switchToWitchSegment(long seekPos)
        {
            if (mParseData == null)
            {
                Log.e(LOG_TAG, "mParseData == null !");
                return -1;
            }

            int curPlaySegment = getCurPlayingSegment();
            int dropDownPos = 0;
            long d = 0;
            // Finds the first segment whose cumulative end reaches seekPos. With the same
            // durations, 900000 lands in segment 1 (600000 < 900000 <= 1200000). A position
            // exactly on a boundary stays in the earlier segment.
            for (int i = 0; i < mParseData.mDurationList.size(); i++)
            {
                d += mParseData.mDurationList.get(i).longValue();
                if (d >= seekPos)
                {
                    dropDownPos = i;
                    break;
                }
            }

            // -1 tells seek to stay in the current segment and only seek within it.
            if (dropDownPos == curPlaySegment)
            {
                dropDownPos = -1;
            }
            return dropDownPos;
        }

        private int getCurPlayingSegment()
        {
            // Index values 0 and 1 both map to segment 0, since 0 means no segment has been handed
            // out yet.
            return mCurSegmentIndex == 0 ? 0 : mCurSegmentIndex - 1;
        }

        public String getSegmentUrl(int segmentPos)
        {
            if (mParseData == null)
            {
                Log.e(LOG_TAG, "mParseData == null !");
                return "";
            }
            // Returns "" when there is no parse data and null for an index outside the media list;
            // realPlay passes either on to playStreamUrl, which ignores empty URLs.
            return (segmentPos >= 0 && segmentPos < mParseData.mMediaList.size()) ? mParseData.mMediaList.get(segmentPos) : null;
        }

        /**
         * converts a position in the whole program to a position inside its segment
         */
        public long needSeekPos(long seekPos)
        {
            if (mParseData == null)
            {
                Log.e(LOG_TAG, "mParseData == null !");
                return 0;
            }

            // Subtracts the durations before the target segment. With 600000, 600000, 300000, the
            // position 900000 gives 300000 inside segment 1; positions past the total give 0.
            long d = 0;
            for (int i = 0; i < mParseData.mDurationList.size(); i++)
            {
                d += mParseData.mDurationList.get(i).longValue();
                if (d >= seekPos)
                {
                    long t = d - mParseData.mDurationList.get(i).longValue();
                    seekPos -= t;
                    return seekPos;
                }
            }
            return 0;
        }

        public void setBaseSegmentIndex(int index)
        {
            mCurSegmentIndex = index;
        }

        public boolean isHasNextSegment()
        {
            // True while segments remain that have not been handed out, and false before parse
            // data exists.
            return mParseData != null && mParseData.mMediaList != null && mParseData.mMediaList.size() != 0
                    && mCurSegmentIndex < mParseData.mMediaList.size();
        }

        public String getNextSegmentUrl()
        {
            // Callers check isHasNextSegment first. The index is advanced after reading, so it
            // always points at the next segment to hand out.
            String rtn = mParseData.mMediaList.get(mCurSegmentIndex);
            mCurSegmentIndex++;
            return rtn;
        }
    }

    /**
     * A live channel with its list of source sites. The current source is tracked by
     * mSiteNameForShow, and autoSwitchSite moves it on and refreshes mSiteName and mPageUrl, which
     * parseLive passes to the parser.
     */
    public static class LiveVideo
    {
        static final String MARK_SERPERATOR = "-";
        private String mP2pPlayUrl;
        private String mP2pStopUrl;
        String mSiteNameForShow;
        private List<String> mAllProgramString = new ArrayList<String>();
        public List<String> mAllSiteString = new ArrayList<String>();
        /**
         * Maps each position in mAllSiteString to the source id of the site at that position.
         */
        private SparseIntArray SiteNameIndexToSourceidMap = new SparseIntArray();
        public boolean mIsSupportP2P = false;
        public FrameData2 mFrameData;
        String mChannelName;
        String mVideoType;
        String mMediaType;
        String mSiteName;
        String mPageUrl;
        int mChannelId;
        LiveChannleData2 mLiveChannelData;

        public LiveVideo(FrameData2 frameData, LiveChannleData2 liveChannelData, int channelId,
                List<ChannlePlaySourceInfor> sourceSites, String channelName, String videoType, String mediaType,
                String siteName, String pageUrl)
        {
            mFrameData = frameData;
            mChannelName = channelName;
            mVideoType = videoType;
            mMediaType = mediaType;
            mSiteName = siteName;
            mPageUrl = pageUrl;
            mChannelId = channelId;
            mLiveChannelData = liveChannelData;
            // The site list is built first, because parseSourceSites uses mSiteName, set above, to
            // choose mSiteNameForShow.
            parseSourceSites(sourceSites);
            parseProgramList();
        }

        public void setP2pPlayUrl(String url)
        {
            mP2pPlayUrl = url;
        }

        public String getP2pPlayUrl()
        {
            return mP2pPlayUrl;
        }

        public static boolean isSupportP2p(String url)
        {
            // Returns false for every URL, so realPlay never records mP2pSurpportUrl from it.
            return false;
        }

        public static String generateP2pStopUrl(String playUrl)
        {
            if (StringUtils.IsEmpty(playUrl))
            {
                Log.e(LOG_TAG, "p2p url is null");
                return null;
            }

            Log.i(LOG_TAG, "p2p play url: " + playUrl);
            StringBuilder sb = new StringBuilder(playUrl);
            // insert "/stop" right after "play"
            int insertPos = sb.indexOf("play") + 4;
            String stopUrl = sb.insert(insertPos, "/stop").toString();
            Log.i(LOG_TAG, "p2p stop url: " + stopUrl);
            return stopUrl;
        }

        public void saveAsP2pStopUrl(String url)
        {
            if (StringUtils.IsEmpty(url))
            {
                Log.e(LOG_TAG, "p2p url is null");
            }
            else
            {
                Log.i(LOG_TAG, "p2p play url: " + url);
                StringBuilder sb = new StringBuilder(url);
                int insertPos = sb.indexOf("play") + 4;
                String stopUrl = sb.insert(insertPos, "/stop").toString();
                Log.i(LOG_TAG, "p2p stop url: " + stopUrl);
            }
        }

        private void parseSourceSites(List<ChannlePlaySourceInfor> sourceSites)
        {
            for (int i = 0; i < sourceSites.size(); i++)
            {
                ChannlePlaySourceInfor info = sourceSites.get(i);
                // The display name is mLiveFrom when set, otherwise the site name.
                String friendlyName = (info.mLiveFrom == null) ? info.mSiteName : info.mLiveFrom;
                mAllSiteString.add(friendlyName);
                SiteNameIndexToSourceidMap.put(i, info.mSourceId);
            }

            // make duplicated site names distinguishable
            String[] names = mAllSiteString.toArray(new String[mAllSiteString.size()]);
            // Each group of duplicate names is numbered: ["A","B","A"] becomes ["A-1","B","A-2"].
            // The renamed entries no longer repeat, so later passes leave them alone.
            for (int i = 0; i < names.length; i++)
            {
                if (findNumOfRepeat(names, names[i]) > 1)
                {
                    addSuffix(names, names[i]);
                }
            }
            // Arrays.asList returns a fixed-size list backed by the array; later code in this
            // class only reads it.
            mAllSiteString = Arrays.asList(names);

            // The display name of the current site comes from the first source whose raw site name
            // equals mSiteName. If none matches, it stays null and getCurSiteIndex returns 0.
            for (int i = 0; i < mAllSiteString.size(); i++)
            {
                ChannlePlaySourceInfor info = sourceSites.get(i);
                if (info.mSiteName.equals(mSiteName))
                {
                    mSiteNameForShow = mAllSiteString.get(i);
                    break;
                }
            }
        }

        private int findNumOfRepeat(String[] array, String s)
        {
            if (array == null || s == null)
            {
                Log.e(LOG_TAG, "findNumOfRepeat param is null !");
                return 0;
            }

            int count = 0;
            for (int i = 0; i < array.length; i++)
            {
                if (s.equals(array[i]))
                {
                    count++;
                }
            }
            return count;
        }

        public void recordLastPlayedSourceId()
        {
            int curIndex = getCurSiteIndex();
            // SparseIntArray.get returns 0 for a missing key, so the sourceId > 0 check skips
            // unmapped indexes.
            int sourceId = SiteNameIndexToSourceidMap.get(curIndex);
            if (sourceId > 0)
            {
                mLiveChannelData.recordChannelPlayResource(mChannelId, sourceId);
            }
        }

        private void addSuffix(String[] array, String s)
        {
            if (array == null || s == null)
            {
                Log.e(LOG_TAG, "addSuffix param is null !");
                return;
            }

            int count = 1;
            for (int i = 0; i < array.length; i++)
            {
                if (s.equals(array[i]))
                {
                    array[i] = array[i] + "-" + count;
                    count++;
                }
            }
        }

        private void parseProgramList()
        {
            Log.i(LOG_TAG, "cur channel id: " + mChannelId);
            // Returns without changes when mLiveChannelData is null, and leaves an empty list when
            // the channel has no programs. Entries are "time-name" strings for today.
            if (mLiveChannelData == null)
            {
                Log.e(LOG_TAG, "mLiveChannelData == null");
                return;
            }

            mAllProgramString.clear();
            ChannelPrograms channelPrograms = mLiveChannelData.getChannelProgram(mChannelId);
            if (channelPrograms == null)
            {
                Log.e(LOG_TAG, "mChannelPrograms == null");
                return;
            }

            List<ChannelProgramInfor> programInfors = channelPrograms.getProgramsByDate(new GregorianCalendar());
            if (programInfors != null)
            {
                Log.i(LOG_TAG, "program:");
                for (ChannelProgramInfor info : programInfors)
                {
                    String str = info.getProgramTimeStr() + "-" + info.mProgramName;
                    Log.i(LOG_TAG, str);
                    mAllProgramString.add(str);
                }
            }
        }

        public List<String> getProgramList()
        {
            // Rebuilds the list on every call, since the date passed in is the current one.
            parseProgramList();
            return mAllProgramString;
        }

        public int getCurProgramIndex()
        {
            int i = 0;
            if (mLiveChannelData == null)
            {
                Log.e(LOG_TAG, "mLiveChannelData == null");
            }
            else
            {
                ChannelPrograms channelPrograms = mLiveChannelData.getChannelProgram(mChannelId);
                if (channelPrograms == null)
                {
                    Log.e(LOG_TAG, "mChannelPrograms == null");
                }
                else
                {
                    List<ChannelProgramInfor> programInfors = channelPrograms.getProgramsByDate(new GregorianCalendar());
                    if (programInfors != null)
                    {
                        // Stops at the first program whose isPlaying is true. If none is playing,
                        // i ends at the list size; when data is missing, it stays 0.
                        for (i = 0; i < programInfors.size() && !programInfors.get(i).isPlaying(); i++)
                        {
                        }
                    }
                }
            }
            return i;
        }

        public void updateDataBySite(String site)
        {
            // mSiteNameForShow changes even if nothing matches. mSiteName and mPageUrl change only
            // when the matching index maps to a source found in the channel data.
            mSiteNameForShow = site;
            for (int i = 0; i < mAllSiteString.size(); i++)
            {
                if (mAllSiteString.get(i).equals(site))
                {
                    int sourceId = SiteNameIndexToSourceidMap.get(i);
                    if (sourceId > 0)
                    {
                        ChannlePlaySourceInfor sourceInfor = getChannelSourceInforById(mChannelId, sourceId);
                        if (sourceInfor != null)
                        {
                            mSiteName = sourceInfor.mSiteName;
                            mPageUrl = sourceInfor.mPageURL;
                        }
                    }
                }
            }
        }

        private ChannlePlaySourceInfor getChannelSourceInforById(int channelId, int sourceid)
        {
            ChannelInfor channelInfor = mLiveChannelData.getChannelInfor(channelId);
            if (channelInfor != null)
            {
                List<ChannlePlaySourceInfor> sources = channelInfor.getChannlePlaySourceInfor();
                for (ChannlePlaySourceInfor infor : sources)
                {
                    if (infor.mSourceId == sourceid)
                    {
                        return infor;
                    }
                }
            }
            return null;
        }

        public int getCurSiteIndex()
        {
            // First match wins; 0 when the display name is not in the list.
            for (int i = 0; i < mAllSiteString.size(); i++)
            {
                if (mAllSiteString.get(i).equals(mSiteNameForShow))
                {
                    return i;
                }
            }
            return 0;
        }

        public int autoSwitchSite()
        {
            Log.i(LOG_TAG, "autoSwitchSite");
            // Moves to the next site, wrapping back to index 0 after the last one, and returns the
            // new index.
            int curIndex = getCurSiteIndex();
            curIndex++;
            if (curIndex >= mAllSiteString.size())
            {
                Log.w(LOG_TAG, "has not next site !");
                curIndex = 0;
            }
            String curSiteNameForShow = mAllSiteString.get(curIndex);
            Log.i(LOG_TAG, "switch to site: " + curSiteNameForShow);
            updateDataBySite(curSiteNameForShow);
            return curIndex;
        }
    }

    public static class LocalVideo
    {
        public String mVideoName;
        public String mVideoUrl;

        public LocalVideo(String videoName, String videoUrl)
        {
            mVideoName = videoName;
            mVideoUrl = videoUrl;
        }
    }

    public static class NetWorkVideo
    {
        public String mVideoName;
        /**
         * mVideoUrl is played as a URL locally, but push treats it as a file path.
         */
        public String mVideoUrl;

        public NetWorkVideo(String videoName, String videoUrl)
        {
            mVideoName = videoName;
            mVideoUrl = videoUrl;
        }
    }

    /**
     * One episode of an online title. decomposeVideoInfor chooses the source site, page URL, video
     * URL, parse info and definition, and parseOnline passes these to the parser. The site,
     * version and episode lists hold display names, and the update methods change the selection
     * and refresh those parse inputs.
     */
    public static class OnlineVideo
    {
        public int mEpisodeNumber;
        public String mPageUrl;
        public JSParsedData mParseData;
        public String mParseInfo;
        public String mSiteNameForParse;
        public String mSiteNameForShow;
        public int mVersionNumber;
        public String mVersionString;
        public String mVideoName;
        public String mVideoType;
        public String mVideoUrl;
        /**
         * False when no source exists for the episode or the site name is unknown; play and
         * parseOnline then skip parsing.
         */
        private boolean mIsValid = true;
        public List<String> mAllSiteString = new ArrayList<String>();
        public List<String> mAllVersionString = new ArrayList<String>();
        public List<String> mAllEpisodeString = new ArrayList<String>();
        public FrameData2 mFrameData;
        public VideoDefinitionManager mVideoDefinitionManager;
        public VideoInfor mVideoInfor;
        public Bitmap mCoverDrawable;
        public int mEpisodeIndex;
        public String mActor;
        private String mContentType;
        private String mRegion;
        public long mTimeLength;
        public String mTrailerUrl;

        public OnlineVideo(FrameData2 frameData, VideoDefinitionManager difinitionManager, VideoInfor videoInfor,
                Bitmap coverDrawable, int episodeIndex)
        {
            mFrameData = frameData;
            mVideoDefinitionManager = difinitionManager;
            mVideoInfor = videoInfor;
            mCoverDrawable = coverDrawable;
            mEpisodeIndex = episodeIndex;
            // Display strings are built before decomposeVideoInfor, since they depend only on
            // mVideoInfor and mFrameData.
            mActor = getActorsStr();
            mContentType = getCategoryStr();
            mRegion = getRegionAndYearStr(mVideoInfor);
            // The value from getDurations is scaled by 1000.
            mTimeLength = mVideoInfor.getDurations() * 1000;
            mTrailerUrl = mVideoInfor.getTrailerUrl();
            decomposeVideoInfor();
        }

        public void setValid(boolean isValid)
        {
            mIsValid = isValid;
        }

        public boolean getValid()
        {
            return mIsValid;
        }

        public String getVideoRegionAndYearStr()
        {
            return mRegion;
        }

        public String getVideoCategoryStr()
        {
            return mContentType;
        }

        private String getActorsStr()
        {
            StringBuffer buffer = new StringBuffer();
            List<String> actorList = mVideoInfor.getActors();
            if (actorList != null && actorList.size() != 0)
            {
                for (String actorName : actorList)
                {
                    buffer.append(actorName).append(",");
                }
                // Drops the trailing comma: actors X and Y give "X,Y". An empty or null list gives
                // "".
                buffer.setLength(buffer.length() - 1);
                return buffer.toString();
            }
            return "";
        }

        /**
         * Joins the category names of the style indexes, skipping any without a name. Gives ""
         * when the data type has no resource.
         */
        private String getCategoryStr()
        {
            String dataType = mVideoInfor.getDataType();
            MediaDataType dataTypeResource = mFrameData.getDataTypeSource(dataType);
            if (dataTypeResource == null)
            {
                Log.e(LOG_TAG, "Cann't got MediaDataType for datatype =" + dataType);
                return "";
            }

            StringBuffer buffer = new StringBuffer();
            List<Long> styleIndexs = mVideoInfor.getStyleIndexs();
            if (styleIndexs != null && styleIndexs.size() > 0)
            {
                for (Long styleIndex : styleIndexs)
                {
                    String categoryStr = dataTypeResource.getCategoryDisplayName(styleIndex.intValue());
                    if (categoryStr != null)
                    {
                        buffer.append(categoryStr).append(",");
                    }
                }
                if (buffer.length() > 0)
                {
                    buffer.setLength(buffer.length() - 1);
                }
            }
            return buffer.toString();
        }

        /**
         * Builds "regions/year". Two named regions R1 and R2 give "R1,R2/year". The year is
         * appended even when no region is named or the type has no resource, giving "/year".
         */
        private String getRegionAndYearStr(VideoInfor infor)
        {
            if (infor == null)
            {
                return "";
            }

            StringBuffer buffer = new StringBuffer();
            String dataType = infor.getDataType();
            MediaDataType dataTypeResource = mFrameData.getDataTypeSource(dataType);
            if (dataTypeResource == null)
            {
                Log.e(LOG_TAG, "Cann't got MediaDataType for datatype =" + dataType);
            }
            else
            {
                List<Long> regionIndexs = infor.getRegions();
                if (regionIndexs != null && regionIndexs.size() > 0)
                {
                    boolean hasSpaceFlag = false;
                    for (Long regionIndex : regionIndexs)
                    {
                        String regionShowName = dataTypeResource.getRegionDisplayName(regionIndex.intValue());
                        if (regionShowName != null)
                        {
                            if (hasSpaceFlag)
                            {
                                buffer.append(",");
                            }
                            buffer.append(regionShowName);
                            hasSpaceFlag = true;
                        }
                    }
                }
            }
            buffer.append("/").append(infor.getYear());
            return buffer.toString();
        }

        public boolean hasVideoSource()
        {
            // False when the title has no sources at all, or none for this episode on the title's
            // sites.
            if (mVideoInfor.getSourceInfors().getVideoSourceCount() == 0)
            {
                return false;
            }
            VideoSourceInfor videoSource = mVideoInfor.getSourceInfors().getVideoSourceInforByEpisodePos(mEpisodeIndex,
                    mVideoInfor.getSiteIndexs());
            return videoSource != null;
        }

        public VideoInfor getVideoInfor()
        {
            return mVideoInfor;
        }

        public void decomposeVideoInfor()
        {
            mVideoName = mVideoInfor.getVideoName();
            mVideoType = mVideoInfor.getDataType();
            VideoSourceInfor videoSource = mVideoInfor.getSourceInfors().getVideoSourceInforByEpisodePos(mEpisodeIndex,
                    mVideoInfor.getSiteIndexs());
            // Without a source for the episode on any of the title's sites, the video is marked
            // invalid and the remaining fields keep their earlier values.
            if (videoSource == null)
            {
                Log.w(LOG_TAG, "videoSource is null, this online video is invalid !!!");
                Log.w(LOG_TAG, "relative info: " + mVideoInfor.getVideoName() + "  " + mEpisodeIndex);
                mIsValid = false;
                return;
            }

            Log.i(LOG_TAG, "got video source");
            mIsValid = true;
            mSiteNameForParse = mFrameData.getSiteName(videoSource.getSiteIndex());
            // A site index with no known site name also makes the video invalid.
            if (mSiteNameForParse == null)
            {
                Log.i(LOG_TAG, "mSiteNameForParse is null");
                mIsValid = false;
                return;
            }

            mPageUrl = videoSource.getUrlPage();
            mVideoUrl = videoSource.getUrlVideo();
            mEpisodeNumber = videoSource.getEpisodeIndex();
            mVersionNumber = mVideoDefinitionManager.getCurDefaultDefinitionNumber();
            mVersionString = mVideoDefinitionManager.getCurDefaultDefinitionString();
            if (mVersionString == null)
            {
                // A fixed fallback label stands in when no default definition string exists.
                mVersionString = "画质";
            }
            mParseInfo = videoSource.getParseInfo();
            // parseSiteNames compares against mSiteNameForParse, so it must run after that field
            // is set above.
            parseSiteNames();
            parseVersionNames();
            parseEpisodeNames();
        }

        public void updateInfo(JSParsedData parseData)
        {
            // A new parse result replaces the version list and the current version number.
            mParseData = parseData;
            parseVersionNames();
        }

        public void updateSiteInfo(String siteNameForShow)
        {
            Log.i(LOG_TAG, "updateSiteInfo: " + siteNameForShow);
            mSiteNameForShow = siteNameForShow;
            updateDataBySite();
        }

        private void updateDataBySite()
        {
            // For the site whose display name matches, re-reads the episode's source on that site
            // only. If several indexes share the display name, the last one wins.
            for (Long siteIndex : mVideoInfor.getSiteIndexs())
            {
                if (mFrameData.getDisplaySiteName(siteIndex.longValue()).equals(mSiteNameForShow))
                {
                    long curSiteIndex = siteIndex;
                    ArrayList<Long> siteindexs = new ArrayList<Long>();
                    siteindexs.add(Long.valueOf(curSiteIndex));
                    VideoSourceInfor videoSource = mVideoInfor.getSourceInfors().getVideoSourceInforByEpisodePos(mEpisodeIndex,
                            siteindexs);
                    mSiteNameForParse = mFrameData.getSiteName(videoSource.getSiteIndex());
                    mPageUrl = videoSource.getUrlPage();
                    mVideoUrl = videoSource.getUrlVideo();
                    mEpisodeNumber = videoSource.getEpisodeIndex();
                    mParseInfo = videoSource.getParseInfo();
                }
            }
        }

        public void updateVersionInfo(String versionName)
        {
            Log.i(LOG_TAG, "updateVersionInfo: " + versionName);
            mVersionString = versionName;
            updateDataByVersion();
        }

        private void updateDataByVersion()
        {
            // Maps the chosen version name back to its definition number for the next parse.
            mVersionNumber = mVideoDefinitionManager.getDefinitionNumber(mVersionString);
        }

        public void updateEpisodeInfo(int episodeIndex)
        {
            Log.i(LOG_TAG, "updateEpisodeInfo: " + episodeIndex);
            // An invalid video only stores the index; its site and source are not refreshed.
            if (!mIsValid)
            {
                Log.w(LOG_TAG, "updateEpisodeInfo, but this OnlineVideo is invalid");
                mEpisodeIndex = episodeIndex;
            }
            else
            {
                mEpisodeIndex = episodeIndex;
                parseSiteNames();
                updateDataByEpisodeNumber();
            }
        }

        private void updateDataByEpisodeNumber()
        {
            // Keeps the current site when it has a source for the new episode, and otherwise picks
            // from all of the title's sites. Site index 0 is used when no display name matches.
            int episodeIndex = mVideoInfor.getSourceInfors().getEpisodeIndexNumByPos(mEpisodeIndex);
            long siteIndex = 0;
            for (Long l : mVideoInfor.getSiteIndexs())
            {
                if (mFrameData.getDisplaySiteName(l.longValue()).equals(mSiteNameForShow))
                {
                    siteIndex = l;
                    break;
                }
            }

            VideoSourceInfor videoSource;
            if (mVideoInfor.getSourceInfors().getVideoSourceInfor(episodeIndex, (int) siteIndex) != null)
            {
                ArrayList<Long> siteindexs = new ArrayList<Long>();
                siteindexs.add(Long.valueOf(siteIndex));
                videoSource = mVideoInfor.getSourceInfors().getVideoSourceInforByEpisodePos(mEpisodeIndex, siteindexs);
            }
            else
            {
                Log.w(LOG_TAG, "getVideoSourceInfor return a null.");
                videoSource = mVideoInfor.getSourceInfors().getVideoSourceInforByEpisodePos(mEpisodeIndex,
                        mVideoInfor.getSiteIndexs());
            }
            mSiteNameForParse = mFrameData.getSiteName(videoSource.getSiteIndex());
            mPageUrl = videoSource.getUrlPage();
            mVideoUrl = videoSource.getUrlVideo();
            mEpisodeNumber = videoSource.getEpisodeIndex();
            mParseInfo = videoSource.getParseInfo();
        }

        private void parseSiteNames()
        {
            Log.i(LOG_TAG, "parseSiteName");
            // Lists the sites that have a source for the current episode. The display name of the
            // site matching mSiteNameForParse becomes mSiteNameForShow.
            mAllSiteString.clear();
            List<Long> validSiteIndex = mVideoInfor.getSiteIndexs(mEpisodeIndex);
            if (validSiteIndex != null)
            {
                for (int index = 0; index < validSiteIndex.size(); index++)
                {
                    String siteName = mFrameData.getSiteName(validSiteIndex.get(index).longValue());
                    String showName = mFrameData.getDisplaySiteName(validSiteIndex.get(index).longValue());
                    mAllSiteString.add(showName);
                    if (mSiteNameForParse.equals(siteName))
                    {
                        mSiteNameForShow = showName;
                    }
                }
            }
        }

        private void parseVersionNames()
        {
            mAllVersionString.clear();
            // With parse data, the list and current version come from it and mVersionString is
            // mapped from the number. Without it, the list holds only the current mVersionString.
            if (mParseData != null)
            {
                for (String s : mParseData.mVersionNames)
                {
                    Log.i(LOG_TAG, "updateInfo ---- version: " + s);
                    mAllVersionString.add(s);
                }
                mVersionNumber = mParseData.mCurVersion;
                mVersionString = mVideoDefinitionManager.getDefinitionString(mVersionNumber);
                Log.i(LOG_TAG, "parseVersionNames: mVersionNumber -- " + mVersionNumber + "  mVersionString -- " + mVersionString);
                return;
            }
            mAllVersionString.add(mVersionString);
        }

        private void parseEpisodeNames()
        {
            mAllEpisodeString.clear();
            // Episode names are gathered across all of the title's sites, not only the current
            // one.
            List<Long> selectedSiteIndexList = new ArrayList<Long>();
            selectedSiteIndexList.addAll(mVideoInfor.getSiteIndexs());
            List<String> episodeNames = mVideoInfor.getSourceInfors().getVideoEpisodeNames(selectedSiteIndexList);
            mAllEpisodeString.addAll(episodeNames);
        }

        public int getCurSiteIndex()
        {
            // Unlike getCurVersionIndex, the last match wins here; 0 when there is none.
            int index = 0;
            for (int i = 0; i < mAllSiteString.size(); i++)
            {
                if (mAllSiteString.get(i).equals(mSiteNameForShow))
                {
                    index = i;
                }
            }
            return index;
        }

        public int autoSwitchSite()
        {
            Log.i(LOG_TAG, "autoSwitchSite");
            // Wraps back to index 0 after the last site. updateSiteInfo then refreshes the page
            // URL, video URL and parse info for the new site.
            int curIndex = getCurSiteIndex();
            curIndex++;
            if (curIndex >= mAllSiteString.size())
            {
                Log.w(LOG_TAG, "has not next site !");
                curIndex = 0;
            }
            String curSiteNameForShow = mAllSiteString.get(curIndex);
            Log.i(LOG_TAG, "switch to site: " + curSiteNameForShow);
            updateSiteInfo(curSiteNameForShow);
            return curIndex;
        }

        public int getCurVersionIndex()
        {
            // First match wins; 0 when there is none. The whole list is logged on each call.
            int index = 0;
            for (int i = 0; i < mAllVersionString.size(); i++)
            {
                if (mAllVersionString.get(i).equals(mVersionString))
                {
                    index = i;
                    break;
                }
            }
            Log.i(LOG_TAG, "getCurVersionIndex return: " + index + " mVersionString: " + mVersionString);
            for (String s : mAllVersionString)
            {
                Log.i(LOG_TAG, "mAllVersionString: " + s);
            }
            return index;
        }

        public int getCurEpisodeIndex()
        {
            Log.i(LOG_TAG, "cur episode index in list: " + mEpisodeIndex);
            return mEpisodeIndex;
        }

        public String getCurEpisodeName()
        {
            int curIndex = getCurEpisodeIndex();
            // null when the index falls outside the episode name list, including before any names
            // are loaded.
            return (curIndex >= 0 && curIndex < mAllEpisodeString.size()) ? mAllEpisodeString.get(curIndex) : null;
        }
    }
}
