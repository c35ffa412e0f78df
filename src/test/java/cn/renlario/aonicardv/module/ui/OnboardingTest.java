/*
 * Walks the first-run screens in the order the app starts them: StartActivity after its two-second
 * delay, then PermissionsActivity or PridoPermissionsActivity, GuideActivity, PrivacyActivity with
 * PrivacyDetailActivity, and finally MainActivity. Where the splash routes depends on the granted
 * location permission and on flags kept in SpUtils, which the tests set directly. Helpers advance
 * the paused main looper by a given time and answer the last permission request with grants or
 * denials. They also open the next screen from the intent the previous one started, after checking
 * its target class. PrivacyActivity's tap throttle uses wall-clock time, so taps on it are spaced
 * with a real sleep.
 */
package cn.renlario.aonicardv.module.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.my.PrivacyActivity;
import cn.renlario.aonicardv.module.ui.my.PrivacyDetailActivity;
import cn.renlario.aonicardv.util.SpUtils;
import cn.renlario.aonicardv.widget.CustomDialog;

/** Splash, permission screens, guide and privacy, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Both location permissions; granting them is what sends the splash past the permission
     * screen.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle(long ms) {
        // The main looper runs posted work only when told to; idleFor also moves its clock on by
        // ms, which fires delayed posts that fall due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The splash, started from the launcher, after its 2 s. */
    private static Intent splashRoute() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), StartActivity.class);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Nothing may start before the delay has run out.
        assertEquals(null, next);
        idle(2000);
        assertTrue(splash.isFinishing());
        // Each call builds a new splash, so the route returned reflects the permissions and flags
        // as they stand at that moment.
        return shadowOf(splash).getNextStartedActivity();
    }

    /** PrivacyActivity ignores taps less than 800 ms (wall clock) apart. */
    private static void clickGap() throws InterruptedException {
        // 850 ms clears the 800 ms window with a margin; advancing the looper clock would not
        // help, since the check reads wall time.
        Thread.sleep(850);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails early if the previous screen started a different activity than the one about to be
        // built.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Object iconOf(Activity activity, int id) {
        // Reads which drawable resource the row's background was made from, so the icon can be
        // compared with R.mipmap ids.
        return shadowOf(((TextView) activity.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    /** Answers the permission request the screen has just made. */
    private static void answer(Activity activity, boolean grant) {
        // Lets the screen finish posting its request before the request is read.
        idle(0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so on grant the results
        // need no filling.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            // Granting in the shadow application as well keeps later permission checks consistent
            // with the results passed below.
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The results go straight to the screen's callback, in the same shape the framework would
        // deliver them.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs whatever the screen posts in answer, such as the next request or the next screen.
        idle(0);
    }

    @Test
    public void splashRoutesToPermissionsWithoutLocationAndToMainWithEverything() {
        // With no location permission, the splash goes to PermissionsActivity.
        assertEquals(PermissionsActivity.class.getName(), splashRoute().getComponent().getClassName());

        shadowOf(app()).grantPermissions(LOCATION);
        SpUtils.putBoolean("is_load_guide_page", false);
        SpUtils.putBoolean("is_agree_privacy", true);
        SpUtils.putBoolean("is_agree_mob_privacy", true);
        // With location granted, the guide marked as seen and both privacy flags set, the splash
        // goes straight to MainActivity.
        assertEquals(MainActivity.class.getName(), splashRoute().getComponent().getClassName());
    }

    @Test
    public void splashClosedOrTurnedWithinItsTwoSecondsOpensTheNextScreenOnceAtMost() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), StartActivity.class);
        ActivityController<StartActivity> closed = Robolectric.buildActivity(StartActivity.class, launch).setup();
        idle(1000);
        // Taking the splash down after 1 s of its 2 s must cancel the pending start, so nothing
        // appears even after 2 more seconds.
        closed.pause().stop().destroy();
        idle(2000);
        assertNull(shadowOf(app()).getNextStartedActivity());

        ActivityController<StartActivity> turned = Robolectric.buildActivity(StartActivity.class, launch).setup();
        idle(1000);
        // recreate replaces the activity as a rotation would; the shadow application records
        // starts from every activity, so the new instance's start is seen here.
        turned.recreate();
        idle(2000);
        assertNotNull(shadowOf(app()).getNextStartedActivity());
        // A second start would show up here; exactly one is expected.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void deniedLocationOffersSettingsAndTheReturnRepaintsTheRow() {
        // No location is granted in this test, so the splash route leads to PermissionsActivity.
        PermissionsActivity screen = open(PermissionsActivity.class, splashRoute());
        // from Android 10 on there is no storage row
        assertEquals(View.GONE, screen.findViewById(R.id.ll_external_storage).getVisibility());
        // Before anything is asked, the location row shows the unselected icon.
        assertEquals(R.mipmap.permission_unselect, iconOf(screen, R.id.tv_location));

        screen.findViewById(R.id.ll_location).performClick();
        // Denying turns the row's icon to the error one and raises a CustomDialog.
        answer(screen, false);
        assertEquals(R.mipmap.permission_error, iconOf(screen, R.id.tv_location));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        // The test expects the negative button to close the dialog and open the app's details page
        // in system settings, for a result.
        dialog.findViewById(R.id.tv_dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // the user allows location in the settings page and comes back
        shadowOf(app()).grantPermissions(LOCATION);
        // Delivering the result for the settings intent makes the screen check the permission
        // again; it is now granted, so the row turns to the selected icon.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(R.mipmap.permission_select, iconOf(screen, R.id.tv_location));

        screen.findViewById(R.id.tv_permission_ok).performClick();
        // Lets the screen's posted navigation run before the started intent is read.
        idle(0);
        assertEquals(GuideActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pridoAsksStorageThenLocationAndMovesOnAfterDenials() {
        PridoPermissionsActivity screen = Robolectric.buildActivity(PridoPermissionsActivity.class,
                new Intent(app(), PridoPermissionsActivity.class)).setup().get();
        // Unlike PermissionsActivity, this screen keeps the storage row visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_external_storage).getVisibility());
        String title = ((TextView) screen.findViewById(R.id.tv_location_bg_title1)).getText().toString();
        // The title must carry text, with its HTML bold markup applied rather than shown as
        // literal tags.
        assertFalse(title.isEmpty() || title.contains("<b>"));

        screen.findViewById(R.id.tv_permission_ok).performClick();
        idle(0);
        // The first request asks for storage on its own.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        answer(screen, false);
        // After storage is denied, the next request asks for two permissions at once.
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);
        answer(screen, false);
        // Even after both denials, the screen goes on to the guide.
        assertEquals(GuideActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideIsShownOnceThenRoutesToPrivacy() {
        // Granted location keeps the splash from routing to the permission screens, so it reaches
        // the guide.
        shadowOf(app()).grantPermissions(LOCATION);
        GuideActivity guide = open(GuideActivity.class, splashRoute());
        guide.findViewById(R.id.tv_guide_start).performClick();
        // The default of true passed to getBoolean means this passes only if the guide actually
        // wrote false.
        assertFalse(SpUtils.getBoolean("is_load_guide_page", true));
        assertEquals(PrivacyActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // the next start skips the guide
        assertEquals(PrivacyActivity.class.getName(), splashRoute().getComponent().getClassName());
    }

    @Test
    public void privacyDisagreeNoNetworkAgreeAndDetail() throws InterruptedException {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // The first tap comes shortly after setup, so it also needs the gap.
        clickGap();
        privacy.findViewById(R.id.tv_privacy_no_agree).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        // The positive button is expected to close the disagree dialog.
        dialog.findViewById(R.id.tv_dialog_positive).performClick();
        assertFalse(dialog.isShowing());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the agree tap must stop at the network hint toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        clickGap();
        privacy.findViewById(R.id.tv_privacy_agree).performClick();
        assertEquals(app().getString(R.string.net_err_enable_hint), ShadowToast.getTextOfLatestToast());
        // With a default of false, this passes only if the flag was not stored.
        assertFalse(SpUtils.getBoolean("is_agree_privacy", false));

        // the link inside the text opens the policy page
        TextView content = privacy.findViewById(R.id.tv_privacy_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span covers exactly the words Privacy Policy.
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        clickGap();
        // Calling the span's onClick plays a tap on the link.
        links[0].onClick(content);
        PrivacyDetailActivity detail = open(PrivacyDetailActivity.class, shadowOf(privacy).getNextStartedActivity());
        // The detail page is expected to load the English policy from the app's assets.
        assertEquals("file:///android_asset/privacy_en.html", shadowOf((android.webkit.WebView) detail.findViewById(R.id.wv_privacy)).getLastLoadedUrl());
        detail.findViewById(R.id.tv_back).performClick();
        assertTrue(detail.isFinishing());

        // A connected Wi-Fi network lets the agree tap through.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        clickGap();
        privacy.findViewById(R.id.tv_privacy_agree).performClick();
        idle(0);
        // Both privacy flags must be stored as agreed before MainActivity opens.
        assertTrue(SpUtils.getBoolean("is_agree_privacy", false) && SpUtils.getBoolean("is_agree_mob_privacy", false));
        assertEquals(MainActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(privacy.isFinishing());
    }
}
