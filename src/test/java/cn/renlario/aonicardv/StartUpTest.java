/*
 * Checks, with Robolectric starting the app's Application class, the values stored on first start
 * and the weekly wipe of the thumbnail cache.
 */
package cn.renlario.aonicardv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.renlario.aonicardv.util.CrashHandler;
import cn.renlario.aonicardv.util.SpUtils;
import cn.renlario.httpcontrolutil.cache.CacheManager;

/** What MyApplication.onCreate (run by Robolectric from the manifest) leaves behind. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void onCreateWritesDefaultsAndInstallsCrashHandler() {
        assertTrue(MyApplication.getInstance() instanceof MyApplication);
        // Each read uses a fallback that differs from the expected value, so a key that was never
        // written fails the test.
        assertEquals(1, SpUtils.getInt("type_map", -1));
        assertEquals(1, MyApplication.typeMap);
        assertEquals(0, SpUtils.getInt("speed_uint", -1));
        assertEquals("en", SpUtils.getString("app_lanuage", null));
        assertTrue(MyApplication.isAutoConnectRecorder);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // the first run only stores the time of the weekly wipe
        assertTrue(SpUtils.getLong("last_clear_cache_time", 0) > 0);
    }

    @Test
    public void cacheIsWipedAfterAWeek() throws Exception {
        File cached = new File(CacheManager.CACHE_ROOT_DIR, "a.jpg");
        // Accepts a directory that already exists; the file inside gives the wipe something to
        // remove.
        assertTrue(cached.getParentFile().mkdirs() || cached.getParentFile().isDirectory());
        assertTrue(cached.createNewFile());
        // Eight days back is past the one-week limit, so initAndPermissions must remove the cache
        // and store a newer time.
        long eightDaysAgo = System.currentTimeMillis() - 8 * 86400000L;
        SpUtils.putLong("last_clear_cache_time", eightDaysAgo);
        MyApplication.initAndPermissions();
        // The directory itself must be gone, not only its file.
        assertFalse(new File(CacheManager.CACHE_ROOT_DIR).exists());
        assertTrue(SpUtils.getLong("last_clear_cache_time", 0) > eightDaysAgo);
    }
}
