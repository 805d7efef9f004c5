package com.selnelor.dv.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gku.alex.R;
import com.selnelor.dv.Host;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.HiDefine;
import com.selnelor.dv.dlg.ConfirmForActivity;
import com.selnelor.dv.dlg.DlgForDeleteProcessActivity;
import com.selnelor.dv.dlg.DownloadExceptionActivity;
import com.selnelor.dv.dlg.PopupWinforPreviewActivity;
import com.selnelor.dv.filebrowser.HiGridView;
import com.selnelor.dv.filebrowser.PriviewImageActvity;
import com.selnelor.dv.imagelookover.SwitchImageActivity;
import com.selnelor.dv.live.MainActivity;
import com.selnelor.dv.player.VideoControlActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.data.connect.DownLoadFileUtils;
import com.sevenheaven.segmentcontrol.SegmentControl;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.camera.StandInCamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera's files (the live view's files button) and the photo viewer, against files that the
 * stand-in camera holds.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Made by Host.setUp; its folder holds the files the app lists, and its requests list logs
     * each path asked for.
     */
    private StandInCamera camera;
    /**
     * The files screen and its grid, both set by openFiles.
     */
    private PriviewImageActvity files;
    private HiGridView grid;

    @Before
    public void setUp() throws Exception {
        // the app's statics outlive a test in Robolectric's class loader
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        HomeActivity.list.clear();
        camera = Host.setUp();
    }

    @Test
    public void listsVideosAndPhotosWithThumbnailsLengthsAndDownloadedMarks() throws Exception {
        // A.MP4 comes with a low-res A.LRV and an A.THM thumbnail; D.MP4 has neither, and B.JPG
        // with B.THM is the only photo.
        byte[] thm = put("A.THM", jpeg(16));
        put("A.MP4", mp4(65, 4000));
        put("A.LRV", mp4(65, 1000));
        put("D.MP4", mp4(3, 2000));
        put("B.JPG", jpeg(64));
        put("B.THM", jpeg(8));
        // A local As.MP4 marks A as downloaded while D has no local copy; a one-byte file without
        // extension sits in the same folder.
        Files.write(new File(G.localUpdateDataPath, "As.MP4").toPath(), mp4(65, 1000));
        Files.write(new File(G.localUpdateDataPath, "ab").toPath(), new byte[1]);
        openFiles();
        // The video list shows A by its LRV url and D by its MP4 url; THM files never make rows.
        settle(() -> rows().equals(Arrays.asList(url("A.LRV"), url("D.MP4"))));
        // 65 s reads 01:05 and 3 s reads 00:03, from the durations mp4() writes.
        settle(() -> "01:05".equals(cellText(0, HiDefine.VIDEO_TIME_TEXT_ID)) && "00:03".equals(cellText(1, HiDefine.VIDEO_TIME_TEXT_ID)));
        // The thumbnail is cached byte for byte under the camera's SSID.
        assertArrayEquals(thm, Files.readAllBytes(cached("A.THM").toPath()));
        assertEquals(files.getString(R.string.downloaded), cellText(0, HiDefine.PLAY_STATUS_DOWNLOAD));
        assertEquals(files.getString(R.string.downloaded_no), cellText(1, HiDefine.PLAY_STATUS_DOWNLOAD));

        ((SegmentControl) files.findViewById(R.id.segment_control)).getChildAt(1).performClick();
        settle(() -> rows().equals(Arrays.asList(url("B.JPG"))));
        settle(() -> cached("B.THM").exists());
    }

    @Test
    public void sdCardEventsReloadTheList() throws Exception {
        put("B.JPG", jpeg(64));
        put("B.THM", jpeg(8));
        openFiles();
        ((SegmentControl) files.findViewById(R.id.segment_control)).getChildAt(1).performClick();
        settle(() -> rows().size() == 1 && cached("B.THM").exists());
        put("C.JPG", jpeg(64));
        // After event 16 the list is reloaded and picks up C.JPG.
        sdEvent(16);
        settle(() -> rows().size() == 2);

        new File(camera.folder, "B.JPG").delete();
        new File(camera.folder, "C.JPG").delete();
        // With both photos gone, event 5 empties the list, the toast says the card is absent and
        // the cached thumbnail is deleted.
        sdEvent(5);
        settle(() -> rows().isEmpty());
        // a cell that the grid laid out for the longer list is asked for once more
        grid.getAdapter().getView(1, null, grid);
        assertEquals(files.getString(R.string.event_sdcard_not_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(cached("B.THM").exists());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void pullingDownReloadsTheList() throws Exception {
        put("B.JPG", jpeg(64));
        // E.DNG has no thumbnail file on the camera.
        put("E.DNG", jpeg(64));
        openFiles();
        ((SegmentControl) files.findViewById(R.id.segment_control)).getChildAt(1).performClick();
        settle(() -> rows().size() == 2);
        // the viewer fetches the raw photo, which has no thumbnail; the reloaded list shows it
        click(1);
        SwitchImageActivity viewer = child(files, SwitchImageActivity.class);
        settle(() -> cached("E.DNG").exists() && loaded(viewer));
        // The back key goes to the viewer's onKeyDown, then back hands its result to the files
        // screen.
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(files, viewer);
        put("C.JPG", jpeg(64));
        // A 590-pixel pull down from near the top of the grid reloads the list.
        drag(grid, 10, 10, 10, 600);
        settle(() -> rows().size() == 3);
        // 85 is the width jpeg(64) gives (64 * 4 / 3 rounded down), so the third cell shows a
        // full-size picture rather than a 10 x 8 thumbnail.
        settle(() -> cellImageWidth(2) == 85);
    }

    @Test
    public void tappingAVideoOpensPlayback() throws Exception {
        // A has an LRV and D doesn't.
        put("A.MP4", mp4(5, 400));
        put("A.LRV", mp4(5, 100));
        put("D.MP4", mp4(5, 400));
        openFiles();
        settle(() -> rows().size() == 2);
        click(0);
        // Row 0 (A's LRV) opens the app's player with the whole list and start 0; row 1, D.MP4
        // alone, goes out by ACTION_VIEW on its url.
        Intent play = shadowOf(files).getNextStartedActivity();
        assertEquals(VideoControlActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(Arrays.asList(url("A.LRV"), url("D.MP4")), play.getStringArrayListExtra("list"));
        assertEquals(0, play.getIntExtra("start", -1));
        click(1);
        play = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(url("D.MP4"), play.getDataString());
    }

    @Test
    public void photoViewerShowsTheFullPhotoAndSwipes() throws Exception {
        byte[] b = put("B.JPG", jpeg(64));
        put("B.THM", jpeg(8));
        byte[] c = put("C.JPG", jpeg(48));
        put("C.THM", jpeg(8));
        // Row 0 is B; the viewer downloads the full photo into the cache.
        SwitchImageActivity viewer = openPhoto(0);
        settle(() -> cached("B.JPG").exists() && loaded(viewer));
        assertArrayEquals(b, Files.readAllBytes(cached("B.JPG").toPath()));

        View image = viewer.findViewById(R.id.switch_image_view);
        // A 280-pixel swipe to the left shows the next photo, C; the reverse swipe below returns
        // to B.
        drag(image, 300, 200, 20, 200);
        settle(() -> cached("C.JPG").exists() && loaded(viewer));
        assertArrayEquals(c, Files.readAllBytes(cached("C.JPG").toPath()));
        drag(image, 20, 200, 300, 200);
        assertEquals(url("B.JPG"), ReflectionHelpers.getField(viewer, "mCurrentURI"));

        // opened again, the photo fetched before is shown without a second download
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(files, viewer);
        click(0);
        SwitchImageActivity again = child(files, SwitchImageActivity.class);
        // settle with a true condition only idles once; the sleep gives a second download time to
        // be asked for, if one were, before the request log is counted.
        settle(() -> true);
        Thread.sleep(500);
        settle(() -> loaded(again));
        assertEquals(1, Collections.frequency(camera.requests, "/B.JPG"));
    }

    @Test
    public void aCancelledPhotoDownloadKeepsNoPartOfThePhoto() throws Exception {
        // Arrays.copyOf pads the photo with zeros to 100000 bytes, making it longer than one part.
        put("B.JPG", Arrays.copyOf(jpeg(64), 100000));
        put("B.THM", jpeg(8));
        put("C.JPG", jpeg(48));
        // Row 1 opens the viewer on C, so B is not being fetched when its download is called
        // directly.
        SwitchImageActivity viewer = openPhoto(1);
        settle(() -> cached("C.JPG").exists() && !(Boolean) ReflectionHelpers.getField(viewer, "bDownload"));
        // the viewer's download once the user has cancelled it: it stops after the first part
        ReflectionHelpers.callInstanceMethod(viewer, "downLoadVideo",
                ClassParameter.from(String.class, url("B.JPG")), ClassParameter.from(int.class, 0));
        assertFalse(cached("B.JPG").exists());
    }

    @Test
    public void photoViewerDeletesFromTheCameraAndTheList() throws Exception {
        put("B.JPG", jpeg(64));
        put("B.THM", jpeg(8));
        put("C.JPG", jpeg(48));
        SwitchImageActivity viewer = openPhoto(0);
        // A drag with no movement acts as a tap on the photo, after which the popup menu's entries
        // are tapped.
        drag(viewer.findViewById(R.id.switch_image_view), 100, 100, 100, 100);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ibPreviewMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ibdelete).performClick();
        confirm(viewer);
        finishDialog(viewer);
        // Deleting the photo also removes its THM on the camera, and the viewer moves on to C.
        settle(() -> !new File(camera.folder, "B.JPG").exists());
        assertFalse(new File(camera.folder, "B.THM").exists());
        settle(() -> cached("C.JPG").exists() && loaded(viewer));
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(files, viewer);
        settle(() -> rows().equals(Arrays.asList(url("C.JPG"))));
    }

    @Test
    public void selectedFilesAreDeletedFromTheCameraAndTheList() throws Exception {
        put("A.MP4", mp4(5, 400));
        put("A.LRV", mp4(5, 100));
        put("A.THM", jpeg(8));
        put("D.MP4", mp4(5, 400));
        openFiles();
        settle(() -> rows().size() == 2);
        menu(R.id.ibdelete);
        // Row 0 is A, shown by its LRV; the confirm button counts one selected.
        click(0);
        assertEquals(String.format(files.getString(R.string.delete_format), 1), ((TextView) files.findViewById(R.id.ibConfirm)).getText());
        files.findViewById(R.id.ibConfirm).performClick();
        confirm(files);
        finishDialog(files);
        // Deleting the one row removed A's MP4, LRV and THM from the camera.
        assertFalse(new File(camera.folder, "A.MP4").exists() || new File(camera.folder, "A.LRV").exists()
                || new File(camera.folder, "A.THM").exists());
        settle(() -> rows().equals(Arrays.asList(url("D.MP4"))));
        assertEquals(files.getString(R.string.deletefile_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesWholeFilesAndAsksAboutSameFiles() throws Exception {
        // 300000 bytes for the full file and 20000 for the LRV, so the two saved copies can be
        // told apart.
        byte[] big = put("A.MP4", mp4(5, 300000));
        byte[] small = put("A.LRV", mp4(5, 20000));
        openFiles();
        settle(() -> rows().size() == 1);
        File saved = new File(G.localUpdateDataPath, "A.MP4");
        // high_layout picks the full MP4, saved under its own name.
        download(R.id.high_layout);
        finishDialog(files);
        assertArrayEquals(big, Files.readAllBytes(saved.toPath()));
        assertEquals(files.getString(R.string.download_finish2), ShadowToast.getTextOfLatestToast());

        // small_layout saves the LRV locally as As.MP4.
        download(R.id.small_layout);
        finishDialog(files);
        assertArrayEquals(small, Files.readAllBytes(new File(G.localUpdateDataPath, "As.MP4").toPath()));

        // A.MP4 already exists locally, so the app asks first; renaming saves the copy as A_1.MP4
        // and leaves the first file as it was.
        download(R.id.high_layout);
        DownloadExceptionActivity same = child(files, DownloadExceptionActivity.class);
        same.findViewById(R.id.btnRename).performClick();
        back(files, same);
        finishDialog(files);
        assertArrayEquals(big, Files.readAllBytes(new File(G.localUpdateDataPath, "A_1.MP4").toPath()));
        assertArrayEquals(big, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aFileGoneFromTheCameraFailsAndTheNextStillDownloads() throws Exception {
        put("A.MP4", mp4(5, 3000));
        byte[] d = put("D.MP4", mp4(5, 3000));
        openFiles();
        settle(() -> rows().size() == 2);
        menu(R.id.ibdownload);
        click(0);
        click(1);
        files.findViewById(R.id.ibConfirm).performClick();
        // A.MP4 goes after the selection is confirmed but before the size is chosen, so its
        // download fails while D's goes through and the toast reports 1 of 2.
        new File(camera.folder, "A.MP4").delete();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.high_layout).performClick();
        dialog.findViewById(R.id.tv_sure).performClick();
        finishDialog(files);
        assertArrayEquals(d, Files.readAllBytes(new File(G.localUpdateDataPath, "D.MP4").toPath()));
        assertEquals(String.format(files.getString(R.string.download_finish), 1, 2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressMenuShowsFileInfo() throws Exception {
        put("A.MP4", mp4(125, 400));
        put("A.LRV", mp4(125, 100));
        openFiles();
        settle(() -> rows().size() == 1);
        // Long-pressing row 0 opens the popup activity, with share hidden and download shown for a
        // video.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        PopupWinforPreviewActivity menu = child(files, PopupWinforPreviewActivity.class);
        assertEquals(View.GONE, menu.findViewById(R.id.ibshare).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ibdownload).getVisibility());
        menu.findViewById(R.id.ibfileInfo).performClick();
        back(files, menu);
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The info describes the LRV: its name, its 100 bytes and 125 s as 00:02:05.
        assertTrue(text, text.contains("A.LRV") && text.contains("100 B") && text.contains("00:02:05"));
    }

    @Test
    public void largeFilesComeOverTheSocket() throws Exception {
        byte[] big = put("A.MP4", mp4(5, 70000));
        Host.startApp();
        File saved = new File(G.localUpdateDataPath, "A.MP4");
        final int[] progress = {0};
        DownLoadFileUtils socket = DownLoadFileUtils.getInstance(RuntimeEnvironment.getApplication());
        socket.createConnection(url("A.MP4"), saved.getPath());
        socket.setDownloadProgressListener((percent, file) -> progress[0] = percent);
        // The listener is set after createConnection; settle waits until it has reported 100.
        settle(() -> progress[0] == 100);
        assertArrayEquals(big, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void socketDownloadStopsOnAFailedWriteAndRunsAgainAfterACancel() throws Exception {
        byte[] big = put("A.MP4", mp4(5, 70000));
        Host.startApp();
        final int[] progress = {0};
        DownLoadFileUtils socket = DownLoadFileUtils.getInstance(RuntimeEnvironment.getApplication());
        socket.setDownloadProgressListener((percent, file) -> progress[0] = percent);
        // a folder that isn't there takes no chunk
        ReflectionHelpers.setField(socket, "socket", null);
        socket.createConnection(url("A.MP4"), new File(G.localUpdateDataPath, "none/A.MP4").getPath());
        settle(() -> ReflectionHelpers.<java.net.Socket>getField(socket, "socket") != null
                && ReflectionHelpers.<java.net.Socket>getField(socket, "socket").isClosed());
        // No progress was reported because no chunk was written.
        assertEquals(0, progress[0]);

        // After disConnect the same object downloads the whole file again.
        socket.disConnect();
        File saved = new File(G.localUpdateDataPath, "A.MP4");
        socket.createConnection(url("A.MP4"), saved.getPath());
        settle(() -> progress[0] == 100);
        assertArrayEquals(big, Files.readAllBytes(saved.toPath()));
    }

    // ---- the user's steps ----

    /** Starts the app, enters the camera and taps the live view's files button. */
    private void openFiles() throws Exception {
        HomeActivity home = Host.startApp();
        // Each screen is built from the intent its parent recorded, since Robolectric records
        // starts without launching them.
        home.findViewById(R.id.enter_camera_btn).performClick();
        settle(() -> shadowOf(home).peekNextStartedActivity() != null);
        MainActivity live = Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // With a true condition settle just idles the main looper once, running work the live view
        // posted while starting.
        settle(() -> true);
        live.findViewById(R.id.ivBrowseFile).performClick();
        Intent intent = shadowOf(live).getNextStartedActivity();
        assertEquals(PriviewImageActvity.class.getName(), intent.getComponent().getClassName());
        files = Robolectric.buildActivity(PriviewImageActvity.class, intent).setup().get();
        grid = files.findViewById(R.id.ibImgGridView);
    }

    private SwitchImageActivity openPhoto(int position) throws Exception {
        openFiles();
        ((SegmentControl) files.findViewById(R.id.segment_control)).getChildAt(1).performClick();
        settle(() -> rows().size() == 2 && cached("B.THM").exists());
        click(position);
        return child(files, SwitchImageActivity.class);
    }

    private void click(int position) throws Exception {
        // Waits until the grid has laid out the cell, then clicks it as the AdapterView itself
        // would.
        settle(() -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
    }

    private void menu(int entry) {
        // Opens the overflow popup and taps the entry inside the latest popup window.
        files.findViewById(R.id.ibPreviewMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    private void download(int size) throws Exception {
        // Selects row 0 in download mode, confirms, then picks the size in the alert dialog and
        // accepts.
        menu(R.id.ibdownload);
        click(0);
        files.findViewById(R.id.ibConfirm).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(size).performClick();
        dialog.findViewById(R.id.tv_sure).performClick();
    }

    private void confirm(Activity parent) throws Exception {
        ConfirmForActivity confirm = child(parent, ConfirmForActivity.class);
        confirm.findViewById(R.id.btnConfirmOk).performClick();
        back(parent, confirm);
    }

    /** Runs the delete or download progress dialog to its end and hands its result back. */
    private void finishDialog(Activity parent) throws Exception {
        DlgForDeleteProcessActivity dialog = child(parent, DlgForDeleteProcessActivity.class);
        settle(dialog::isFinishing);
        back(parent, dialog);
    }

    private <T extends Activity> T child(Activity parent, Class<T> type) throws Exception {
        // peek leaves the request in place for back to consume later.
        settle(() -> shadowOf(parent).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void back(Activity parent, Activity child) throws Exception {
        // Consumes the request; a child that set no result sends nothing back.
        ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
        if (shadowOf(child).getResultIntent() != null) {
            shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
        settle(() -> true);
    }

    private void sdEvent(int event) {
        // Only the event number varies; the other fields of the payload stay fixed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.gku.xtugo.MESSAGE_ACTION").putExtra("data",
                "{\"mode\":\"Normal Video\";\"state\":\"21\";\"event\":\"" + event + "\";\"pasttime\":\"0\"}"));
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves at 10 ms steps along a straight line, so a 300 to 20 swipe moves 28 pixels a
        // step; the up event comes 20 ms after the last move.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        settle(() -> true);
    }

    // ---- what the screen shows ----

    private ArrayList<String> rows() {
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is made fresh from the adapter, so rows works whether or not the grid has
            // laid it out; the origin_file tag carries the file's url.
            rows.add((String) grid.getAdapter().getView(i, null, grid).getTag(R.string.origin_file));
        }
        return rows;
    }

    /** The viewer's download progress is gone. */
    private static boolean loaded(Activity viewer) {
        return viewer.findViewById(R.id.ibprogress).getVisibility() == View.GONE;
    }

    private String cellText(int position, int id) {
        View cell = grid.getChildAt(position);
        // Null while the grid hasn't laid out the cell, so a settle condition keeps polling
        // instead of throwing.
        return cell == null ? null : ((TextView) cell.findViewById(id)).getText().toString();
    }

    private int cellImageWidth(int position) {
        View cell = grid.getChildAt(position);
        Drawable image = cell == null ? null : ((ImageView) cell.findViewById(HiDefine.SHOW_PICTURE_IMG_ID)).getDrawable();
        // 0 until a bitmap is shown.
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap().getWidth() : 0;
    }

    private static String url(String name) {
        return "http://" + Host.CAMERA_IP + "/" + name;
    }

    private static File cached(String name) {
        // The cache folder is kept per camera SSID.
        return new File(G.localUpdateDataPath, "cache/" + Host.SSID + "/" + name);
    }

    // ---- the camera's files ----

    private byte[] put(String name, byte[] bytes) throws Exception {
        Files.write(new File(camera.folder, name).toPath(), bytes);
        return bytes;
    }

    private static byte[] jpeg(int size) throws Exception {
        // The width is size * 4 / 3, so jpeg(64) is 85 x 64 and jpeg(8) is 10 x 8; the pixel
        // colour follows size, so photos of different sizes differ in bytes.
        BufferedImage image = new BufferedImage(size * 4 / 3, size, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, size * 9973);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A movie of the given length: a movie header (mvhd, time scale 1000) then data. */
    private static byte[] mp4(int seconds, int size) {
        byte[] bytes = new byte[size];
        // Seeded with size, so the same call always gives the same bytes.
        new Random(size).nextBytes(bytes);
        // The first 36 bytes are overwritten: a moov box as long as the whole file, a 108-byte
        // mvhd, version, creation and modification times, time scale 1000 and duration seconds *
        // 1000, e.g. 65000 for 65 s. A size under 36 would overflow the buffer.
        ByteBuffer.wrap(bytes).putInt(size).put("moov".getBytes()).putInt(108).put("mvhd".getBytes())
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        return bytes;
    }

    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds, each moving the main looper 50 ms and sleeping 10 ms of real time,
        // about 10 s in all for background threads.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // A last idle runs anything still posted, then the condition must hold or the test fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
