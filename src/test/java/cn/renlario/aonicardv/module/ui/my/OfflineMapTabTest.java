/*
 * Drives MainActivity's offline-map tab against a Robolectric shadow of AMap's OfflineMapManager.
 * The shadow's static lists are what the tab reads as downloading and downloaded cities. `calls`
 * records each download, update and remove the app asks for, in call order. The test plays AMap's
 * side: it changes the shadow lists, calls OfflineMapDownloadManager's listener methods directly,
 * then idles the main looper so the tab's updates run. The steps must keep this order, because
 * each reload reads the lists as they stand at that moment.
 */
package cn.renlario.aonicardv.module.ui.my;

import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.map.download.OfflineMapDownloadManager;
import cn.renlario.aonicardv.module.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's offline-maps tab over AMap's offline maps. Nothing serves AMap's city
 * data here, so a shadow holds the SDK's lists and takes its calls; the test answers as AMap does,
 * through the manager's OfflineMapManager listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfflineMapTabTest.ShadowOfflineMapManager.class)
public class OfflineMapTabTest {

    @Implements(OfflineMapManager.class)
    public static class ShadowOfflineMapManager {
        /**
         * Static, so the test fills them before MainActivity creates its manager and changes them
         * later to mimic AMap.
         */
        static ArrayList<OfflineMapCity> downloading = new ArrayList<>();
        static ArrayList<OfflineMapCity> downloaded = new ArrayList<>();
        static List<String> calls = new ArrayList<>();

        /**
         * The empty constructor replaces the SDK's own and drops the listener. That is why the
         * test must call the app's listener itself.
         */
        @Implementation
        protected void __constructor__(Context context, OfflineMapManager.OfflineMapDownloadListener l) {
        }

        @Implementation
        protected ArrayList<OfflineMapCity> getDownloadingCityList() {
            // Returns a copy, so changes the app makes to the returned list do not alter the
            // shadow's state.
            return new ArrayList<>(downloading);
        }

        @Implementation
        protected ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
            return new ArrayList<>(downloaded);
        }

        @Implementation
        protected void downloadByCityCode(String code) {
            // Only records the request; neither list changes, so the progress the tab shows comes
            // from the test's onDownload calls.
            calls.add("download " + code);
        }

        @Implementation
        protected void updateOfflineCityByCode(String code) {
            calls.add("update " + code);
        }

        @Implementation
        protected void remove(String name) {
            calls.add("remove " + name);
            // Also drops the city, matched by name, from the downloaded list, so a reload after
            // onRemove no longer shows it.
            downloaded.removeIf(c -> c.getCity().equals(name));
        }
    }

    @After
    public void tearDown() {
        // Puts back the value the test replaced, so later tests see typeMap 1.
        MyApplication.typeMap = 1;
    }

    @Test
    public void tabFollowsAmapsOfflineMaps() {
        MyApplication.typeMap = 0;
        // Shenzhen starts at state 0 and 10%. Beijing is already in the downloaded list with state
        // 4 at 100.
        OfflineMapCity shenzhen = city("Shenzhen", "0755", 0, 10);
        ShadowOfflineMapManager.downloading.add(shenzhen);
        ShadowOfflineMapManager.downloaded.add(city("Beijing", "010", 4, 100));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tv_tab_offline_map).performClick();
        idle();
        RecyclerView downloadingRv = main.findViewById(R.id.rv_downloading);
        RecyclerView downloadedRv = main.findViewById(R.id.rv_downloaded);
        assertEquals(View.GONE, main.findViewById(R.id.ll_empty).getVisibility());
        // getChildCount counts laid-out rows, so this also checks the downloaded list has been
        // bound.
        assertEquals(1, downloadedRv.getChildCount());

        // AMap reports progress from its own thread; the row moves
        OfflineMapDownloadManager amapListener = OfflineMapDownloadManager.getInstance();
        // The first argument is the status and the second the percent. The row then shows 45 on
        // its bar and in its label.
        amapListener.onDownload(0, 45, "Shenzhen");
        idle();
        View row = downloadingRv.getChildAt(0);
        assertEquals(45, ((ProgressBar) row.findViewById(R.id.pb_download_offline_map)).getProgress());
        assertEquals("Downloading 45%", ((TextView) row.findViewById(R.id.tv_progress)).getText().toString());

        // Update on the downloaded row: AMap finds a new version and the download starts
        downloadedRv.getChildAt(0).performClick();
        clickMenu(main, "Update");
        amapListener.onCheckUpdate(true, "Beijing");
        idle();
        // Update calls updateOfflineCityByCode. A positive onCheckUpdate then starts
        // downloadByCityCode for the same code, in that order.
        assertEquals("[update 010, download 010]", ShadowOfflineMapManager.calls.toString());

        // At 100 AMap has moved Shenzhen to its downloaded list; the lists reload
        ShadowOfflineMapManager.downloading.clear();
        shenzhen.setState(4);
        ShadowOfflineMapManager.downloaded.add(shenzhen);
        amapListener.onDownload(4, 100, "Shenzhen");
        idle();
        // With nothing left downloading, the downloading list is hidden.
        assertEquals(View.GONE, downloadingRv.getVisibility());
        assertEquals(2, downloadedRv.getChildCount());

        // Delete Beijing; the list follows AMap's onRemove
        downloadedRv.getChildAt(0).performClick();
        clickMenu(main, "Delete");
        amapListener.onRemove(true, "Beijing", "");
        idle();
        // Index 2 follows the update and download recorded earlier.
        assertEquals("remove Beijing", ShadowOfflineMapManager.calls.get(2));
        assertEquals(1, downloadedRv.getChildCount());
        assertEquals("Shenzhen", ((TextView) downloadedRv.getChildAt(0).findViewById(R.id.tv_city)).getText().toString());

        // Delete Shenzhen and leave before AMap answers; its answer finds no screen to reload
        downloadedRv.getChildAt(0).performClick();
        clickMenu(main, "Delete");
        // The activity is destroyed before the remove callback. The test passes only if the late
        // onRemove and the idle that follows throw nothing.
        controller.pause().stop().destroy();
        amapListener.onRemove(true, "Shenzhen", "");
        idle();
        assertEquals("remove Shenzhen", ShadowOfflineMapManager.calls.get(3));
    }

    /**
     * The completeCode field carries the download percent passed as progress.
     */
    private static OfflineMapCity city(String name, String code, int state, int progress) {
        OfflineMapCity city = new OfflineMapCity();
        city.setCity(name);
        city.setCode(code);
        city.setState(state);
        city.setCompleteCode(progress);
        return city;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Picks the item titled so in the popup menu the row opened (the newest window)
    private static void clickMenu(MainActivity main, String title) {
        idle();
        // The window manager's shadow lists views in the order they were added, so the last one is
        // the popup the row just opened.
        ShadowWindowManagerImpl wm = Shadow.extract(main.getWindowManager());
        List<View> windows = wm.getViews();
        ListView list = findList(windows.get(windows.size() - 1));
        // Every item whose title matches is clicked, with the position also passed as the id. No
        // exception is raised if nothing matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null. For a view that is not a
     * ViewGroup, the loop stops at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
