/*
 * Declares the controls, queries and callbacks of a media player. Callers set a data source,
 * prepare the player and then use the transport controls. The listener receives transport state,
 * progress, volume, buffering, media changes and seek buffering.
 */
package com.selnelor.dv.player;

/**
 * A player that PlayControlThread drives. Controls return true when the player took them; its
 * state changes reach the one registered listener.
 */
public interface HiDVPlayerInterface {

    /**
     * Values passed to onTransportStateChange and returned by getStatus.
     */
    enum HiDVPlayerStatus {
        PREPARED, PLAYING, PAUSED, STOPED
    }

    /**
     * The phase that onSeekBufferringState reports, together with a percent.
     */
    enum HiDVPlayerSeekStatus {
        SEEK_START, SEEK_MID, SEEK_END
    }

    enum HiDVPlayerType {
        REMOTE_FILE_PLAYER
    }

    enum HiDVMediaType {
        VIDEO
    }

    interface HiDVPlayerListener {
        void onTransportStateChange(HiDVPlayerStatus status);

        void onError(String msg);

        void onUpdateProgress(int duration, int position);

        void onUpdateVolume(int volume);

        void onBufferring(int percent);

        void onMediaChanged(String uri);

        void onSeekBufferringState(HiDVPlayerSeekStatus state, int percent);
    }

    void registerListener(HiDVPlayerListener listener);

    void unRegisterListener(HiDVPlayerListener listener);

    /**
     * The media type comes with the source; VIDEO is the only one declared.
     */
    boolean setDataSource(String dataSource, HiDVMediaType mediaType);

    boolean prepare();

    boolean play();

    boolean pause();

    boolean stop();

    boolean seek(int time);

    boolean setVolume(int volume);

    HiDVPlayerStatus getStatus();

    int getCurrentPosition();

    int getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void release();

    /**
     * REMOTE_FILE_PLAYER is the only type declared.
     */
    HiDVPlayerType getType();
}
