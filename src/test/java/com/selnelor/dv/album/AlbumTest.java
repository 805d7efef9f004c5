/*
 * Drives the local album through its screens under Robolectric. Each test writes JPEG and MP4
 * files into G.localUpdateDataPath with chosen modification times, opens the home screen or
 * another entry activity, then taps through grids, the preview, the image editor and the delete
 * screens. Robolectric records started activities without launching them, so each test takes the
 * next started intent from the shadow and builds that activity itself. Static state the app keeps
 * between tests is reset in setUp, and Host.settle waits for background loading before a grid is
 * read.
 */
package com.selnelor.dv.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.gku.alex.R;
import com.selnelor.dv.Host;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.devicemanage.DeviceManageActivity;
import com.selnelor.dv.localimage.AlbumPreviewActivity;
import com.selnelor.dv.localimage.LocalAlbumActivity;
import com.selnelor.dv.localimage.adapter.AlbumAdapter;
import com.selnelor.dv.localimage.adapter.AlbumSubAdapter;
import com.selnelor.dv.localimage.ImageEditLib.ImageEditActivity;
import com.selnelor.dv.localimage.ImageEditLib.ImageEditClipActivity;
import com.selnelor.dv.localimage.ImageEditLib.ImageEditEffectActivity;
import com.selnelor.dv.localimage.obj.MesageEvent;
import com.selnelor.dv.localimage.utils.SJCamTools;
import com.selnelor.dv.localimage.weight.AlbumFragment;
import com.selnelor.dv.localimage.weight.AlbumHDFragment;
import com.selnelor.dv.localimage.weight.AlbumNormalFragment;
import com.selnelor.dv.localimage.weight.DlgForDeleteLocalProcessActivity;
import com.selnelor.dv.refesh.AlbumItemModel;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.config.CameraParmeras;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static com.selnelor.dv.Host.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local album and the image editor, started from the home screen's videos and photos tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * Both times are local, whole-second instants: time() drops the milliseconds, so a file
     * stamped with MAY_2 and a model built from MAY_2 / 1000 fall on the same day. Noon leaves
     * room for P2 an hour earlier on the same date.
     */
    private static final long MAY_2 = time(2023, 5, 2, 12);
    private static final long APR_30 = time(2023, 4, 30, 9);
    /**
     * The album folder the app lists; jpg and mp4 write their files here.
     */
    private File media;
    /**
     * Set by openTab or a test on first use, so every step of one test works on the same home
     * screen.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // the app's statics outlive a test in Robolectric's class loader
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // ButterKnife's debouncer ignores clicks while this static is false and sets it back from
        // a posted task; a test that ended between the two would leave later clicks swallowed.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // FileProvider keeps each authority's path rules in this static cache; clearing it makes
        // the share and view URIs resolve against this test's folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Selection mode, the pending delete set and the downloaded-file list are statics of the
        // app and would otherwise carry into the next test.
        CameraParmeras.IsSelectFiles = false;
        CameraParmeras.deleteMap.clear();
        HomeActivity.list.clear();
        Host.setUp();
        media = G.localUpdateDataPath;
    }

    @Test
    public void photoGridShowsNewestFirstUnderDates() throws Exception {
        // Written oldest first, so the order on screen must come from the modification times, not
        // from the order the files were made.
        jpg("P3.JPG", 64, 48, APR_30);
        jpg("P1.JPG", 64, 48, MAY_2);
        jpg("P2.JPG", 64, 48, MAY_2 - 3600_000);
        // The video makes no photo cell, so the grid holds five items: two date headers and three
        // photos.
        mp4("V1s.MP4", MAY_2);
        RecyclerView grid = openTab(R.id.bottom_photo, AlbumFragment.class);
        settle(() -> grid.getAdapter().getItemCount() == 5);
        // Positions run 0 the May 2 header, 1 P1 at 12:00, 2 P2 at 11:00, 3 the April 30 header, 4
        // P3.
        assertEquals(day(MAY_2), text(grid, 0));
        assertEquals(day(APR_30), text(grid, 3));
        assertEquals(media + "/P1.JPG", path(grid, 1));
        assertEquals(media + "/P3.JPG", path(grid, 4));
    }

    @Test
    public void aRowShowsADateHeaderOnlyAboveTheFirstOfItsDay() {
        // Times are given in seconds; the first two share May 2 and the third falls on April 30.
        List<AlbumItemModel> items = Arrays.asList(new AlbumItemModel("a", MAY_2 / 1000, 1),
                new AlbumItemModel("b", MAY_2 / 1000, 1), new AlbumItemModel("c", APR_30 / 1000, 1));
        AlbumAdapter adapter = new AlbumAdapter(items, RuntimeEnvironment.getApplication(), 1);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        AlbumAdapter.ViewHolder row = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.header).getVisibility());
        // the row recycled for the next photo of that day, then a new row on scrolling back up
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.header).getVisibility());
        // Binding position 2 in between checks that a row's header follows its own position's day,
        // not whatever the holder showed last.
        adapter.onBindViewHolder(row, 2);
        AlbumAdapter.ViewHolder up = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(up, 1);
        assertEquals(View.GONE, up.itemView.findViewById(R.id.header).getVisibility());
    }

    @Test
    public void textBetweenMarkersNeedsTheStartMarker() {
        // The input has the end marker but no start marker, and subStr answers with the literal
        // string "error".
        assertEquals("error", SJCamTools.subStr("size=64]", "[", "]"));
    }

    @Test
    public void downloadedMarksListTheMediaFolder() throws Exception {
        mp4("A001.MP4", MAY_2);
        home = Host.startApp();
        // 140 is the byte length mp4() writes; the entry's path is the file name without its
        // extension.
        settle(() -> HomeActivity.list.stream().anyMatch(m -> m.getPath().equals("A001") && m.getSize() == 140));
    }

    @Test
    public void videoTabSplitsNormalAndHdAndDeletesInline() throws Exception {
        // The name ending in "s" before the extension goes to the normal tab and the other to the
        // HD tab; each grid then holds one date header and one video, hence counts of 2.
        File hd = mp4("A001.MP4", MAY_2);
        File normal = mp4("A002s.MP4", MAY_2);
        RecyclerView grid = openTab(R.id.bottom_video, AlbumNormalFragment.class);
        settle(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(normal.getPath(), path(grid, 1));
        RecyclerView hdGrid = (RecyclerView) find(home.getSupportFragmentManager(), AlbumHDFragment.class).getView();
        settle(() -> hdGrid.getAdapter().getItemCount() == 2);
        assertEquals(hd.getPath(), path(hdGrid, 1));

        // iv_save switches the grids into selection; tapping cell 1 picks the one normal video,
        // and the delete button shows the count in brackets.
        home.findViewById(R.id.iv_save).performClick();
        click(grid, 1);
        assertEquals(home.getString(R.string.delete) + "(1)", ((TextView) home.findViewById(R.id.delete_files)).getText());
        // On this tab the files go without any dialog activity being built; only the selected
        // normal video is removed, and the selection statics are reset afterwards.
        home.findViewById(R.id.delete_files).performClick();
        settle(() -> grid.getAdapter().getItemCount() == 0);
        assertFalse(normal.exists());
        assertTrue(hd.exists());
        assertTrue(CameraParmeras.deleteMap.isEmpty());
        assertFalse(CameraParmeras.IsSelectFiles);
    }

    @Test
    public void gridsFillAgainWhenThePagerMakesTheirViewAgain() throws Exception {
        jpg("P1.JPG", 64, 48, MAY_2);
        mp4("A001.MP4", MAY_2);
        mp4("A002s.MP4", MAY_2);
        // Each page is reached through openTab first, so it exists before it is detached and
        // attached again; each must refill with its one header and one item.
        openTab(R.id.bottom_photo, AlbumFragment.class);
        remakeView(AlbumFragment.class);
        openTab(R.id.bottom_video, AlbumNormalFragment.class);
        remakeView(AlbumNormalFragment.class);
        remakeView(AlbumHDFragment.class);
    }

    @Test
    public void photoTabDeletesTheSelectionThroughTheProgressDialog() throws Exception {
        File p1 = jpg("P1.JPG", 64, 48, MAY_2);
        File p2 = jpg("P2.JPG", 64, 48, APR_30);
        RecyclerView grid = openTab(R.id.bottom_photo, AlbumFragment.class);
        // Two photos on two days: two headers plus two cells.
        settle(() -> grid.getAdapter().getItemCount() == 4);
        home.findViewById(R.id.iv_save).performClick();
        // Select-all marks both photos; the delete then starts DlgForDeleteLocalProcessActivity,
        // which is built here from the recorded intent.
        home.findViewById(R.id.select_all_files).performClick();
        home.findViewById(R.id.delete_files).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DlgForDeleteLocalProcessActivity.class.getName(), intent.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(DlgForDeleteLocalProcessActivity.class, intent).setup().get();
        settle(dialog::isFinishing);
        // After finishing, the dialog's message reads deleted over total, here 2 of 2.
        assertEquals("2/2", ((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString());
        settle(() -> grid.getAdapter().getItemCount() == 0);
        assertFalse(p1.exists() || p2.exists());
        assertTrue(CameraParmeras.deleteMap.isEmpty());
    }

    @Test
    public void previewPagesSharesAndDeletesAPhoto() throws Exception {
        File p1 = jpg("P1.JPG", 64, 48, MAY_2);
        File p2 = jpg("P2.JPG", 64, 48, APR_30);
        // Cell 1 is P1, the newest photo, so the preview opens on 1 of 2 and shows the edit button
        // for a photo.
        AlbumPreviewActivity preview = openPreview(R.id.bottom_photo, AlbumFragment.class, 1, 4);
        assertEquals("1/2", preview.getTitle().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_edit).getVisibility());

        ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_share, 0);
        // The share starts a chooser; the real send intent rides in its EXTRA_INTENT and the
        // stream goes through the app's FileProvider authority.
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.gku.alex.fileProvider", stream.getAuthority());

        preview.findViewById(R.id.iv_delete).performClick();
        // Idling runs the posted work that shows the confirm dialog, and the second idle runs the
        // delete that the click starts.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(p1.exists());
        assertTrue(p2.exists());
        // The pager drops the deleted page and the title recounts to one photo; the media store
        // hears of it through a delete on the images content URI.
        assertEquals("1/1", preview.getTitle().toString());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(preview.getContentResolver()).getDeletedUris().get(0));
    }

    @Test
    public void previewOpensAVideoInThePlayer() throws Exception {
        mp4("A002s.MP4", MAY_2);
        // Cell 1 is the only video, just below its date header; videos get no edit button.
        AlbumPreviewActivity preview = openPreview(R.id.bottom_video, AlbumNormalFragment.class, 1, 2);
        assertEquals(View.GONE, preview.findViewById(R.id.iv_edit).getVisibility());
        ViewPager pager = preview.findViewById(R.id.vpager);
        // Tapping the page's picture hands the video to an outside player by ACTION_VIEW with a
        // FileProvider URI.
        pager.getChildAt(0).findViewById(R.id.iv_bg).performClick();
        Intent view = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals("com.gku.alex.fileProvider", view.getData().getAuthority());
    }

    @Test
    public void editorRotatesFiltersAndSavesANewFile() throws Exception {
        jpg("P1.JPG", 64, 48, MAY_2);
        ImageEditActivity editor = openEditor();
        // Tab 1 action 1 turns the picture right, tab 2 action 2 applies a filter, then tab 1
        // action 1 turns it right again.
        tab(editor, R.id.ll_tab_1);
        action(editor, 1);
        tab(editor, R.id.ll_tab_2);
        action(editor, 2);
        tab(editor, R.id.ll_tab_1);
        action(editor, 1);
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        // The edit is saved as one new file whose name starts with hei_, and the toast shows its
        // path.
        File[] saved = media.listFiles((dir, name) -> name.startsWith("hei_"));
        assertEquals(1, saved.length);
        assertEquals(saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        BitmapFactory.Options size = size(saved[0]);
        // two right turns: the picture is upside down, as wide as it was
        assertEquals(64, size.outWidth);
        assertEquals(48, size.outHeight);
    }

    @Test
    public void cropOpensOnTheEditedPicture() throws Exception {
        jpg("P1.JPG", 64, 48, MAY_2);
        ImageEditActivity editor = openEditor();
        tab(editor, R.id.ll_tab_1);
        // A right turn first makes the picture 48 wide; action 2 then starts the crop screen with
        // a path in its intent.
        action(editor, 1);
        action(editor, 2);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        // the picture as turned right, not the file the editor was opened on
        assertEquals(48, size(new File(intent.getStringExtra("path"))).outWidth);
        ImageEditClipActivity clip = Robolectric.buildActivity(ImageEditClipActivity.class, intent).setup().get();
        // The crop screen writes the picture size into tv_size once loaded; waiting for "w:" makes
        // sure it got that far before cancel is tapped.
        settle(() -> ((TextView) clip.findViewById(R.id.tv_size)).getText().toString().startsWith("w:"));
        clip.findViewById(R.id.iv_cancel).performClick();
        assertTrue(clip.isFinishing());
    }

    @Test
    public void aTurnAfterACropTurnsTheCropOnce() throws Exception {
        jpg("P1.JPG", 64, 48, MAY_2);
        ImageEditActivity editor = openEditor();
        tab(editor, R.id.ll_tab_1);
        // The turn makes the picture 48 x 64; the event posted next replaces it with a 30 x 40
        // crop.
        action(editor, 1);
        // what the crop screen hands back: a piece of the picture as turned right
        MesageEvent cropped = new MesageEvent();
        cropped.setUpdateImageEditActivity(true);
        cropped.setPath(jpg("cache/P1_0.JPG", 30, 40, MAY_2).getPath());
        EventBus.getDefault().post(cropped);
        // One more right turn of the 30 x 40 crop gives 40 x 30; had the first turn been applied
        // again on top, the saved width would be 30.
        action(editor, 1);
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        File[] saved = media.listFiles((dir, name) -> name.startsWith("hei_"));
        assertEquals(40, size(saved[0]).outWidth);
    }

    @Test
    public void effectScreenShowsTheChosenFilterAndAdjustsIt() throws Exception {
        jpg("P1.JPG", 64, 48, MAY_2);
        ImageEditActivity editor = openEditor();
        tab(editor, R.id.ll_tab_3);
        // Tab 3 action 0 opens the effect screen on the blur filter.
        action(editor, 0);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        ImageEditEffectActivity effect = Robolectric.buildActivity(ImageEditEffectActivity.class, intent).setup().get();
        assertEquals(effect.getString(R.string.spec_effect_blur), effect.getSupportActionBar().getTitle());
        GPUImageGaussianBlurFilter blur = (GPUImageGaussianBlurFilter) ((GPUImageView) effect.findViewById(R.id.iv_cover)).getFilter();
        ((SeekBar) effect.findViewById(R.id.sb_seekbar)).setProgress(100);
        assertEquals(2f, (float) ReflectionHelpers.getField(blur, "mBlurSize"), 0.001f);
    }

    @Test
    public void deviceListAlbumSwitchesKindsAndSelects() throws Exception {
        // One normal video and one photo, each under its own date header, so each grid counts 2.
        mp4("A002s.MP4", MAY_2);
        jpg("P1.JPG", 64, 48, MAY_2);
        Activity list = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        list.findViewById(R.id.ibphoto).performClick();
        // The device list's photo button starts the local album; the intent is taken once it has
        // been recorded.
        settle(() -> shadowOf(list).peekNextStartedActivity() != null);
        FragmentActivity album = Robolectric.buildActivity(LocalAlbumActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        settle(() -> find(album.getSupportFragmentManager(), AlbumNormalFragment.class) != null);
        RecyclerView videos = (RecyclerView) find(album.getSupportFragmentManager(), AlbumNormalFragment.class).getView();
        settle(() -> videos.getAdapter().getItemCount() == 2);

        // Switching to the photos tab makes the photo page; find only returns it once it has a
        // view.
        tab(album, R.id.tab_photos);
        settle(() -> find(album.getSupportFragmentManager(), AlbumFragment.class) != null);
        RecyclerView photos = (RecyclerView) find(album.getSupportFragmentManager(), AlbumFragment.class).getView();
        settle(() -> photos.getAdapter().getItemCount() == 2);
        album.findViewById(R.id.local_album_select).performClick();
        click(photos, 1);
        assertEquals(album.getString(R.string.delete) + "(1)", ((TextView) album.findViewById(R.id.local_album_delete)).getText());
        // Deleting here also starts the progress activity, and the select bar is hidden at once.
        album.findViewById(R.id.local_album_delete).performClick();
        assertEquals(DlgForDeleteLocalProcessActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, album.findViewById(R.id.local_album_select_bar).getVisibility());
    }

    // --- the user's steps

    private RecyclerView openTab(int tab, Class<? extends Fragment> page) throws Exception {
        // The app starts once per test; later calls reuse the same home screen.
        if (home == null) {
            home = Host.startApp();
        }
        home.findViewById(tab).performClick();
        // A page counts as found only once it has a view, so its grid can be returned straight
        // away.
        settle(() -> find(home.getSupportFragmentManager(), page) != null);
        return (RecyclerView) find(home.getSupportFragmentManager(), page).getView();
    }

    /**
     * Detaches and attaches the page as a pager does with one out of reach, then waits for its grid.
     */
    private void remakeView(Class<? extends Fragment> page) throws Exception {
        Fragment f = find(home.getSupportFragmentManager(), page);
        f.getFragmentManager().beginTransaction().detach(f).commitNow();
        f.getFragmentManager().beginTransaction().attach(f).commitNow();
        // Each page holds one file in these tests, so a refilled grid has a header and one cell.
        settle(() -> ((RecyclerView) f.getView()).getAdapter().getItemCount() == 2);
    }

    private AlbumPreviewActivity openPreview(int tab, Class<? extends Fragment> page, int cell, int count) throws Exception {
        RecyclerView grid = openTab(tab, page);
        // count includes the date headers; waiting for it makes sure the cell at the given
        // position exists.
        settle(() -> grid.getAdapter().getItemCount() == count);
        click(grid, cell);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(AlbumPreviewActivity.class, intent).setup().get();
    }

    private ImageEditActivity openEditor() throws Exception {
        // Position 1 is the first photo just below its header, in a grid of one header and one
        // photo.
        AlbumPreviewActivity preview = openPreview(R.id.bottom_photo, AlbumFragment.class, 1, 2);
        preview.findViewById(R.id.iv_edit).performClick();
        Intent intent = shadowOf(preview).getNextStartedActivity();
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        // The action list is filled after the activity starts; an action can only be tapped once a
        // child exists.
        settle(() -> ((RecyclerView) editor.findViewById(R.id.rlv_action)).getChildCount() > 0);
        return editor;
    }

    private static void tab(Activity activity, int id) {
        ((View) activity.findViewById(id).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps an item of the editor's action bar and waits for the edit it starts.
     */
    private static void action(ImageEditActivity editor, int position) throws Exception {
        RecyclerView actions = editor.findViewById(R.id.rlv_action);
        // Idling lays out the list first; findViewHolderForAdapterPosition gives null for an item
        // not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        actions.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The edit shows a dialog while it works, so the step ends once no dialog is showing.
        settle(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
    }

    private static void click(RecyclerView grid, int position) {
        // Idles before the tap so the cell is laid out and after it so the tap's posted work has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(RecyclerView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // A header row's item view is itself the TextView holding the date.
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    private static String path(RecyclerView grid, int position) {
        AlbumSubAdapter adapter = (AlbumSubAdapter) grid.getAdapter();
        // Grid positions count the headers; getIndexForPosition maps one to its index in the
        // adapter's private mDatas, e.g. position 4 in the first test is the third photo.
        List<AlbumItemModel> data = ReflectionHelpers.getField(adapter, "mDatas");
        return data.get(adapter.getIndexForPosition(position)).getPath();
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            // A matching fragment without a view yet is passed over, so callers can wait for it;
            // the search goes depth-first into the child managers of added fragments.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    // --- the files a camera download leaves

    private File jpg(String name, int w, int h, long time) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFF0000);
        File f = new File(media, name);
        ImageIO.write(image, "jpg", f);
        // The modification time is what the album sorts and groups by.
        f.setLastModified(time);
        return f;
    }

    /**
     * An empty MP4 movie: the ftyp box and a moov box holding only its header.
     */
    private File mp4(String name, long time) throws Exception {
        // 140 bytes in all: a 24-byte ftyp box (size, type, brand, minor version 0x200, two
        // compatible brands) and a 116-byte moov box, whose 108-byte mvhd fills what follows
        // moov's own 8 bytes.
        ByteBuffer b = ByteBuffer.allocate(140);
        b.putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes());
        b.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes());
        // The mvhd fields in order: version and flags, creation and modification times, time scale
        // 1000, duration 0, rate 1.0 as 0x10000 and volume 1.0 as 0x100.
        b.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(0).putInt(0x10000).putShort((short) 0x100);
        // Skips 10 reserved bytes, which allocate left zero.
        b.position(b.position() + 10);
        // The 3 x 3 transformation matrix, here the identity.
        for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
            b.putInt(m);
        }
        // Skips 24 zero bytes; the next track id 1 then ends the 140 bytes exactly.
        b.position(b.position() + 24);
        b.putInt(1);
        File f = new File(media, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        f.setLastModified(time);
        return f;
    }

    private static BitmapFactory.Options size(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the width and height are read; decodeFile fills o without making a bitmap.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return o;
    }

    private static long time(int y, int m, int d, int h) {
        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, hence m - 1; minutes and seconds are set to zero.
        c.set(y, m - 1, d, h, 0, 0);
        // Calendar.set keeps the current milliseconds, and the division drops them so equal dates
        // give equal times.
        return c.getTimeInMillis() / 1000 * 1000;
    }

    private static String day(long ms) {
        // The same yyyy/MM/dd form the header rows show.
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(ms));
    }
}
