/*
 * Adapts HiCamPlayer to HiDVPlayerInterface for playing remote video sources. The constructor
 * creates the player, binds it to the surface and registers this object for its state and
 * seek-buffering callbacks. Those callbacks become HiDVPlayerStatus or HiDVPlayerSeekStatus events
 * on the one registered HiDVPlayerListener. The control methods catch exceptions from the player
 * and report them as a false return. Volume is set on the system music stream through
 * AudioManager, not on the player itself.
 */
package com.selnelor.dv.player;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.SurfaceHolder;

import com.selnelor.camplayer.HiCamPlayer;

import java.io.IOException;

public class HiDVRemoteFilePlayer implements HiDVPlayerInterface, HiCamPlayer.HiCamPlayerStateListener,
		HiCamPlayer.onSeekBufferingStateListener {
	
	private String TAG = HiDVRemoteFilePlayer.class.getSimpleName();
	private HiCamPlayer player;
	// 全局音量控制
	private AudioManager audioManager;
	
	// 发出的消息
	private HiDVPlayerListener mPlayerListeners;
	
	public HiDVRemoteFilePlayer(Context mContext, SurfaceHolder surfaceHolder) {
		this.audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// If setDisplay or reset throws IllegalStateException, the constructor returns before
		// attaching the listeners, so no callbacks reach mPlayerListeners. player may still hold
		// the instance created here.
		try {
			player = new HiCamPlayer();
			player.setDisplay(surfaceHolder);
			player.reset();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return ;
		}
		player.setHiCamPlayerListener(this);
		player.setOnSeekBufferingStateListener(this);
	}

	@Override
	public void registerListener(HiDVPlayerListener listener) {
		// Holds only one listener at a time; registering a new one replaces the previous one.
		synchronized (this) {
			this.mPlayerListeners = listener;
		}
	}

	@Override
	public void unRegisterListener(HiDVPlayerListener listener) {
		synchronized (this) {
			// Clears the slot only when the argument equals the current listener. The argument
			// must be non-null because equals is called on it.
			if(listener.equals(this.mPlayerListeners)){
				Log.d("575421546", "unRegisterListener: --------------------  播放器的  mPlayerListeners  置空");
				this.mPlayerListeners = null;
			}else{
				Log.d("575421546", "unRegisterListener: --------------------  播放器的  listener.equals(mPlayerListeners) 为false ");
			}
		}
	}

	@Override
	public boolean setDataSource(String dataSource, HiDVMediaType mediaType) {
		boolean isok = false;
		// Only HiDVMediaType.VIDEO is passed to the player; any other type returns false without
		// touching it.
		if (this.player != null && mediaType == HiDVMediaType.VIDEO) {
			try {
				this.player.setDataSource(dataSource);
				isok = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e(TAG, "reason="+e.getMessage());
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.e(TAG, "reason="+e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "reason="+e.getMessage());
			}
		}
		return isok;
	}

	@Override
	public boolean prepare() {
		boolean isok = false;
		if (this.player != null) {
			try {
				this.player.prepare();
				isok = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.e(TAG, "reason="+e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "reason="+e.getMessage());
			}
		}
		return isok;
	}

	@Override
	public boolean play() {
		boolean isok = false;
		if (this.player != null) {
			try {
				this.player.start();
				isok = true;
			}catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "reason="+e.getMessage());
			}
		}
		return isok;
	}

	@Override
	public boolean pause() {
		boolean isok = false;
		if (this.player != null) {
			try {
				this.player.pause();
				isok = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "reason="+e.getMessage());
			}
		}
		return isok;
	}

	@Override
	public boolean stop() {
		boolean isok = false;
		if (this.player != null) {
			try {
				this.player.stop();
				isok = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "reason="+e.getMessage());
			}
		}
		return isok;
	}
	
	@Override
	public boolean seek(int time) {
		boolean isok = false;
		if (this.player == null) {
			isok = false;
		}else {
            // Unlike the other control methods, this call has no try block, so any exception from
            // seekTo reaches the caller. true only means the call returned normally.
            this.player.seekTo(time);
			isok =  true;
		}
		return isok;
	}

	@Override
	public HiDVPlayerStatus getStatus() {
		return null;
	}

	@Override
	public int getCurrentPosition() {
		// These getters return 0 when player is null instead of throwing.
		return this.player == null ? 0 : this.player.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return this.player == null ? 0 : this.player.getDuration();
	}

	@Override
	public int getVideoWidth() {
		return this.player == null ? 0 : this.player.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return this.player == null ? 0 : this.player.getVideoHeight();
	}

	@Override
	public void release() {
		if (this.player != null) {
			try {
				this.player.release();
			}catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "reason="+e.getMessage());
			}
		}
	}

	@Override
	public HiDVPlayerType getType() {
		return HiDVPlayerType.REMOTE_FILE_PLAYER;
	}

	@Override
	public boolean setVolume(int volume) {
		boolean isok = false;
		if (this.audioManager != null) {
			// Changes device-wide STREAM_MUSIC volume, and flag 0 shows no volume UI. This works
			// even when player creation failed, because audioManager is set before the try.
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			isok = true;
		}
		return isok;
	}

	@Override
	public void onError(HiCamPlayer mplayer, String info, int type) {
		if (mPlayerListeners != null) {
			Log.i(TAG, "onError="+info);
			mPlayerListeners.onError(info);
		}
	}

	@Override
	public void onASRChange(HiCamPlayer mplayer) {
		
	}

	@Override
	public void onFinish(HiCamPlayer mplayer) {
		if (mPlayerListeners != null) {
			// End of playback is reported as STOPED; stop() itself produces no event here.
			mPlayerListeners.onTransportStateChange(HiDVPlayerStatus.STOPED);
		}
	}

	/**
	 * 将播放器状态转发给监听者
	 */
	@Override
	public void onStateChange(HiCamPlayer mplayer, HiCamPlayer.HiCamPlayerState state) {
		// Only the prepared, play and pause states are forwarded; every other HiCamPlayerState is
		// dropped.
		switch (state) {
		case HICAMPLAYER_STATE_PREPARED:
			if (mPlayerListeners != null) {
				mPlayerListeners.onTransportStateChange(HiDVPlayerStatus.PREPARED);
			}
			break;
		
		case HICAMPLAYER_STATE_PLAY:
			if (mPlayerListeners != null) {
				mPlayerListeners.onTransportStateChange(HiDVPlayerStatus.PLAYING);
			}
			break;
			
		case HICAMPLAYER_STATE_PAUSE:
			if (mPlayerListeners != null) {
				mPlayerListeners.onTransportStateChange(HiDVPlayerStatus.PAUSED);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBufferingUpdate(HiCamPlayer mplayer, int percent) {
		
	}

	@Override
	public void onSeekBufferingStart(HiCamPlayer mplayer) {
		if (mPlayerListeners != null) {
			// Start and end of seek buffering carry -1 because there is no percentage; only
			// SEEK_MID from onSeekBufferingLoadingPercent carries a real value.
			mPlayerListeners.onSeekBufferringState(HiDVPlayerSeekStatus.SEEK_START, -1);
		}
	}

	@Override
	public void onSeekBufferingEnd(HiCamPlayer mplayer) {
		if (mPlayerListeners != null) {
			mPlayerListeners.onSeekBufferringState(HiDVPlayerSeekStatus.SEEK_END, -1);
		}
	}

	@Override
	public void onSeekBufferingLoadingPercent(HiCamPlayer mplayer, int bufferingpercent) {
		if (mPlayerListeners != null) {
			Log.i(TAG, "bufferingpercent="+bufferingpercent);
			mPlayerListeners.onSeekBufferringState(HiDVPlayerSeekStatus.SEEK_MID, bufferingpercent);
		}
	}

}
