package com.selnelor.dv.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Receives playback requests as Messages through handleMessage and reports each outcome to
 * mUIHandler. The reply's arg1 is CONTROL_SUCCESS or CONTROL_FAIL. Player callbacks are forwarded
 * to mUIHandler as status messages.
 */
public class PlayControlThread extends HandlerThread implements Handler.Callback,
        HiDVPlayerInterface.HiDVPlayerListener {

	// 播放操作接口定义
	// Play operation interface defined

    /**
     * video pull
     */
    public final static int VIDEO_PULL = 12;  


    /**
     * video play
     */
	public final static int VIDEO_PLAY = 13;

    /**
     * video stop
     */
	public final static int VIDEO_STOP = 14;

    /**
     * video pause
     */
	public final static int VIDEO_PAUSE = 15;

    /**
     * video seek
     */
	public final static int VIDEO_SEEK = 16;

    /**
     * Set volume
     */
	public final static int SET_VOLUME = 17;

    /**
     * Image play
     */
	public final static int IMAGE_PLAY = 103;

	// 播放操作结果消息定义
	// Play operation result message definition

    /**
     * Local playback URI setting results
     */
    public final static int LOCAL_PLAY_SET_URI_RESULT = 26;

    /**
     * Play Video Results
     */
	public final static int VIDEO_PLAY_RESULT = 22;

    /**
     * Stop the video results
     */
	public final static int VIDEO_STOP_RESULT = 106;

    /**
     * Pause the video results
     */
	public final static int VIDEO_PAUSE_RESULT = 21;

    /**
     * Video Seek Results
     */
	public final static int VIDEO_SEEK_RESULT = 23;

    /**
     * Set the volume results
     */
	public final static int SET_VOLUME_RESULT = 24;

    /**
     * Image play results
     */
	public final static int IMAGE_PLAY_RESULT = 104;

    /**
     * Image stops playing results
     */
	public final static int IMAGE_STOP_RESULT = 105;


	// 播放状态更新消息定义
	// Play status update message definition

    /**
     * Video play errors
     */
	public final static int PLAY_ERROR = 400;

    /**
     * Play operation unsupported
     */
    public final static int UNSUPPORT_OPERATE = 200;

    /**
     * Update play position
     */
	public final static int UPDATE_POSITION = 201;

    /**
     * Update volume
     */
	public final static int UPDATE_VOLUME = 202;

    /**
     * Update play status to play
     */
    public final static int UPDATE_PLAY_STATE_PLAYING = 203;

    /**
     * Update play status to pause
     */
    public final static int UPDATE_PLAY_STATE_PAUSED = 204;

    /**
     * Update play status to stop
     */
    public final static int UPDATE_PLAY_STATE_STOPPED = 205;

    /**
     * Update play status to no media player
     */
    public final static int UPDATE_PLAY_STATE_NO_MEDIA_PRESENT = 206;

    /**
     * Start buffering playback during fast forward
     */
	public static final int SEEK_BUFFERRING_START = 300;

    /**
     * Fast forward buffer playback in progress
     */
	public static final int SEEK_BUFFERRING_LOAD = 301;

    /**
     * Fast forward buffer playback
     */
	public static final int SEEK_BUFFERRING_END = 302;

	// 播放进度条最大分段
	// Play progress bar largest segmentation

	public static final int SEEKBAR_MAX = 100;

	private final static String TAG = "PlayControlThread";
	public static final int CONTROL_SUCCESS = 100;
	public static final int CONTROL_FAIL = 101;

	private HiDVPlayerInterface mPlayer;
	private Handler mUIHandler;

	// 是否正在播放
	// if the player is in playing status
	private boolean bPlaying = false;

	/**
	 * Guards every access to mPlayer. VIDEO_PULL and VIDEO_PLAY sleep while holding it, so the
	 * getters and stopPlayer can block for about a second.
	 */
	private final Object mPlayLock = new Object();
	/**
	 * Volatile because stopPlayer and startPlayer set it from the caller's thread while
	 * handleMessage reads it.
	 */
	private volatile boolean mBquit = false;
	private Context mContext;
	
	private SurfaceHolder videoSurfaceHolder;

	/**
	 * 构造函数
	 * 
	 * @param name
	 * @param handler
	 * @param context
	 */
	public PlayControlThread(String name, Handler handler, Context context) {
		super(name);

		this.mUIHandler = handler;
		this.mContext = context;
	}

	/**
	 * 构造函数
	 * 
	 * @param name
	 * @param handler
	 */
	public PlayControlThread(String name, Handler handler) {
		this(name, handler, null);
	}

	/**
	 * 停止播放，释放播放器资源
	 * 
	 * @param void
	 * @return void
	 */
	public void stopPlayer() {
		// Set before taking the lock so a request already inside handleMessage drops its result
		// instead of posting it after the UI queue is cleared.
		mBquit = true;
		mUIHandler.removeCallbacksAndMessages(null);

		synchronized (mPlayLock) {
			if (mPlayer != null) {
				// Unregister, stop, release, then null, so the stop posts no state to the cleared
				// queue. After this, every request is ignored until startPlayer clears mBquit.
				mPlayer.unRegisterListener(this);
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}

		}

    }

	/**
	 * 设置播放画面，允许处理播放操作
	 * 
	 * @param holder
	 * @return void
	 */
    public void startPlayer(SurfaceHolder holder) {
    	// Only the next VIDEO_PULL uses this holder; a player that already exists keeps its own
    	// surface.
    	this.videoSurfaceHolder = holder;
    	mBquit = false;
      
    }

	@Override
	public synchronized void start() {
		super.start();
	}

	@Override
	public boolean quit() {
		// unRegisterDeviceListener has an empty body, so this only quits the looper.
		unRegisterDeviceListener();

		return super.quit();
	}

	/**
	 * 响应播放相关操作请求
	 * 
	 * @param msg
	 * @return boolean
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Log.d("575421546",  "handleMessage:  --------1-----------   开始播放");
		Message msgControlResult = mUIHandler.obtainMessage();
		// This stays the reply type when the player is null or the sleep is interrupted, so the UI
		// gets UNSUPPORT_OPERATE with CONTROL_FAIL.
		msgControlResult.what = UNSUPPORT_OPERATE;
		boolean bControlSuccess = false;
		synchronized (mPlayLock) {
			// Requests that arrive after stopPlayer are consumed without a reply.
			if (mBquit) {
				return true;
			}

			switch (msg.what) {
				case VIDEO_PULL :
		
					// Any previous player is torn down first so only one player is ever registered
					// with this listener.
					if (null != mPlayer) {
						mPlayer.unRegisterListener(this);
						mPlayer.stop();
						mPlayer.release();
					}
				
					mPlayer = new HiDVRemoteFilePlayer(mContext,videoSurfaceHolder);
					mPlayer.registerListener(this);	
					
					Log.i(TAG, "REMOTE DataSource=" + msg.obj);
					// msg.obj must be non-null, because toString is called on it directly.
					String playUrl_lrv = msg.obj.toString();	
					
      				// 网络播放时用 .LRV 小文件代替 .MP4
					if(playUrl_lrv.startsWith("http://")){
						// This replaces every ".MP4" in the URL, and the match is case-sensitive.
						// Local paths keep the .MP4 name.
						playUrl_lrv=playUrl_lrv.replace(".MP4", ".LRV");	
					}
						
					bControlSuccess = mPlayer.setDataSource(playUrl_lrv, HiDVPlayerInterface.HiDVMediaType.VIDEO);
					// The &= chain reports failure if any step fails, yet play is still attempted
					// after a failed setDataSource or prepare.
					bControlSuccess &= mPlayer.prepare();					
				    try {						
              
							 // The wait happens while holding mPlayLock. If it is interrupted,
							 // play is skipped and the reply stays UNSUPPORT_OPERATE.
							 Thread.sleep(1000);
						    bControlSuccess &= mPlayer.play();
					     
							Log.d("575421546",  "handleMessage:  -------------------   VIDEO_PULL");
					      	msgControlResult.what = LOCAL_PLAY_SET_URI_RESULT;
					      	bPlaying=bControlSuccess;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					
					break;
				case VIDEO_PLAY:
					Log.d("575421546",  "handleMessage:  -------------------   VIDEO_PLAY");
					if (null != mPlayer) {	
					try {						
							 Thread.sleep(1000);
						     bControlSuccess = mPlayer.play();
						     bPlaying = bControlSuccess;
						     msgControlResult.what = VIDEO_PLAY_RESULT;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}

					break;
				case VIDEO_STOP:
					Log.d("575421546",  "handleMessage:  -------------------   VIDEO_STOP");
					if (null != mPlayer) {
						Log.d("575421546",  "handleMessage:  -------------------   VIDEO_STOP    mPlayer!=null ");
						// The listener is removed before stop, so this stop sends no
						// UPDATE_PLAY_STATE_STOPPED. The UI learns the outcome only from
						// VIDEO_STOP_RESULT.
						mPlayer.unRegisterListener(this);
						Log.d("575421546",  "handleMessage:  -----------------   播放器的监听已经移除 ");
						bControlSuccess = mPlayer.stop();
						Log.d("575421546",  "handleMessage:  -----------------   播放器已经stop ");
						Log.d("575421546",  "handleMessage:  -------------------   VIDEO_STOP   发出去了");
						Log.d("575421546",  "handleMessage:  -----------------   播放器准备释放 ");
						mPlayer.release();
						mPlayer = null;
						Log.d("575421546",  "handleMessage:  -----------------   播放器已经置空 ");
						// If stop fails, bPlaying stays true even though the player is released.
						bPlaying = bControlSuccess ? false : true;
						Log.d("575421546",  "handleMessage:  -----------------   准备发送消息出去 ");
						msgControlResult.what = VIDEO_STOP_RESULT;
					}
					else
					{
						Log.d("575421546",  "handleMessage:  -------------------   VIDEO_STOP    mPlayer==null ");
					}
					break;
				case VIDEO_PAUSE:
					Log.d("575421546",  "handleMessage:  -------------------   VIDEO_PAUSE");
					if (null != mPlayer) {
						bControlSuccess = mPlayer.pause();
						bPlaying = bControlSuccess ? false : true;
						msgControlResult.what = VIDEO_PAUSE_RESULT;
					}
					break;
				case VIDEO_SEEK:
					Log.d("575421546",  "handleMessage:  -------------------   VIDEO_SEEK");
					if (null != mPlayer) {
						// msg.obj is a position on the 0..SEEKBAR_MAX bar. For the remote player
						// it is scaled by 1000 before dividing; for example, 50 becomes 50000 /
						// 100 = 500.
						int pg = (Integer)msg.obj;
						if(mPlayer.getType()==HiDVPlayerInterface.HiDVPlayerType.REMOTE_FILE_PLAYER)
						        pg*=1000;
						bControlSuccess = mPlayer.seek(pg /SEEKBAR_MAX);//注意百分比
						msgControlResult.what = VIDEO_SEEK_RESULT;
					}
					break;
				case SET_VOLUME:
					Log.d("575421546",  "handleMessage:  -------------------   SET_VOLUME");
					if (null != mPlayer) {
						bControlSuccess = mPlayer.setVolume((Integer)msg.obj);
					}
					// Unlike the other cases, this reply type is set even without a player, so a
					// volume request always gets SET_VOLUME_RESULT.
					msgControlResult.what = SET_VOLUME_RESULT;
					break;
				case IMAGE_PLAY:
					Log.d("575421546",  "handleMessage:  -------------------   IMAGE_PLAY");
					if (null != mPlayer) {
						bControlSuccess = mPlayer.play();
						msgControlResult.what = IMAGE_PLAY_RESULT;
					}
					break;	
				default :
					msgControlResult.what = UNSUPPORT_OPERATE;
					break;
			}

			Log.i(TAG, "operate:" + msg.what + (bControlSuccess ? " success" : " failed"));
			msgControlResult.arg1 = bControlSuccess ? CONTROL_SUCCESS : CONTROL_FAIL;
			// This is checked again because stopPlayer may have run while the request was in
			// progress.
			if (mBquit) {
				return true;
			}
			
			mUIHandler.sendMessage(msgControlResult);
		}

		return true;
	}

	/**
	 * 获取视频的高度
	 * 
	 * @param void
	 * @return int
	 */
	public int getVideoHeight() {
		synchronized (mPlayLock) {
			// Callers get 0 when no player exists.
			return mPlayer != null ? mPlayer.getVideoHeight() : 0;
		}
	}

	/**
	 * 获取视频的宽度
	 * 
	 * @param void
	 * @return int
	 */
	public int getVideoWidth() {
		synchronized (mPlayLock) {
			return mPlayer != null ? mPlayer.getVideoWidth() : 0;
		}
	}

	/**
	 * 获取视频的时长
	 * 
	 * @param void
	 * @return int
	 */
	public int getDuration() {
		synchronized (mPlayLock) {
			return mPlayer != null ? mPlayer.getDuration() : 0;
		}
	}

	/**
	 * 获取视频当前播放位置
	 * 
	 * @param void
	 * @return int
	 */
	public int getCurrentPosition() {
		synchronized (mPlayLock) {
			return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
		}
	}

	/**
	 * 解绑播放器监听
	 * 
	 * @param void
	 * @return void
	 */
	public void unRegisterPlayListener() {
		synchronized (mPlayLock) {
			if (null != mPlayer) {
				Log.d("575421546",  "unRegisterPlayListener:  ---------------  去除注册监听");
				mPlayer.unRegisterListener(this);
			}
			else
			{
				Log.d("575421546",  "unRegisterPlayListener:  ---------------  mPlayer==null");
			}
		}
	}

	/**
	 * 解绑播放设备监听
	 * 
	 * @param void
	 * @return void
	 */
	public void unRegisterDeviceListener() {
	}

	/**
	 * 播放器状态更新
	 * 
	 * @param currentStatus
	 * @return void
	 */
	@Override
	public void onTransportStateChange(HiDVPlayerInterface.HiDVPlayerStatus currentStatus) {
		Log.d(TAG, "currentStatus=" + currentStatus.toString());
		switch (currentStatus) {
			case PLAYING:
				bPlaying = true;
				mUIHandler.sendEmptyMessage(UPDATE_PLAY_STATE_PLAYING);
				Log.i(TAG, "onTransportStateChange: Playing");
				break;
			case STOPED:
				bPlaying = false;
				mUIHandler.sendEmptyMessage(UPDATE_PLAY_STATE_STOPPED);
				Log.i(TAG, "onTransportStateChange: Stoped");
				break;
			case PAUSED:
				bPlaying = false;
				mUIHandler.sendEmptyMessage(UPDATE_PLAY_STATE_PAUSED);
				Log.i(TAG, "onTransportStateChange: Paused");
				break;
			default:
				break;

		}
	}

	/**
	 * 播放器发生错误
	 * 
	 * @param msg
	 * @return void
	 */
	@Override
	public void onError(String msg) {
		bPlaying = false;

		Message playErrorMsg = mUIHandler.obtainMessage();
		playErrorMsg.what = PLAY_ERROR;
		playErrorMsg.obj = msg;
		mUIHandler.sendMessage(playErrorMsg);
	}

	/**
	 * 更新播放器播放进度
	 * 
	 * @param durantion 播放总时长
	 * @param currentPostion 播放进度
	 * @return void
	 */
	@Override
	public void onUpdateProgress(int durantion, int currentPostion) {
		// Progress is forwarded only while playing. This suppresses it after a pause, stop or
		// error, and between SEEK_START and SEEK_END.
		if (bPlaying) {
			Message msg = mUIHandler.obtainMessage();
			msg.what = UPDATE_POSITION;
			msg.arg1 = durantion;
			msg.arg2 = currentPostion;
			mUIHandler.sendMessage(msg);
		}
	}

	/**
	 * 播放音量更新
	 * 
	 * @param volume 音量值
	 * @return void
	 */
	@Override
	public void onUpdateVolume(int volume) {
		Message msg = mUIHandler.obtainMessage();
		msg.what = UPDATE_VOLUME;
		msg.arg1 = volume;
		mUIHandler.sendMessage(msg);
	}

	/**
	 * 当前播放内容缓冲进度更新
	 * 
	 * @param percent 缓冲进度
	 * @return void
	 */
	@Override
	public void onBufferring(int percent) {

	}

	/**
	 * 切换播放的资源
	 * 
	 * @param currentURI 资源路径
	 * @return void
	 */
	@Override
	public void onMediaChanged(String currentURI) {
	}

	/**
	 * seek操作过程中缓冲进度更新
	 * 
	 * @param state
	 * @param percent
	 * @return void
	 */
	@Override
	public void onSeekBufferringState(HiDVPlayerInterface.HiDVPlayerSeekStatus state, int percent) {
		Message seekMsg = mUIHandler.obtainMessage();
		switch (state) {
			case SEEK_START:
				// Sets bPlaying to false so progress updates stop while the seek buffers. SEEK_END
				// turns them back on.
				bPlaying = false;
				seekMsg.what = SEEK_BUFFERRING_START;
				break;
			case SEEK_MID:
				seekMsg.what = SEEK_BUFFERRING_LOAD;
				seekMsg.arg1 = percent;
				break;
			case SEEK_END:
				bPlaying = true;
				seekMsg.what = SEEK_BUFFERRING_END;
				break;
			default :
				break;
		}

		mUIHandler.sendMessage(seekMsg);
	}
}
