/*
 * Builds widgets in a bare Activity and checks what they draw and report. draw measures and lays
 * out a view at an exact size and renders it into a bitmap with native graphics, so tests can read
 * real pixel colours. touch sends one synthetic MotionEvent; tap sends a down and an up, then runs
 * the main looper so posted clicks arrive; offset adds up a view's left and top edges up to a
 * given ancestor. Listener callbacks append to calls, and each test compares its string form.
 */
package cn.renlario.aonicardv.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renlario.aonicardv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Controls nothing in the app hosts, made in an activity as a caller would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {
    private Activity activity;
    /**
     * JUnit builds a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void evMeterDrawsArcToValueAndTouchReportsIndex() {
        // Seven values with "0" selected; the listener gets the index of the chosen value.
        EVMeterView ev = new EVMeterView(activity, new String[]{"-3", "-2", "-1", "0", "1", "2", "3"}, "0");
        ev.setOnSelectListener(progress -> calls.add("ev" + progress));
        // Runs a second of looper time so work the view posts or delays is done before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
        Bitmap b = draw(ev, 500, 500);
        // ring radius 112 about (250,250): 150° lies inside the progress arc (135°..270°), 350° past it
        assertNotEquals(0xffD9F6FF, b.getPixel(153, 306));
        // At 350° the track colour shows, so the arc has stopped short of that angle.
        assertEquals(0xffD9F6FF, b.getPixel(360, 231));
        // left half, 70 px above the lowest tick: snaps to index 1, reported on UP only
        touch(ev, MotionEvent.ACTION_MOVE, 150, 265);
        // A MOVE alone reports nothing.
        assertTrue(calls.isEmpty());
        touch(ev, MotionEvent.ACTION_UP, 150, 265);
        assertEquals("[ev1]", calls.toString());
        // five values: ticks 1 and 0 sit at y 203 and 336 on the left, so y 240 is nearer tick 1
        ev.setValues(new String[]{"-2", "-1", "0", "1", "2"}, "0");
        // Drawing again lays the view out for the five values before the touch is measured against
        // them.
        draw(ev, 500, 500);
        touch(ev, MotionEvent.ACTION_UP, 150, 240);
        assertEquals("[ev1, ev1]", calls.toString());
    }

    @Test
    public void titlePopWindowShowsTextsAndReportsClicks() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        TitlePopWindow pop = new TitlePopWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, activity, root);
        pop.setTitle("20240502101010.JPG");
        pop.setRightText("Share");
        // Takes a colour resource id; the title text must show the colour it resolves to.
        pop.setTextColor(R.color.com_background3);
        pop.setOnClickListener(new TitlePopWindow.OnClickListener() {
            public void leftOnClick() { calls.add("left"); }
            public void rightOnClick() { calls.add("right"); }
        });
        // Idling after the show lets the window attach and lay out before its size and texts are
        // checked.
        pop.showAtLocation(root, Gravity.TOP, 0, 0);
        idle();
        assertEquals("20240502101010.JPG", pop.titleTv.getText().toString());
        assertEquals("Share", pop.rightTv.getText().toString());
        assertEquals(activity.getColor(R.color.com_background3), pop.titleTv.getCurrentTextColor());
        // a bar of 48dp at the top, not the whole screen
        assertEquals(48 * (int) activity.getResources().getDisplayMetrics().density, pop.getContentView().getRootView().getHeight());
        // The bar's background, sampled near its top, must be the title_pop_bar colour.
        assertEquals(activity.getColor(R.color.title_pop_bar), draw(pop.getContentView(), 320, 48).getPixel(160, 2));
        // Back then right must reach leftOnClick then rightOnClick, in that order.
        tap(pop.backTv);
        tap(pop.rightTv);
        assertEquals("[left, right]", calls.toString());
    }

    @Test
    public void recorderEditRowsFollowEnableAndReportToListener() {
        View anchor = activity.findViewById(android.R.id.content);
        // The last argument turns the share row on; with false, as in the final check, the row is
        // GONE.
        RecorderEditPopWindow pop = new RecorderEditPopWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, activity, true);
        pop.setOnEditListenr(new RecorderEditPopWindow.OnEditListener() {
            public void download() { calls.add("download"); }
            public void delete() { calls.add("delete"); }
            public void cancel() { calls.add("cancel"); }
            public void share() { calls.add("share"); }
        });
        pop.setOnEditListenr(null); // ignored: the listener stays
        // Every row is disabled except share, which is turned on again separately.
        pop.setEnable(false);
        pop.setShareEnable(true);
        pop.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        idle();
        assertFalse(pop.downloadRl.isEnabled());
        Bitmap b = draw(pop.getContentView(), 320, 56);
        int[] xy = new int[2];
        // Gives the download icon's position inside the content view, so its pixel can be read
        // from the drawn bitmap.
        offset(pop.downloadTv, pop.getContentView(), xy);
        assertEquals(0xFFF5CFA8, b.getPixel(xy[0] + 2, xy[1] + 2)); // download_enable_false art
        // The disabled download row drops the tap, share still reports, and delete reports once
        // enabled, giving [share, delete].
        tap(pop.downloadRl); // disabled: dropped
        tap(pop.shareRl);
        pop.setEnable(true);
        tap(pop.deleteRl);
        assertEquals("[share, delete]", calls.toString());
        assertEquals(View.GONE, new RecorderEditPopWindow(320, 56, activity, false).shareRl.getVisibility());
    }

    @Test
    public void warningDialogShowsHintAndClosesOnlyThroughOk() {
        final WarningDialog dialog = new WarningDialog(activity).setHint("SD card is full");
        // The test wires OK to dismiss, so back is the only other way the dialog could close.
        dialog.okTv.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        idle();
        TextView hint = dialog.findViewById(R.id.tv_warning_word);
        assertEquals("SD card is full", hint.getText().toString());
        // The hint's container must draw a white background.
        assertEquals(Color.WHITE, draw((View) hint.getParent(), 320, 120).getPixel(5, 5));
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        tap(dialog.okTv);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void selectTextViewDrawsBorderOnlyWhenSelected() {
        SelectTextView tv = new SelectTextView(activity);
        tv.setText("1080P");
        tv.setSelectedColor(Color.RED);
        // Unselected, the corner pixel stays fully transparent; once selected, the border is drawn
        // there in the selected colour.
        assertEquals(0, draw(tv, 100, 40).getPixel(1, 1));
        tv.setSelected(true);
        assertEquals(Color.RED, draw(tv, 100, 40).getPixel(1, 1));
    }

    @Test
    public void progressImageViewCoversPartNotReached() {
        ProgressImageView iv = new ProgressImageView(activity);
        iv.setImageDrawable(new ColorDrawable(Color.BLACK));
        // Progress 40 of a 200 px width reaches x 80: pixel 70 still shows the black image, while
        // pixel 90 lies under the overlay, whose red channel must exceed 0x60.
        iv.setProgress(40);
        Bitmap b = draw(iv, 200, 20);
        assertEquals(Color.BLACK, b.getPixel(70, 10));
        assertTrue(Color.red(b.getPixel(90, 10)) > 0x60);
    }

    private static Bitmap draw(View v, int w, int h) {
        // EXACTLY specs force the given size whatever the view's layout params ask for.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static void offset(View v, View root, int[] xy) {
        // v must lie inside root; the walk stops when it reaches root, so root's own position is
        // not added.
        for (View p = v; p != root; p = (View) p.getParent()) {
            xy[0] += p.getLeft();
            xy[1] += p.getTop();
        }
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same and no meta keys are set; the event goes straight
        // to the view, not through a window.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void tap(View v) {
        // (1,1) is in the view's own coordinates, just inside its top-left corner.
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        touch(v, MotionEvent.ACTION_UP, 1, 1);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
