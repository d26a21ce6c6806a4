package com.rennevik.framework;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * source manager
 */
public class ResourceMgr {
    /**
     * Routes Msg objects between askers and sources. Requests, and responses for askers that are
     * not asynchronous, are handled on one background HandlerThread.
     */
    private final static String LOG_TAG = ResourceMgr.class.getSimpleName();

    private final static String HANDLE_THREAD_NAME = "ResourceMgr_thread";
    private final static int HANDLE_MSG_WHAT_DISPATCH = 1;

    /**
     * Concurrent maps, because callers register and look up from their own threads while the
     * dispatch thread reads them.
     */
    private ConcurrentHashMap<Integer, AbstrAsker> mAskerMaps;
    private ConcurrentHashMap<Integer, AbstrSource> mSourceMaps;
    private Handler mHandle = null;
    private HandlerThread mHandleThread = null;
    private boolean mIsAlive = false;

    public ResourceMgr() {
        mAskerMaps = new ConcurrentHashMap<Integer, AbstrAsker>(16);// default 16
        mSourceMaps = new ConcurrentHashMap<Integer, AbstrSource>(16);// default 16
    }

    /**
     * Must run before dispatch, which returns false until then. getLooper waits until the thread's
     * looper exists. The thread is a daemon so it does not keep the process alive.
     */
    public void start() {
        //mHandlerThread will have a looper, then create handler by this thread's looper
        mHandleThread = new HandlerThread(HANDLE_THREAD_NAME);
        mHandleThread.setDaemon(true);
        mHandleThread.start();

        mHandle = new InnerHandler(mHandleThread.getLooper());
        mIsAlive = mHandleThread.isAlive();
        if (!mIsAlive) {
            Log.w(LOG_TAG, "fail to start ResourceMgr's dispatch thread !!");
        }
    }

    /**
     * Stops every registered source, then marks the manager dead so later dispatch calls are
     * refused.
     */
    public void stop() {
        Collection<AbstrSource> curSources = mSourceMaps.values();
        for(AbstrSource curSource : curSources) {
            curSource.stop();
        }
        if (mIsAlive) {
            try {
                mHandleThread.quit();
                mHandleThread.join(1000);
            } catch (InterruptedException e) {
                Log.w(LOG_TAG, "Fail to join the handle thread by " + e.toString());
            }finally {
                mIsAlive = false;
            }
        }
    }

    /**
     * dispatch the msg
     * 
     * @return true means deliver ok , else not
     */
    public boolean dispatch(Msg msg) {
        boolean deliverOk = false;
        if (msg != null) {
            if (!mIsAlive) {
                Log.w(LOG_TAG, "Failed to dispatch because dispatcher isn't Alive !!! ");
            }else if (msg.getReqBody() == null) {
                msg.setProcResult(Constants.EDispatchResult.EBadMessage);
                Log.w(LOG_TAG, "Failed to dispatch for NULL req body !!");
            }else {
                deliverOk = true;
                if (msg.getState() == Msg.EMsgState.EStateRequest) {
                    //A request for getting resource
                    Source targetSource = findSource(msg.getTargetSourceType());
                    if (targetSource == null) {//discards the msg
                        //TODO to tell the sponsor should be add the in trust sources
                        msg.setProcResult(Constants.EDispatchResult.ENotFoundSource);
                        Log.w(LOG_TAG, "Failed to dispatch for NOT FUND target source !!");
                        deliverOk = false;
                    }else {
                        //the request is processed in the inner thread
                        dispatchMsgThroughQ(msg);
                    }
                }else {
                    //A response for one msg 
                    Asker asker = findAsker(msg.getAskerId());
                    if (asker == null) {//ignore the response msg
                        msg.setProcResult(Constants.EDispatchResult.ENotFoundAsker);
                        Log.w(LOG_TAG, "No found the asker for dispatch msg who from id= " + msg.getAskerId() 
                                + " to type=" + msg.getTargetSourceType());
                        deliverOk = false;
                    }else {
                        // Asynchronous askers receive the response on the calling thread, skipping
                        // the queue.
                        if (asker.isDoRespAsynchro()) {
                            asker.doResp(msg);
                        } else {
							dispatchMsgThroughQ(msg);
                        }
                    }
                }
            }
        }
        return deliverOk;
    }

	/**
	 * A failed sendMessage is only logged; dispatch has already returned true.
	 */
	private void dispatchMsgThroughQ(Msg msg) {
		Message handleMsg = mHandle.obtainMessage(HANDLE_MSG_WHAT_DISPATCH, msg);
		if(!mHandle.sendMessage(handleMsg))
		{
			Log.e(LOG_TAG, "fail to sendMessage for dispatch msg !!");
		}
	}

	/**
	 * Runs on the dispatch thread. The asker must still be registered even for requests; otherwise
	 * the msg is dropped with a log line.
	 */
	private void dispatchMsgByInnerThread(Msg msg) {
		if (msg != null) {
			Asker asker = findAsker(msg.getAskerId());
			if (asker == null) {//ignore the response msg
				Log.w(LOG_TAG, "dispatchMsgByInnerThread, No found the asker for dispatch msg who from id= " + msg.getAskerId() 
				                     + " to type=" + msg.getTargetSourceType());
			}else {
				if (msg.getState() == Msg.EMsgState.EStateRequest) {
					//A request for getting resource
					Source targetSource = findSource(msg.getTargetSourceType());
					if (targetSource == null) {//discards the msg
						msg.setProcResult(Constants.EDispatchResult.ENotFoundSource);
						Log.w(LOG_TAG, "dispatchMsgByInnerThread , Not found the source");
						asker.doResp(msg);
					}else {
						// When the source does not take the request, the asker receives the msg
						// back through doResp, still in EStateRequest.
						if (!targetSource.doReq(msg))
						    asker.doResp(msg);
					}
				}else {
					//A response for one msg 
					asker.doResp(msg);
				}
			}

		}
	}

    /**
     *  asker should register to the dispatcher to receive feedback msg whose state 
     *  isn't StateRequest ( means it is the feedback msg ) ,
     * @param asker
     */
    public void registerAsker(AbstrAsker asker) {
        if (asker != null) {
            Log.i(LOG_TAG, "register asker into dispatcher whose id is " + asker.getId());
            // put replaces any asker already stored under the same id.
            mAskerMaps.put(asker.getId(), asker);
        }
    }

    /**
     *  asker should un-register from the dispatcher to receive feedback msg whose state 
     *  isn't StateRequest ( means it is the feedback msg ) ,
     * @param asker
     */
    public void unRegisterAsker(AbstrAsker asker) {
        if (asker != null) {
            Log.i(LOG_TAG, "un-register asker from dispatcher whose id is " + asker.getId());
            mAskerMaps.remove(asker.getId());
        }
    }

    /**
     * trust the response data source to dispatcher , for any source who want to asynchro
     * response  ,such as camera,audio,GPS etc , must do this work .
     * 
     * @param source
     */
    public void addSource(AbstrSource source) {
        if (source != null) {
            // The first source of a type wins; later ones are logged and ignored.
            if (mSourceMaps.containsKey(source.getType())) {
                Log.e(LOG_TAG, "Failed to addSource by same source type = " + source.getType());
            }else {
                Log.i(LOG_TAG, "trust source in dispatcher whose id is " + source.getType());
                mSourceMaps.put(source.getType(), source);
            }
        }
    }

    public AbstrSource findSource(int sourceType) {
        return mSourceMaps.get(sourceType);
    }

    private AbstrAsker findAsker(int askerId) {
        return mAskerMaps.get(askerId);
    }

    private class InnerHandler extends Handler {
        public InnerHandler(Looper looper){
            super(looper);
        }
        
        public void handleMessage(Message handleMsg) {
            //only the dispatch message is processed
            if (handleMsg != null) {
                switch (handleMsg.what) {
                case HANDLE_MSG_WHAT_DISPATCH:
                    Msg dispatchMsg = (Msg)handleMsg.obj;
                    dispatchMsgByInnerThread(dispatchMsg);
                    break;
                default:
                    Log.w(LOG_TAG, "No process case for handle message who what is "+ handleMsg.what);
                    break;
                }
            }
        }
    }
}
