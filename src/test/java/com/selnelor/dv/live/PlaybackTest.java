package com.selnelor.dv.live;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.Host;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.filebrowser.PriviewImageActvity;
import com.selnelor.dv.player.VideoControlActivity;
import com.selnelor.dv.wifi.WifiDisconnectReceiver;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import standin.camera.StandInCamera;

import static com.selnelor.dv.live.Phone.idle;
import static com.selnelor.dv.live.Phone.settle;
import static com.selnelor.dv.live.Phone.surface;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Remote playback (VideoControlActivity) of the camera's videos, opened from the camera file
 * browser.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private StandInCamera camera;
    /**
     * Null until start runs, which is how tearDown tells whether a player exists.
     */
    private ActivityController<VideoControlActivity> controller;
    private VideoControlActivity player;

    @Before
    public void setUp() throws Exception {
        // Clearing EventBus's cached default instance makes the next getDefault build a new bus,
        // so screens from earlier tests receive no events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        G.dv = null;
        G.init();
        // The camera must exist before any file is written, because video writes into
        // camera.folder.
        camera = Host.setUp();
        // Two files, so titles read "(1/2)" and "(2/2)" and next and previous each have a
        // neighbour; 4 and 3 seconds show as 00:00:04 and 00:00:03.
        video("A001.LRV", 4);
        video("A002.LRV", 3);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The surface is dropped while the activity is still alive, so its surface callbacks
            // run before pause, stop and destroy.
            surface(player, false);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void playsTheFileWithTitleDurationAndProgress() throws Exception {
        browse(0);
        assertEquals("A001.LRV (1/2)", text(R.id.tvTitle));
        // settle polls every 20 ms for up to 20 s and fails the test if the duration never shows,
        // since it is known only once the camera's file has been read.
        settle(() -> "00:00:04".equals(text(R.id.tvDuration)));
        assertTrue(camera.requests.contains("/A001.LRV"));
        // drawable gives the resource id the icon was built from; the pause icon means playback is
        // running.
        assertEquals(R.drawable.selector_button_pause, drawable(R.id.ivPlay));
        settle(() -> ((SeekBar) player.findViewById(R.id.sbProgress)).getProgress() >= 25);
    }

    @Test
    public void playButtonPausesAndResumes() throws Exception {
        browse(0);
        settle(() -> drawable(R.id.ivPlay) == R.drawable.selector_button_pause);
        player.findViewById(R.id.ivPlay).performClick();
        settle(() -> drawable(R.id.ivPlay) == R.drawable.selector_button_play);
        // The position shown once paused; after 1.5 s of idling it must be unchanged, and after
        // resuming it must move.
        String at = text(R.id.tvCurrentPosition);
        idle(1500);
        assertEquals(at, text(R.id.tvCurrentPosition));
        player.findViewById(R.id.ivPlay).performClick();
        settle(() -> drawable(R.id.ivPlay) == R.drawable.selector_button_pause);
        settle(() -> !at.equals(text(R.id.tvCurrentPosition)));
    }

    @Test
    public void nextAndPreviousPlayTheNeighbours() throws Exception {
        browse(0);
        settle(() -> "00:00:04".equals(text(R.id.tvDuration)));
        player.findViewById(R.id.ivNext).performClick();
        // The title switches straight after the click, while the duration waits for the new file
        // to load.
        assertEquals("A002.LRV (2/2)", text(R.id.tvTitle));
        settle(() -> "00:00:03".equals(text(R.id.tvDuration)));
        assertTrue(camera.requests.contains("/A002.LRV"));
        player.findViewById(R.id.ivPrev).performClick();
        assertEquals("A001.LRV (1/2)", text(R.id.tvTitle));
        settle(() -> "00:00:04".equals(text(R.id.tvDuration)));
    }

    @Test
    public void seekBarMovesThePlayback() throws Exception {
        // Overwrites the second file with a 100-second one, shown as 00:01:40.
        video("A002.LRV", 100);
        browse(1);
        settle(() -> "00:01:40".equals(text(R.id.tvDuration)));
        SeekBar bar = player.findViewById(R.id.sbProgress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // setProgress alone does not raise the tracking callbacks, so the test calls them around
        // it as a touch drag would.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(50);
        listener.onStopTrackingTouch(bar);
        // Zero-padded HH:MM:SS strings compare as times, so "00:00:51" passes and "00:00:09"
        // fails.
        settle(() -> text(R.id.tvCurrentPosition).compareTo("00:00:50") >= 0 && bar.getProgress() >= 50);
    }

    @Test
    public void swipesSetVolumeOnTheRightAndBrightnessOnTheLeft() throws Exception {
        browse(0);
        settle(() -> drawable(R.id.ivPlay) == R.drawable.selector_button_pause);
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // Starts the music stream at 2 so an upward swipe has room to raise it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        int w = player.getResources().getDisplayMetrics().widthPixels;
        int h = player.getResources().getDisplayMetrics().heightPixels;
        // An upward drag in the right quarter of the screen, from three quarters down to one
        // quarter down.
        swipe(w * 3 / 4, h * 3 / 4, h / 4);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(volume > 2);
        assertEquals(Integer.toString(volume), text(R.id.tvVolumeLevel));
        // The same drag in the left quarter.
        swipe(w / 4, h * 3 / 4, h / 4);
        assertEquals(255, Settings.System.getInt(player.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("15", text(R.id.tvBrightnessLevel));
    }

    @Test
    public void backButtonClosesThePlayer() throws Exception {
        browse(0);
        player.findViewById(R.id.ivBack).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void losingTheCameraClosesThePlayer() throws Exception {
        browse(0);
        // networkpast false reports the camera link gone; 100 ms of idling lets the main looper
        // deliver the broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiDisconnectReceiver.DV_ISALIVE_ACTION).putExtra("networkpast", false));
        idle(100);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aFileTheCameraCannotServeShowsTheFailure() throws Exception {
        open(0, "GONE.LRV");
        settle(() -> player.getString(R.string.video_play_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.selector_button_play, drawable(R.id.ivPlay));
    }

    @Test
    public void anIndexOutsideTheListOpensTheFirstFile() throws Exception {
        // Index -1 lies outside the two-item list.
        open(-1, "A001.LRV", "A002.LRV");
        assertEquals("A001.LRV (1/2)", text(R.id.tvTitle));
        settle(() -> camera.requests.contains("/A001.LRV"));
    }

    /**
     * The user's way: the app starts, the camera's file browser (the live view's files button)
     * lists the videos, a tap on one opens the player.
     */
    private void browse(int position) throws Exception {
        Host.startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PriviewImageActvity.class)
                .putExtra("filebrowserType", HiDefine.FILEBROESER_TYPE_DV);
        PriviewImageActvity files = Robolectric.buildActivity(PriviewImageActvity.class, intent).setup().get();
        GridView grid = files.findViewById(R.id.ibImgGridView);
        // Waits until the grid has laid out a child at position; position 1 needs at least two
        // children.
        settle(() -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
        // The player is built from the exact intent the browser asked to start, so it gets the
        // browser's list and index.
        start(shadowOf(files).getNextStartedActivity());
    }

    /**
     * Opens the player with the list and index its callers hand on, for lists they may hand on
     * that the browser does not make.
     */
    private void open(int start, String... files) {
        ArrayList<String> list = new ArrayList<>();
        for (String file : files) {
            // Each entry is a full http URL on the camera's address; the player gets the list
            // under "list" and the index under "start".
            list.add("http://" + Host.CAMERA_IP + "/" + file);
        }
        start(new Intent(RuntimeEnvironment.getApplication(), VideoControlActivity.class)
                .putExtra("start", start).putStringArrayListExtra("list", list));
    }

    /** Starts the player; the phone then makes its video surface. */
    private void start(Intent intent) {
        // setup takes the activity through create, start, resume and visible before the surface is
        // made, as on a phone.
        controller = Robolectric.buildActivity(VideoControlActivity.class, intent).setup();
        player = controller.get();
        surface(player, true);
    }

    private void swipe(int x, int fromY, int toY) throws InterruptedException {
        // All four events share one timestamp; only the action and the y position change.
        long t = SystemClock.uptimeMillis();
        // Down at fromY, a first move 30 pixels up, a move to toY, then up, all at the same x.
        for (int[] step : Arrays.asList(new int[]{MotionEvent.ACTION_DOWN, fromY}, new int[]{MotionEvent.ACTION_MOVE, fromY - 30},
                new int[]{MotionEvent.ACTION_MOVE, toY}, new int[]{MotionEvent.ACTION_UP, toY})) {
            player.onTouchEvent(MotionEvent.obtain(t, t, step[0], x, step[1], 0));
        }
        // 200 ms of idling runs whatever the player posted in reply before the test reads the
        // levels.
        idle(200);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private int drawable(int id) {
        ImageView image = player.findViewById(id);
        // 0 stands for no drawable and never equals a resource id.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** A small MP4 of the given length as the camera records it: its header boxes, no frames. */
    private void video(String name, int seconds) throws Exception {
        // 232 bytes is a 16-byte ftyp box plus a 216-byte moov box; moov is its 8-byte header, a
        // 108-byte mvhd and a 100-byte trak.
        ByteBuffer b = ByteBuffer.allocate(232);
        b.putInt(16).put("ftyp".getBytes()).put("isom".getBytes()).putInt(0);
        b.putInt(216).put("moov".getBytes());
        // Version and flags, creation and modification times, a timescale of 1000 units per second
        // and the duration in those units, so 4 seconds is 4000; with the header that is 28 bytes,
        // and skipping 80 zero bytes fills it to 108.
        b.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        b.position(b.position() + 80);
        // trak holds only tkhd: its 8-byte header plus a 92-byte tkhd.
        b.putInt(100).put("trak".getBytes());
        b.putInt(92).put("tkhd".getBytes()).putInt(0);
        // After the header and 4 bytes of version and flags, skipping 72 reaches the width and
        // height fields that close the 92 bytes.
        b.position(b.position() + 72);
        // Width 640 and height 360 as 16.16 fixed-point numbers, as the box format stores them.
        b.putInt(640 << 16).putInt(360 << 16);
        // A name in camera.folder is what the camera serves, so A001.LRV answers "/A001.LRV".
        try (FileOutputStream out = new FileOutputStream(new File(camera.folder, name))) {
            out.write(b.array());
        }
    }
}
