/*
 * Stand-in for the Android device: it plays Android's and the user's part under Robolectric. It
 * starts the app from its launcher Intent (Robolectric creates MyApplication from the manifest),
 * follows the activities the app itself starts, answers the system's permission prompts with
 * "allow", taps the one button a user taps to go on, prints each activity and writes a PNG of each
 * screen under target/screens/. No class of the app is replaced. The recorder, the firmware cloud
 * and the share server run as their stand-ins on this machine; the phone's Wi-Fi has the recorder
 * as its gateway.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;



import cn.renlario.devices.cloud.CloudServer;
import cn.renlario.devices.recorder.RecorderStandIn;
import cn.renlario.devices.share.ShareServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /** The button a user taps on each screen to go on, by view id name. */
    private static final String[] USER_TAPS = {"tv_permission_ok", "tv_guide_start", "tv_privacy_agree"};

    @Test
    public void start() throws Exception {
        File sd = new File("target/recorder-sd");
        sd.mkdirs();
        RecorderStandIn.withMedia("127.0.0.1", sd).start();
        CloudServer.start();
        ShareServer.start();
        Application app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = null;
        int step = 0;
        for (; intent != null && step < 12; step++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activity = controller.get();
            ShadowLooper.idleMainLooper();
            System.out.println("SCREEN " + step + ": " + cls.getName());
            shot(activity, new File(dir, step + "-" + cls.getSimpleName() + ".png"));
            intent = next(app, activity);
            if (intent == null && !activity.isFinishing()) {
                tap(activity);
                intent = next(app, activity);
            }
        }
        // The last screen a while later, once it has talked to the recorder.
        Thread.sleep(3000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shot(activity, new File(dir, step + "-" + activity.getClass().getSimpleName() + "-later.png"));
    }

    /** Lets the app's timers run (the 2 s splash), answers permission prompts, returns what the app started. */
    private ShadowActivity.PermissionsRequest answered;

    private Intent next(Application app, Activity activity) {
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(activity).getNextStartedActivity();
            }
            if (started != null && started.getComponent() == null) {
                System.out.println("  system intent " + started.getAction());
            } else if (started != null) {
                return started;
            }
        }
        return null;
    }

    private void tap(Activity activity) {
        for (String name : USER_TAPS) {
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = id == 0 ? null : activity.findViewById(id);
            if (view != null) {
                System.out.println("  user taps " + name);
                view.performClick();
                return;
            }
        }
    }

    private void shot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
