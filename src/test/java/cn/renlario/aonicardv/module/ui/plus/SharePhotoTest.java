/*
 * Three Robolectric tests of sharing, built on ShareTestSupport. The first follows the "+" tab's
 * share dialog through ChoosePhotoActivity and PreviewSharePhotoActivity. Each activity is built
 * from the Intent captured from the step before, and the path ends at the system chooser's
 * ACTION_SEND. The second shows that, on the recorder's Wi-Fi with location off, ShowImageShare
 * opens the warning dialog and no share pop window. The third reports a cancelled share from a
 * worker thread and expects the toast on the main thread.
 */
package cn.renlario.aonicardv.module.ui.plus;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.manager.ShareHelper;
import cn.renlario.aonicardv.manager.ShareTypeManager;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.widget.ShareDialog;
import cn.sharesdk.framework.PlatformActionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static cn.renlario.aonicardv.module.ui.plus.ShareTestSupport.*;
import static cn.renlario.aonicardv.net.download.DownLoadManager.PHOTO_PATH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "+" -> share photo -> the local photos -> preview -> share -> "System" sends the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePhotoTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void plusSharesAPhotoThroughTheSystemSheet() throws Exception {
        jpeg(PHOTO_PATH, "IMG_20240503080000.jpg");
        jpeg(PHOTO_PATH, "IMG_20240501070000.jpg");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_plus).performClick();
        // The latest dialog shown must be the share panel opened by the "+" tap.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof ShareDialog && panel.isShowing());
        panel.findViewById(R.id.tv_share_photo).performClick();

        // The Intent is read from the application's shadow, not from main's.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        ChoosePhotoActivity choose = Robolectric.buildActivity(ChoosePhotoActivity.class, intent).setup().get();
        idle();
        RecyclerView photos = choose.findViewById(R.id.rv_photo);
        assertEquals(2, photos.getAdapter().getItemCount());
        // the last photo: the preview's strip can still put it under the box at this screen's width
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_photo).performClick();

        // The choose screen starts the preview for a result. Position 1, the older photo, travels
        // as the String "1".
        intent = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals("1", intent.getStringExtra("position"));
        PreviewSharePhotoActivity preview = Robolectric.buildActivity(PreviewSharePhotoActivity.class, intent).setup().get();
        shadowOf(preview.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The tapped index 1 of two photos shows as 2/2.
        assertEquals("2/2", preview.rightText2Tv.getText().toString());
        preview.findViewById(R.id.tv_photo_share).performClick();
        assertTrue(ShareHelper.getInstance(preview).mSharePopWindow.isShowing());
        tapSystemShare(preview);

        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The photo goes out as a content Uri under the app's FileProvider authority, not as a
        // file path.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("cn.renlario.aonicardv.roaddrive.fileprovider", uri.getAuthority());
        // The tapped position 1 is the 0501 photo, so that file is the one sent.
        assertTrue(uri.getPath().endsWith("IMG_20240501070000.jpg"));
    }

    @Test
    public void onTheRecorderWifiWithLocationOffTheWarningShowsLocationOff() throws Exception {
        onRecorderWifi(true);
        setLocation(false);
        String photo = jpeg(PHOTO_PATH, "IMG_20240503080000.jpg").getAbsolutePath();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The share call gets a null first argument.
        ShareHelper.getInstance(main).ShowImageShare(null, photo, main.findViewById(R.id.fl_main_content));

        Dialog warn = ShareHelper.getInstance(main).mShareWarnDialog;
        assertTrue(warn.isShowing());
        // Location is marked with the error mark, while the permission row keeps the plain one.
        assertEquals(R.mipmap.selected_circle_error,
                shadowOf(((ImageView) warn.findViewById(R.id.iv_share_location)).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.selected_circle,
                shadowOf(((ImageView) warn.findViewById(R.id.iv_share_primission)).getBackground()).getCreatedFromResId());
        // The warning stops the flow before the share pop window is ever created.
        assertNull(ShareHelper.getInstance(main).mSharePopWindow);
    }

    /** ShareSDK may report a cancelled share from its own thread; the toast still shows. */
    @Test
    public void cancelReportedFromAWorkerThreadShowsTheToast() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The private listener is read by reflection, so the test calls the same object ShareSDK
        // would.
        PlatformActionListener listener = ReflectionHelpers.getField(ShareTypeManager.getInstance(main), "myPlatformActionListener");
        Throwable[] thrown = new Throwable[1];
        Thread sdk = new Thread(() -> listener.onCancel(null, 9));
        // An exception on this thread would not fail the test by itself, so the handler stores it
        // for the assert.
        sdk.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        sdk.start();
        // join makes sure onCancel has finished before idle runs what it posted to the main
        // looper.
        sdk.join();
        idle();
        assertNull(thrown[0]);
        assertEquals(main.getString(R.string.cancel_sharing), ShadowToast.getTextOfLatestToast());
    }
}
