/*
 * Builds MainActivity over files written to the download folders and checks what the album's three
 * tabs list. That covers counts, date headers, each item's time and photo resolution, the empty
 * hint, pull-to-refresh, and the reload after the permission settings page returns. It also checks
 * EventBus registration of the photo adapter and the album fragment. reset runs before and after
 * each test, and idle lets posted loading finish before each check.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.MainActivity;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Arrays;

import static cn.renlario.aonicardv.module.ui.album.AlbumTestSupport.*;
import static cn.renlario.aonicardv.net.download.DownLoadManager.NORMAL_VIDEO_PATH;
import static cn.renlario.aonicardv.net.download.DownLoadManager.PHOTO_PATH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * MainActivity's album tab lists the download folders, newest first, grouped by date.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumListTest {

    @Before
    @After
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void tabsListTheDownloadFoldersByDate() throws Exception {
        file(NORMAL_VIDEO_PATH, "20240501120000.MP4");
        file(NORMAL_VIDEO_PATH, "20240502101010.MP4");
        file(NORMAL_VIDEO_PATH, "20240502090000.MP4");
        file(NORMAL_VIDEO_PATH, "20240502090000.gps");
        File jpg = jpeg(PHOTO_PATH, "IMG_20240503080000.jpg", 64, 48);
        // a phone's own retriever fails on a JPEG: PhotoUtils then asks FFmpeg for the size
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(jpg.getPath()), new IllegalArgumentException());
        file(PHOTO_PATH, "IMG_20240501070000.jpg");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        RecyclerView videoRv = activity.findViewById(R.id.rv_video);
        // Three videos are listed; the .gps file beside one of them is not.
        assertEquals(3, videoRv.getAdapter().getItemCount());
        // Two videos are from 2024-05-02 and one is from 2024-05-01, and the newest date comes
        // first.
        assertEquals(Arrays.asList("2024-05-02 x2", "2024-05-01 x1"),
                headers(fragment(activity, VideoFragment.class).decorationBeanList));
        // Item 0 is the newest file, 20240502101010, so its time reads 10:10:10, with a leading
        // space.
        assertEquals(" 10:10:10", ((TextView) item(videoRv, 0, R.id.tv_time)).getText().toString());

        // the emergency folder is empty: its hint shows instead of the list
        TabLayout tabs = activity.findViewById(R.id.tl_album);
        tabs.getTabAt(1).select();
        idle();
        View urgent = fragment(activity, UrgentFragment.class).getView();
        // With the folder empty, the list's refresh layout is hidden.
        assertEquals(View.GONE, urgent.findViewById(R.id.srl_urgent).getVisibility());
        assertEquals("No emergency videos",
                ((TextView) urgent.findViewById(R.id.layout_no_data_view_layout_hint_msg)).getText().toString());

        tabs.getTabAt(2).select();
        idle();
        PhotoFragment photo = fragment(activity, PhotoFragment.class);
        // One photo per date, with 2024-05-03 first.
        assertEquals(Arrays.asList("2024-05-03 x1", "2024-05-01 x1"), headers(photo.decorationBeanList));
        RecyclerView photoRv = activity.findViewById(R.id.rv_photo);
        // The JPEG built with 64 and 48 is expected to show 48P, while the other photo gives no
        // size, so its label is hidden.
        assertEquals("48P", ((TextView) item(photoRv, 0, R.id.tv_resolution)).getText().toString());
        assertEquals(View.GONE, item(photoRv, 1, R.id.tv_resolution).getVisibility());
        showsPicture((ImageView) item(photoRv, 0, R.id.iv_photo));

        // pull to refresh reads the folder again
        file(PHOTO_PATH, "IMG_20240503090000.jpg");
        SwipeRefreshLayout srl = photo.getView().findViewById(R.id.srl_photo);
        // There is no gesture to pull, so the listener that SwipeRefreshLayout keeps in mListener
        // is called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(srl, "mListener").onRefresh();
        idle();
        // The new 2024-05-03 file joins that date's group, which now counts two.
        assertEquals(Arrays.asList("2024-05-03 x2", "2024-05-01 x1"), headers(photo.decorationBeanList));
    }

    @Test
    public void aListPagedAwayAndAClosedAlbumLeaveTheEventBus() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        TabLayout tabs = activity.findViewById(R.id.tl_album);
        tabs.getTabAt(2).select();
        idle();
        PhotoFragment photo = fragment(activity, PhotoFragment.class);
        // Keeps the first adapter so it can be compared once the view has been rebuilt.
        Object photoAdapter = ReflectionHelpers.getField(photo, "photoAdapter");
        // paging away and back makes the photo list's view, and its adapter, again
        tabs.getTabAt(0).select();
        idle();
        tabs.getTabAt(2).select();
        idle();
        // The old adapter must have left the bus, and the new one must have joined it.
        assertFalse(EventBus.getDefault().isRegistered(photoAdapter));
        assertTrue(EventBus.getDefault().isRegistered(ReflectionHelpers.getField(photo, "photoAdapter")));

        AlbumFragment album = fragment(activity, AlbumFragment.class);
        assertTrue(EventBus.getDefault().isRegistered(album));
        // A full teardown of the activity must unregister the album fragment.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(album));
    }

    @Test
    public void returnFromThePermissionSettingsReloadsTheTab() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The file appears only after the tab has loaded, so it stays unlisted until something
        // reloads the tab.
        file(NORMAL_VIDEO_PATH, "20240501120000.MP4");
        // XXPermissions opens the settings page with request code 1025; it answers RESULT_CANCELED
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult",
                ClassParameter.from(int.class, 1025), ClassParameter.from(int.class, Activity.RESULT_CANCELED),
                ClassParameter.from(Intent.class, null));
        idle();
        // The reload picks up the one new video.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_video)).getAdapter().getItemCount());
    }
}
