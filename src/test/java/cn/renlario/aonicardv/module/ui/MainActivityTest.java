/*
 * Drives a real MainActivity under Robolectric to check the behaviour it owns around its tabs.
 * EventBus posts hide or show the bottom bar and ask for a mobile network. The BACK key and
 * activity results reach whichever fragment is currently shown. Destroying the activity takes it
 * off the EventBus and drops its network callback. Each test builds its own activity after
 * freshEventBus has replaced the shared bus, so subscribers left by earlier tests cannot receive
 * the events posted here.
 */
package cn.renlario.aonicardv.module.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.event.HideBottomTabEvent;
import cn.renlario.aonicardv.event.RequestMobileNetworkEvent;
import cn.renlario.aonicardv.module.ui.base.BaseFragment;
import cn.renlario.httpcontrolutil.SocketUtils;

/** The main screen's frame. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A tab that takes BACK, as the album does in edit mode, and notes results. */
    public static class BackTab extends BaseFragment {
        /**
         * Counts every onKeyDown call, BACK or not, so a test can tell whether the activity asked
         * this tab at all.
         */
        int keys;
        /**
         * Holds the request code of the last result handed to this tab; it stays 0 until one
         * arrives.
         */
        int lastRequestCode;

        @Override
        public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle state) {
            return new View(getContext());
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            keys++;
            // Consuming only BACK is what lets the activity's onKeyDown return true for BACK while
            // this tab is shown.
            return keyCode == KeyEvent.KEYCODE_BACK;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            lastRequestCode = requestCode;
        }

        @Override public void findViewById(View view) { }
        @Override public void initVariable() { }
        @Override public void setListener() { }
        @Override public void initData() { }
    }

    /** EventBus outlives a test: earlier tests' screens must not answer this one's events. */
    @Before
    public void freshEventBus() {
        // Clearing the static field makes the next EventBus.getDefault() build a new bus, so
        // subscribers registered by activities of earlier tests are dropped with the old one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @Test
    public void barHidesOnEventAndTheShownTabGetsKeysAndResults() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View bar = main.findViewById(R.id.ll_main_bottom_tab);
        EventBus.getDefault().post(new HideBottomTabEvent(true));
        assertEquals(View.GONE, bar.getVisibility());
        EventBus.getDefault().post(new HideBottomTabEvent(false));
        assertEquals(View.VISIBLE, bar.getVisibility());

        // a tab of our own becomes the shown one
        BackTab tab = new BackTab();
        FragmentTransaction ft = main.getSupportFragmentManager().beginTransaction();
        // Hiding every fragment already added leaves the new tab as the only shown one, so key and
        // result routing can only pick it.
        for (Fragment other : main.getSupportFragmentManager().getFragments()) {
            ft.hide(other);
        }
        ft.add(R.id.fl_main_content, tab).commitNow();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, tab.keys);
        // Once the tab is hidden, the activity must not ask it, so keys stays at 1 after the
        // second BACK.
        main.getSupportFragmentManager().beginTransaction().hide(tab).commitNow();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, tab.keys);

        // a screen started with getActivity() answers to the activity, which hands it on
        main.startActivityForResult(new Intent(main, GuideActivity.class), 10000);
        // receiveResult matches the result to the very intent that was started, so that intent is
        // taken from the shadow's record of the start made just above; the result code 0 is not
        // checked.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 0, null);
        assertEquals(10000, tab.lastRequestCode);
        // The destroyed activity is expected to unregister itself from the bus.
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(main));
    }

    @Test
    public void mobileNetworkIsRequestedAndKeptWhileUp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        EventBus.getDefault().post(new RequestMobileNetworkEvent());
        // The second identical post must not register a second callback, so the count stays at 1.
        EventBus.getDefault().post(new RequestMobileNetworkEvent());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network cellular = ShadowNetwork.newInstance(7);
        // Calling the registered callback directly plays the system's part; the Network is later
        // compared by identity only.
        callback.onAvailable(cellular);
        assertSame(cellular, SocketUtils.mobileNetwork);
        callback.onLost(cellular);
        // onLost clears the shared field back to null.
        assertEquals(null, SocketUtils.mobileNetwork);
        // Destroying the activity unregisters its callback, leaving the shadow's list empty.
        controller.destroy();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
