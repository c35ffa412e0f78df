/*
 * Tests of SelectTrackActivity's drives. The first saves four points through TrackSaveManager as
 * two pairs two hours apart. It opens the activity and checks the listed drives and their figures.
 * Tapping one must show the share pop window and write a JPEG, named by the drive's first point
 * time, under the external cache's track_image folder. The second calls the static splitTracks and
 * toTrackInfo directly.
 */
package cn.renlario.aonicardv.module.ui.plus;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.TrackInfoBean;
import cn.renlario.aonicardv.manager.ShareHelper;
import cn.renlario.aonicardv.module.map.track.TrackPoint;
import cn.renlario.aonicardv.module.map.track.TrackSaveManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static cn.renlario.aonicardv.module.ui.plus.ShareTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The history tracks are the phone's recorded drives; tapping one shares its drawn route.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectTrackTest {
    private static final long MIN = 60 * 1000L;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void recordedDrivesAreListedAndOneIsShared() throws Exception {
        // location granted: the app hands its location client to the track recorder
        MyApplication.initAndPermissions();
        // Starting five hours back, the later pair begins three hours ago, so both drives lie in
        // the past.
        long t = System.currentTimeMillis() - 5 * 60 * MIN;
        TrackSaveManager manager = TrackSaveManager.getInstance();
        manager.savePoint(new TrackPoint(t, 31.2300, 121.4700, 40, 0));
        manager.savePoint(new TrackPoint(t + 30000, 31.2350, 121.4700, 40, 0));
        // A two-hour pause between the pairs makes two drives.
        manager.savePoint(new TrackPoint(t + 2 * 60 * MIN, 31.3000, 121.5000, 30, 0));
        manager.savePoint(new TrackPoint(t + 2 * 60 * MIN + 36000, 31.3000, 121.5100, 30, 0));

        SelectTrackActivity activity = Robolectric.buildActivity(SelectTrackActivity.class).setup().get();
        idle();
        RecyclerView tracks = activity.findViewById(R.id.rv_track);
        assertEquals(2, tracks.getAdapter().getItemCount());
        // newest first: 0.95 km in 36 s
        assertEquals("0.95 km", ((TextView) tracks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_track_mileage)).getText().toString());
        // 0.95 km in 36 s, which is 0.01 h, gives 0.95 / 0.01 = 95.0 km/h.
        assertEquals("95.0 km/h", ((TextView) tracks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_track_speed)).getText().toString());
        // The older drive spans 30000 ms, shown as 00:00:30.
        assertEquals("00:00:30", ((TextView) tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_track_duration)).getText().toString());

        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(ShareHelper.getInstance(activity).mSharePopWindow.isShowing());
        // The image is named by the shared drive's first point time, t plus two hours.
        File image = new File(new File(activity.getExternalCacheDir(), "track_image"), (t + 2 * 60 * MIN) + ".jpg");
        assertTrue(image.length() > 0);
    }

    @Test
    public void recordingPausesLongerThanTheGapSplitDrivesAndLonePointsAreDropped() {
        // Gaps between these points are G, 2G, 2G and 1000 ms. Points 0 and G stay together, so a
        // gap of exactly MAX_GAP does not split. The lone 3G point is dropped, and the 5G pair
        // forms the newest drive.
        List<TrackPoint> points = Arrays.asList(
                new TrackPoint(0, 1, 1, 0, 0),
                new TrackPoint(TrackSaveManager.MAX_GAP, 1, 1.001, 0, 0),
                new TrackPoint(3 * TrackSaveManager.MAX_GAP, 1, 1.002, 0, 0),
                new TrackPoint(5 * TrackSaveManager.MAX_GAP, 1, 1.003, 0, 0),
                new TrackPoint(5 * TrackSaveManager.MAX_GAP + 1000, 1, 1.004, 0, 0));

        List<List<TrackPoint>> drives = SelectTrackActivity.splitTracks(points);

        assertEquals(2, drives.size());
        // Drives come newest first, so drive 0 starts at 5G and drive 1 is the 0 and G pair.
        assertEquals(5 * TrackSaveManager.MAX_GAP, drives.get(0).get(0).time);
        assertEquals(2, drives.get(1).size());
        // Two identical points give zero distance over zero time. The exact 0f assert fails on
        // NaN, so the result must be a plain 0.
        TrackInfoBean still = SelectTrackActivity.toTrackInfo(Arrays.asList(points.get(0), points.get(0)));
        assertEquals(0f, still.getAverageSpeed(), 0f);
    }
}
