package cn.renlario.aonicardv.module.ui.my;

import android.os.Looper;
import android.view.View;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.map.download.OfflineMapDownloadManager;
import cn.renlario.aonicardv.module.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17: the main screen's offline-maps tab lists AMap's offline maps (none here: the empty view
 * shows) and hears the manager's answers, which AMap's SDK calls, on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTabTest {

    @After
    public void tearDown() {
        MyApplication.typeMap = 1;
    }

    @Test
    public void tabListsMapsAndHearsTheManager() {
        MyApplication.typeMap = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_offline_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rv_downloading).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rv_downloaded).getVisibility());

        // AMap answers an update check from its own thread
        OfflineMapDownloadManager.getInstance().onCheckUpdate(false, "Shenzhen");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This map is already up to date.", ShadowToast.getTextOfLatestToast());
    }
}
