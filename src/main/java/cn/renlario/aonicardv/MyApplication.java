/*
 * Bootstraps the app process: onCreate runs the library setup (crash reporting, a WebView warm-up,
 * device info, the share SDK, BLE options) and init(), which loads persisted preferences into
 * public static fields. The order of these calls matters because init() stores the Application in
 * mContext, and the location client, initAndPermissions, initLanguage and initBle all use that
 * context. initAndPermissions gates crash logging, removal of the last download file, the weekly
 * cache purge and track recording on storage and location permissions. getProxy lazily builds one
 * shared video cache proxy per application instance.
 */
package cn.renlario.aonicardv;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import cn.renlario.aonicardv.blue.Ble;
import cn.renlario.aonicardv.blue.utils.UuidUtils;
import cn.renlario.aonicardv.module.map.location.GaodeLocationClient;
import cn.renlario.aonicardv.module.map.location.LocationClient;
import cn.renlario.aonicardv.module.map.track.TrackSaveManager;
import cn.renlario.aonicardv.util.AppUtils;
import cn.renlario.aonicardv.util.CrashHandler;
import cn.renlario.aonicardv.util.DataClearManager;
import cn.renlario.aonicardv.util.DeviceInfo;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.SpUtils;
import cn.renlario.aonicardv.util.permission.PermissionUtil;
import cn.renlario.aonicardv.util.ui.CarSettingGuiHandler;
import cn.renlario.httpcontrolutil.CarControlSettings;
import cn.renlario.httpcontrolutil.cache.CacheManager;

import com.danikula.videocache.HttpProxyCacheServer;
import com.darklycoder.wifitool.lib.WiFiConfig;
import com.darklycoder.wifitool.lib.WiFiModule;
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory;
import com.mob.MobSDK;
import com.tencent.bugly.Bugly;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class MyApplication extends Application {
    public static Boolean isShare = false;
    public static int RtspDisplay = 0;
    public static String IP;
    public static boolean isCheckUpdate = true;
    public static LocationClient mLocationClient;
    /**
     * Seven days in milliseconds: 86,400,000 per day × 7 = 604,800,000, which still fits in an int
     * (max 2,147,483,647).
     */
    private static final int ONE_WEEK_TOTAL_MILLIS = 86400000 * 7;
    /**
     * Last cache purge time in epoch milliseconds, reloaded from preferences by initClearCache; 0
     * means no purge time was stored yet.
     */
    public static long lastClearCacheTime = 0;
    public static boolean isAutoConnectRecorder;
    public static boolean isFirstLocation;
    public static int typeMap;
    public static String wifiSSID;
    public static String wifiPassword;
    public static boolean isOpenRealTimeTraffic;
    private static Boolean libLoadSuccess;
    private static UnsatisfiedLinkError s_Error;
    /**
     * The Application stored by init(); getInstance, the location client, initAndPermissions,
     * initLanguage and initBle all read it, so init() must run before them.
     */
    private static Application mContext;

    public static String IPHeader;

    @Override
    public void onCreate() {
        // When required split APKs are missing, the Play Core call disables the app and returns
        // true; returning here skips super.onCreate and every initialisation step below.
        if (MissingSplitsManagerFactory.create(this).disableAppIfMissingRequiredSplits()) {

            return;
        }


        super.onCreate();
        RxFFmpegInvoke.getInstance().setDebug(true);

        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // Creating and destroying a WebView loads the WebView provider now, before init() applies
        // the saved app language.
        initWebView();
        DeviceInfo.init(this);

        // Must precede the next lines: it sets mContext, which the location client constructor
        // receives and initBle passes to Ble.create.
        init(this);
        initMobSDK();
        mLocationClient = new GaodeLocationClient(mContext);
        // Runs only after mLocationClient is assigned, because the track recorder is handed that
        // client.
        initAndPermissions();


        initBle();
    }

    private void initMobSDK() {
        MobSDK.init(this,"YOUR_MOB_APP_KEY","YOUR_MOB_APP_SECRET");
        // The privacy grant is reported to the SDK only when the stored agreement flag is true;
        // with no stored flag the default false submits nothing here.
        boolean isAgreePrivacy = SpUtils.getBoolean("is_agree_privacy",false);
        if (isAgreePrivacy){
            MobSDK.submitPolicyGrantResult(true, null);
        }
    }

    private void initBle() {
        LogUtil.e("llcTest0408","---------------------:"+UuidUtils.uuid16To128(true));
        // The service UUID is the 16-bit form expanded to 128 bits by UuidUtils and must parse
        // with UUID.fromString; a failed connect is retried up to 3 times, the connect timeout is
        // 10,000 ms and a scan lasts 12,000 ms.
        Ble.options()
                .setLogBleEnable(true)
                .setThrowBleException(true)
                .setLogTAG("AndroidBLE")
                .setAutoConnect(false)
                .setFilterScan(false)
                .setConnectFailedRetryCount(3)
                .setConnectTimeout(10 * 1000L)
                .setScanPeriod(12 * 1000L)
                .setUuidService(UUID.fromString(UuidUtils.uuid16To128(true)))
                .setUuidWriteCha(UUID.fromString("b5e22df7-31ee-42ab-be6a-9be0837aa344"))
                .create(mContext);
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        // Installed right after the base context is attached and before onCreate, so classes in
        // secondary dex files can load during onCreate.
        MultiDex.install(this);


    }

    public static void initAndPermissions() {
        // From API 29 up the setup runs without a storage check; below that the same steps run
        // only once external storage permission is granted.
        if (Build.VERSION.SDK_INT >= 29) { // android 10
            CrashHandler.getInstance().init(mContext);
            // Deletes the file at the stored download path if it still exists; the preference
            // entry itself is not cleared here.
            String lastDownloadPath = SpUtils.getString("last_cache_download_path", null);
            if (lastDownloadPath != null) {
                File file = new File(lastDownloadPath);
                if (file.exists())
                    file.delete();
            }

            initClearCache();
            // Track recording starts only with location permission; without it nothing is recorded
            // and no error is raised here.
            if (PermissionUtil.checkLocation(mContext)) {
                TrackSaveManager.getInstance().setLocationClient(mLocationClient);
                TrackSaveManager.getInstance().startTrackRecord();
            }
        } else {
            if (PermissionUtil.checkExternalStorage(mContext)) {
                CrashHandler.getInstance().init(mContext);
                String lastDownloadPath = SpUtils.getString("last_cache_download_path", null);
                if (lastDownloadPath != null) {
                    File file = new File(lastDownloadPath);
                    if (file.exists())
                        file.delete();
                }
                initClearCache();
                if (PermissionUtil.checkLocation(mContext)) {
                    TrackSaveManager.getInstance().setLocationClient(mLocationClient);
                    TrackSaveManager.getInstance().startTrackRecord();
                }
            }
        }
    }


    public static void init(Context context) {
        // The cast throws ClassCastException unless an Application is passed; onCreate passes
        // this.
        mContext = (Application) context;


        CarControlSettings.setSetSettingItemGuiResource(CarSettingGuiHandler.carSettingGuiResourceHandler);
        initSetting(context);

        CrashHandler.getInstance().init(context);
        initWifi(context);
        initMap();
        initLanguage();
        initUnit();

    }

    private static void initWifi(Context context) {
        // Wi-Fi operations time out after 20,000 ms.
        WiFiConfig config = new WiFiConfig.Builder()
                .setTimeOut(20000L)
                .build();

        WiFiModule.getInstance()
                .setConfig(config)
                .init(context);
    }


    private void initWebView() {
        WebView webView = new WebView(this);
        webView.destroy();
    }


    // Clears the cache directory once a week
    private static void initClearCache() {

        // Reloaded on every call so the public field mirrors the stored value.
        lastClearCacheTime = SpUtils.getLong("last_clear_cache_time", 0);
        if (lastClearCacheTime == 0) {
            // First run only records the current time; nothing is deleted until a full week has
            // passed since then.
            SpUtils.putLong("last_clear_cache_time", System.currentTimeMillis());
        } else if (System.currentTimeMillis() - lastClearCacheTime >= ONE_WEEK_TOTAL_MILLIS) {
            // Example: stored 1,000,000,000,000 and now 1,000,604,800,000 differ by exactly
            // 604,800,000, which meets the threshold, so the folder is purged and the timestamp
            // reset to now.
            File cacheRootDir = new File(CacheManager.CACHE_ROOT_DIR);
            DataClearManager.deleteFolderFile(cacheRootDir.getAbsolutePath(), true);
            SpUtils.putLong("last_clear_cache_time", System.currentTimeMillis());
        }

    }


    private static void initUnit() {
        try {
            // Only 0 and 1 are accepted; a missing key (default -1) or any other stored value is
            // replaced by 0.
            int unit = SpUtils.getInt("speed_uint", -1);
            if (unit != 0 && unit != 1) {
                SpUtils.putInt("speed_uint", 0);
            }

        } catch (Exception e) {
            // A read that throws also resets the unit to 0.
            SpUtils.putInt("speed_uint", 0);
        }
    }

    private static void initMap() {
        int storedTypeMap = SpUtils.getInt("type_map", -1);
        // -1 marks a missing key: the first launch stores and uses map type 1, later launches
        // reuse the stored type.
        if (storedTypeMap == -1) {
            typeMap = 1;
            SpUtils.putInt("type_map", 1);
        } else {
            typeMap = storedTypeMap;
        }
    }


    private static void initLanguage() {
        String lan = SpUtils.getString("app_lanuage", null);
        boolean userSet = SpUtils.getBoolean("is_user_setting_lanuage", false);
        // The system language is used when no language is stored or when the user never picked
        // one, even if a value is stored.
        if (TextUtils.isEmpty(lan) || !userSet) {
            Locale sysLocale = Locale.getDefault();
            String code = "zh,en,zh-hant,ru,it,uk,et,lv,pl,ro,sk,cs,hu,ja,de,es,fr,lt,bg,be,";
            // Matching the code plus a trailing comma avoids partial hits: German gives "de,"
            // which is in the list, so "de" is stored; Korean gives "ko," which is not, so "en" is
            // stored.
            if (code.contains(sysLocale.getLanguage() + ",")) {
                SpUtils.putString("app_lanuage", sysLocale.getLanguage());
            } else {
                SpUtils.putString("app_lanuage", "en");
            }

        } else {
            // Stored display names for Simplified Chinese and English are rewritten to the codes
            // "zh" and "en"; any other stored value is kept as it is.
            if (lan.equals("简体中文")) {
                SpUtils.putString("app_lanuage", "zh");
            }
            if (lan.equals("English")) {
                SpUtils.putString("app_lanuage", "en");
            }
        }
        // Read back with "en" as fallback and applied to mContext, which init() has already set.
        String language = SpUtils.getString("app_lanuage", "en");
        AppUtils.updateAppLanguage(mContext, new Locale(language));
    }


    public static LocationClient getLocationClient() {
        return mLocationClient;
    }


    private static void initSetting(Context context) {
        // All three flags default to true when never stored.
        isAutoConnectRecorder = SpUtils.getBoolean("auto_connect_recorder", true);
        isFirstLocation = SpUtils.getBoolean("is_first_location", true);
        isOpenRealTimeTraffic = SpUtils.getBoolean("is_open_real_time_traffic", true);
    }

    public static Application getInstance() {
        return mContext;
    }


    public static HttpProxyCacheServer getProxy(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        // One proxy per application object, built on the first call and reused after; the context
        // must belong to this MyApplication or the cast throws ClassCastException.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {

        // The cache keeps at most one file.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheFilesCount(1)
                .build();
    }

    private HttpProxyCacheServer proxy;


}
