/*
 * Stand-in for the camera maker's native player, which is not served anywhere. It decodes and draws
 * nothing. prepare() reaches the source and throws IOException when it can't: an http file is
 * fetched and read for its MP4 duration and picture size, an rtsp stream must answer OPTIONS.
 * Playing, pausing, seeking and the end of the file then run on a clock and reach the listeners as
 * the native player reports them (the state PLAY on start, onFinish at the end).
 */
package com.selnelor.camplayer;

import android.view.SurfaceHolder;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class HiCamPlayer {

    public enum HiCamPlayerState {
        HICAMPLAYER_STATE_PREPARED,
        HICAMPLAYER_STATE_PLAY,
        HICAMPLAYER_STATE_PAUSE,
        HICAMPLAYER_STATE_STOP
    }

    public interface HiCamPlayerStateListener {
        void onStateChange(HiCamPlayer player, HiCamPlayerState state);

        void onFinish(HiCamPlayer player);

        void onError(HiCamPlayer player, String info, int type);

        void onASRChange(HiCamPlayer player);

        void onBufferingUpdate(HiCamPlayer player, int percent);
    }

    public interface onSeekBufferingStateListener {
        void onSeekBufferingStart(HiCamPlayer player);

        void onSeekBufferingEnd(HiCamPlayer player);

        void onSeekBufferingLoadingPercent(HiCamPlayer player, int percent);
    }

    private static final int TIMEOUT_MS = 3000;

    private HiCamPlayerStateListener listener;
    private onSeekBufferingStateListener seekListener;
    private SurfaceHolder display;
    private URI source;
    private boolean prepared;
    private boolean playing;
    private int duration;
    private int width;
    private int height;
    // position in ms when playing last started, and the clock then
    private int position;
    private long startedAt;
    // bumped whenever the clock is restarted or stopped, so a stale end-of-file watcher stays quiet
    private int session;

    public synchronized void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public synchronized void setHiCamPlayerListener(HiCamPlayerStateListener l) {
        listener = l;
    }

    public synchronized void setOnSeekBufferingStateListener(onSeekBufferingStateListener l) {
        seekListener = l;
    }

    public synchronized void setDataSource(String path) throws IOException {
        try {
            source = new URI(path);
        } catch (URISyntaxException e) {
            throw new IOException("bad source " + path, e);
        }
        if (source.getScheme() == null || source.getHost() == null) {
            throw new IOException("bad source " + path);
        }
        prepared = false;
    }

    public void prepare() throws IOException {
        URI uri;
        synchronized (this) {
            if (source == null) {
                throw new IllegalStateException("no data source");
            }
            uri = source;
        }
        int[] info;
        if ("rtsp".equals(uri.getScheme())) {
            askStream(uri);
            info = new int[3];
        } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            info = readFile(uri.toURL());
        } else {
            throw new IOException("unsupported source " + uri);
        }
        synchronized (this) {
            duration = info[0];
            width = info[1];
            height = info[2];
            position = 0;
            prepared = true;
        }
    }

    public void start() {
        HiCamPlayerStateListener l;
        synchronized (this) {
            if (!prepared) {
                throw new IllegalStateException("not prepared");
            }
            if (playing) {
                return;
            }
            if (duration > 0 && position >= duration) {
                position = 0;
            }
            runClock();
            l = listener;
        }
        if (l != null) {
            l.onStateChange(this, HiCamPlayerState.HICAMPLAYER_STATE_PLAY);
        }
    }

    public synchronized void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            session++;
        }
    }

    public synchronized void stop() {
        playing = false;
        prepared = false;
        position = 0;
        session++;
    }

    public synchronized void reset() {
        stop();
        source = null;
        duration = width = height = 0;
    }

    public synchronized void release() {
        reset();
        listener = null;
        seekListener = null;
        display = null;
    }

    public void seekTo(int ms) {
        onSeekBufferingStateListener l = null;
        synchronized (this) {
            if (!prepared) {
                throw new IllegalStateException("not prepared");
            }
            position = Math.max(0, duration > 0 ? Math.min(ms, duration) : ms);
            if (playing) {
                runClock();
                l = seekListener;
            }
        }
        if (l != null) {
            l.onSeekBufferingStart(this);
            l.onSeekBufferingLoadingPercent(this, 100);
            l.onSeekBufferingEnd(this);
        }
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized int getDuration() {
        return duration;
    }

    public synchronized int getCurrentPosition() {
        if (!playing) {
            return position;
        }
        int now = position + (int) ((System.nanoTime() - startedAt) / 1000000L);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public synchronized int getVideoWidth() {
        return width;
    }

    public synchronized int getVideoHeight() {
        return height;
    }

    /**
     * Starts the clock at position; a file's end comes after its remaining time.
     */
    private void runClock() {
        playing = true;
        startedAt = System.nanoTime();
        final int mySession = ++session;
        if (duration <= 0) {
            return;
        }
        final long left = duration - position;
        Thread watcher = new Thread("HiCamPlayer-end") {
            @Override
            public void run() {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    return;
                }
                HiCamPlayerStateListener l;
                synchronized (HiCamPlayer.this) {
                    if (session != mySession) {
                        return;
                    }
                    playing = false;
                    position = duration;
                    session++;
                    l = listener;
                }
                if (l != null) {
                    l.onFinish(HiCamPlayer.this);
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    /**
     * A live stream must answer an RTSP OPTIONS request with 200.
     */
    private static void askStream(URI uri) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            out.write(("OPTIONS " + uri + " RTSP/1.0\r\nCSeq: 1\r\n\r\n").getBytes("US-ASCII"));
            out.flush();
            String status = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII")).readLine();
            if (status == null || !status.startsWith("RTSP/1.0 200")) {
                throw new IOException("stream refused: " + status);
            }
        } finally {
            socket.close();
        }
    }

    /**
     * Fetches a file and reads duration (ms), width and height from its MP4 boxes.
     */
    private static int[] readFile(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            DataInputStream in = new DataInputStream(connection.getInputStream());
            int[] info = new int[3];
            if (!readBoxes(in, Long.MAX_VALUE, info) || info[0] <= 0) {
                throw new IOException("no playable video in " + url);
            }
            return info;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Walks the boxes in the next length bytes, descending into moov and trak; true once mvhd was
     * read.
     */
    private static boolean readBoxes(DataInputStream in, long length, int[] info) throws IOException {
        boolean found = false;
        while (length > 0) {
            long size;
            String type;
            try {
                size = in.readInt() & 0xffffffffL;
            } catch (EOFException e) {
                return found;
            }
            byte[] name = new byte[4];
            in.readFully(name);
            type = new String(name, "US-ASCII");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (size < header) {
                throw new IOException("bad box " + type);
            }
            long body = size - header;
            if (type.equals("moov") || type.equals("trak")) {
                found |= readBoxes(in, body, info);
                if (found && type.equals("moov")) {
                    return true;
                }
            } else if (type.equals("mvhd") || type.equals("tkhd")) {
                byte[] data = new byte[(int) body];
                in.readFully(data);
                found |= readHeader(type, data, info);
            } else {
                skip(in, body);
            }
            length -= size;
        }
        return found;
    }

    private static boolean readHeader(String type, byte[] data, int[] info) throws IOException {
        int version = data.length > 0 ? data[0] : 0;
        if (data.length < (type.equals("mvhd") ? 20 : 84) + (version == 1 ? 12 : 0)) {
            throw new IOException("short " + type);
        }
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(data);
        b.position(4);
        if (type.equals("mvhd")) {
            b.position(b.position() + (version == 1 ? 16 : 8));
            long timescale = b.getInt() & 0xffffffffL;
            long length = version == 1 ? b.getLong() : b.getInt() & 0xffffffffL;
            if (timescale > 0) {
                info[0] = (int) (length * 1000 / timescale);
            }
            return true;
        }
        // tkhd: times, track id, reserved and duration, then 52 bytes, then width and height in 16.16
        b.position(b.position() + (version == 1 ? 32 : 20) + 52);
        int w = b.getInt() >>> 16;
        int h = b.getInt() >>> 16;
        if (w > 0 && h > 0 && info[1] == 0) {
            info[1] = w;
            info[2] = h;
        }
        return false;
    }

    private static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    return;
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }
}
