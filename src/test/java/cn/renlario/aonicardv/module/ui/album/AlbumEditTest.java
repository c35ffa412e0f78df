/*
 * Exercises the album's edit mode through a full MainActivity. A long press on an item enters edit
 * mode, hiding the bottom tab bar and showing a selection count in the title, while the edit
 * actions sit in a popup window. The tests create files in the download folders with
 * AlbumTestSupport's helpers, then check deletion, saving a photo to MediaStore through the
 * content resolver, sharing, and leaving edit mode with BACK. The last test calls MediaStoreUtils
 * directly against Robolectric's content resolver.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.module.ui.VideoEditActivity;
import cn.renlario.aonicardv.util.mediastore.MediaStoreManager;
import cn.renlario.aonicardv.util.mediastore.MediaStoreUtils;
import cn.renlario.aonicardv.widget.SharePopupwindow;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static cn.renlario.aonicardv.module.ui.album.AlbumTestSupport.*;
import static cn.renlario.aonicardv.net.download.DownLoadManager.NORMAL_VIDEO_PATH;
import static cn.renlario.aonicardv.net.download.DownLoadManager.PHOTO_PATH;
import static cn.renlario.aonicardv.net.download.DownLoadManager.URGENT_VIDEO_PATH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Edit mode of the album, on the emergency tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumEditTest {

    @Before
    @After
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void longPressSelectDeleteAndBack() throws Exception {
        // Newest first, the emergency list holds newest at 0, kept at 1 and oldest at 2; the .gps
        // file is not an item of its own, which is why select all below counts three.
        File newest = file(URGENT_VIDEO_PATH, "20240502101010.MP4");
        File newestGps = file(URGENT_VIDEO_PATH, "20240502101010.gps");
        File kept = file(URGENT_VIDEO_PATH, "20240502090000.MP4");
        File oldest = file(URGENT_VIDEO_PATH, "20240501120000.MP4");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((TabLayout) activity.findViewById(R.id.tl_album)).getTabAt(1).select();
        idle();
        RecyclerView rv = activity.findViewById(R.id.rv_urgent);
        View bottomBar = activity.findViewById(R.id.ll_main_bottom_tab);
        TextView title = activity.findViewById(R.id.tv_title);
        TextView allSelect = activity.findViewById(R.id.tv_left);

        // A long press enters edit mode without selecting the pressed item, hence Selected: 0.
        item(rv, 0, R.id.iv_video).performLongClick();
        idle();
        assertEquals(View.GONE, bottomBar.getVisibility());
        assertEquals("Selected: 0", title.getText().toString());

        item(rv, 0, R.id.iv_video).performClick();
        // In edit mode, taps on items 0 and 2 select newest and oldest.
        item(rv, 2, R.id.iv_video).performClick();
        assertEquals("Selected: 2", title.getText().toString());
        // Select all takes all three items and flips its label to Deselect all.
        allSelect.performClick();
        assertEquals("Selected: 3", title.getText().toString());
        assertEquals("Deselect all", allSelect.getText().toString());
        idle(); // ButterKnife's click listener takes one click per frame
        // A second tap on the same label deselects everything.
        allSelect.performClick();
        idle();
        assertEquals("Selected: 0", title.getText().toString());

        item(rv, 0, R.id.iv_video).performClick();
        item(rv, 2, R.id.iv_video).performClick();
        // The delete action lives in the edit bar popup; confirming the alert deletes the selected
        // items 0 and 2.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rl_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting the newest video takes its .gps file with it, while the unselected kept file
        // stays.
        assertFalse(newest.exists() || newestGps.exists() || oldest.exists());
        assertTrue(kept.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // Three items less the two deleted leaves one.
        assertEquals(1, rv.getAdapter().getItemCount());
        // the date headers follow the list that is left
        assertEquals(Arrays.asList("2024-05-02 x1"), headers(fragment(activity, UrgentFragment.class).decorationBeanList));
        assertEquals(View.VISIBLE, bottomBar.getVisibility());

        // back leaves edit mode
        item(rv, 0, R.id.iv_video).performLongClick();
        idle();
        assertEquals(View.GONE, bottomBar.getVisibility());
        // BACK while editing is consumed by the album, which leaves edit mode, restores the bar
        // and puts Select back on the right-hand label.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertEquals("Select", ((TextView) activity.findViewById(R.id.tv_right_text)).getText().toString());
    }

    @Test
    public void saveAndShareOne() throws Exception {
        // Each list is newest first, so this video and the 20240503 photo sit at position 0, which
        // is what selectOne picks.
        File video = file(NORMAL_VIDEO_PATH, "20240502101010.MP4");
        File photo = file(PHOTO_PATH, "IMG_20240503080000.jpg");
        file(PHOTO_PATH, "IMG_20240501070000.jpg");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        // one video: share opens VideoEditActivity with its path
        RecyclerView videos = activity.findViewById(R.id.rv_video);
        selectOne(videos, R.id.iv_video);
        // With a single video selected, share starts VideoEditActivity with the file's path in the
        // video_url extra.
        editBar(R.id.rl_share).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(video.getPath(), started.getStringExtra("video_url"));

        // one photo: save inserts a row in MediaStore's images and writes the bytes to its Uri
        ((TabLayout) activity.findViewById(R.id.tl_album)).getTabAt(2).select();
        idle();
        RecyclerView photos = activity.findViewById(R.id.rv_photo);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The shadow resolver numbers inserted rows from 1, so the first image row gets this Uri,
        // and anything the save writes to it lands in written.
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), written);
        selectOne(photos, R.id.iv_photo);
        editBar(R.id.rl_save).performClick();
        ((ExecutorService) ReflectionHelpers.getField(MediaStoreManager.getInstance(activity), "mDecodeThreadPool"))
                .awaitTermination(5, TimeUnit.SECONDS);
        idle();
        // Exactly one image row must be inserted, and its display name must be the selected
        // photo's file name.
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertEquals(photo.getName(), resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // written holds everything the save streamed to the row's Uri, compared here byte for
        // byte.
        assertArrayEquals(new byte[]{0, 0, 0, 24}, written.toByteArray());
        assertEquals("Saved to the phone's gallery", ShadowToast.getTextOfLatestToast());

        // one photo: share opens the share popup
        selectOne(photos, R.id.iv_photo);
        // With one photo selected, share shows a SharePopupwindow instead of starting an activity.
        editBar(R.id.rl_share).performClick();
        idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupwindow);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void deletingAGalleryVideoByNameRemovesIt() {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "20240502101010.MP4");
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Existence is looked up by display name alone.
        assertTrue(MediaStoreUtils.getVideoExists(context, "20240502101010.MP4"));
        assertTrue(MediaStoreUtils.deleteVideoFile(context, "20240502101010.MP4"));
        assertFalse(MediaStoreUtils.getVideoExists(context, "20240502101010.MP4"));
        // A second delete finds no row and returns false.
        assertFalse(MediaStoreUtils.deleteVideoFile(context, "20240502101010.MP4"));
    }

    /**
     * Enters edit mode on item 0 and then selects it; the idle in between lets edit mode take hold
     * before the tap.
     */
    private static void selectOne(RecyclerView rv, int id) {
        item(rv, 0, id).performLongClick();
        idle();
        item(rv, 0, id).performClick();
    }

    private static View editBar(int id) {
        // The edit bar is the latest popup the application has shown, so this must be called only
        // after edit mode has opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }
}
