/*
 * Builds the map and media screens under Robolectric with typeMap choosing the map: 0 gives
 * Gaode's MapView, 1 Google's. setUp deletes downloaded files and clears EventBus's default
 * instance, because each screen gets its media list from a sticky event posted before the activity
 * is built. GPS side-files are written next to the video as RMC sentences from TrackLogicTest.rmc,
 * and the phone's own track comes from TrackLogicTest's location client. advance moves the main
 * looper's clock, which also drives MediaPlayer's position, so map state can be checked against
 * playback time.
 */
package cn.renlario.aonicardv.module.map.track;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.event.BigImageDataEvent;
import cn.renlario.aonicardv.event.PlayVideoDataEvent;
import cn.renlario.aonicardv.media.MediaPlayerVideoView;
import cn.renlario.aonicardv.module.map.traffic.GaodeRealTimeTrafficOption;
import cn.renlario.aonicardv.module.ui.MapTestActivity;
import cn.renlario.aonicardv.module.ui.album.BigImageActivity;
import cn.renlario.aonicardv.module.ui.album.PlayVideoOfMediaPlayerActivity;
import cn.renlario.aonicardv.net.download.DownLoadManager;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MapTestActivity on either map. On the Gaode map a video's GPS side-file is drawn and
 * the car and speed follow playback; a phone track covering a photo's time marks it; on the
 * Google map (no Play services here) mapSettingError lets playback start anyway.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    @Before
    public void setUp() throws Exception {
        // Media and side-files from earlier tests would otherwise change which videos or tracks
        // are found.
        FileUtils.deleteDirectory(new File(DownLoadManager.DOWNLOAD_PATH_ROOT));
        // Dropping the default instance also drops sticky events left by earlier tests; the next
        // getDefault() makes a new bus.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @After
    public void tearDown() {
        // Tests that pick Gaode with 0 put Google back for whatever runs next.
        MyApplication.typeMap = 1;
    }

    static void advance(long ms) {
        // Runs main-looper tasks due within ms and moves the fake clock that far.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void mapTestOpensWithGaodeAndWithGoogle() {
        MyApplication.typeMap = 0;
        MapTestActivity gaode = Robolectric.buildActivity(MapTestActivity.class).setup().get();
        ViewGroup container = gaode.findViewById(R.id.rl_map_container);
        assertTrue(container.getChildAt(0) instanceof com.amap.api.maps.MapView);
        // Gaode gets both a track option and a real-time traffic option.
        assertTrue(ReflectionHelpers.getField(gaode, "trackOption") instanceof GaodeTrackOption);
        assertTrue(ReflectionHelpers.getField(gaode, "baseRealTimeTrafficOption") instanceof GaodeRealTimeTrafficOption);

        MyApplication.typeMap = 1;
        MapTestActivity google = Robolectric.buildActivity(MapTestActivity.class).setup().get();
        container = google.findViewById(R.id.rl_map_container);
        assertTrue(container.getChildAt(0) instanceof com.google.android.gms.maps.MapView);
        // the map is never ready here: mapSettingError came and no track option is made
        assertNull(ReflectionHelpers.getField(google, "trackOption"));
    }

    static PlayVideoOfMediaPlayerActivity play(File video) {
        // Gives the shadow player a 10 s duration for this path so the video can be prepared and
        // played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        VideoBean bean = new VideoBean("2024-05-01", video.getPath(), video.getName(), "1920x1080", "2024-05-01 12:00:00", 10000L);
        // Posted sticky so the activity still receives the list when it registers after being
        // built.
        EventBus.getDefault().postSticky(new PlayVideoDataEvent(new ArrayList<>(Collections.singletonList(bean))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoOfMediaPlayerActivity.class);
        return Robolectric.buildActivity(PlayVideoOfMediaPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void gpsSideFileIsDrawnAndFollowsPlayback() throws Exception {
        MyApplication.typeMap = 0;
        File video = new File(DownLoadManager.NORMAL_VIDEO_PATH, "20240501120000.MP4");
        FileUtils.writeByteArrayToFile(video, new byte[]{0});
        // the recorder logs UTC while the file is named in its local time: matched by offset
        FileUtils.writeLines(new File(DownLoadManager.getInstance().getGpsPathByDownloadPath(video.getPath())),
                StandardCharsets.US_ASCII.name(), Arrays.asList(
                        TrackLogicTest.rmc("GPRMC,040000.00,A,2232.1000,N,11403.2000,E,27.0,90.0,010524,,,A"),
                        TrackLogicTest.rmc("GPRMC,040001.00,A,2232.1100,N,11403.2100,E,27.0,90.0,010524,,,A"),
                        TrackLogicTest.rmc("GPRMC,040003.00,A,2232.1300,N,11403.2300,E,54.0,90.0,010524,,,A")));

        PlayVideoOfMediaPlayerActivity player = play(video);
        advance(200);
        GaodeTrackOption track = (GaodeTrackOption) player.trackOption;
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_map_container).getVisibility());
        assertEquals(3, track.polyline.getPoints().size());
        // shifted from WGS-84 into Gaode's GCJ-02
        double[] gcj = CoordinateUtil.wgs84ToGcj02(22 + 32.1 / 60, 114 + 3.2 / 60);
        assertEquals(gcj[0], track.polyline.getPoints().get(0).latitude, 1e-9);
        assertTrue(((MediaPlayerVideoView) player.findViewById(R.id.player)).isPlaying());

        // the car follows on a real 1 s timer, reading the player's (fake-clock) position
        advance(3000);
        Thread.sleep(1100);
        advance(10);
        assertNotNull(track.carMarker);
        // Three seconds into playback the car is on the third sentence: 54 knots × 1.852 = 100.008
        // km/h.
        assertEquals(100.008, player.trackOption.getCurrentPlaybackCarSpeed(), 1e-6);
        assertEquals("62.00 mph", ((TextView) player.findViewById(R.id.tv_speed)).getText().toString());
    }

    @Test
    public void photoTakenDuringARecordedTripIsMarked() throws Exception {
        MyApplication.typeMap = 0;
        TrackLogicTest.FakeLocationClient client = new TrackLogicTest.FakeLocationClient(RuntimeEnvironment.getApplication());
        TrackSaveManager.getInstance().setLocationClient(client);
        TrackSaveManager.getInstance().startTrackRecord();
        // Parsed from the same text as the photo's create time, so the fixes are placed relative
        // to the photo.
        long taken = BaseTrackOption.parseCreateTime("2024-05-01 12:00:00");
        client.fix(taken - 10000, 22.5, 114.0, 0);
        // 2 s after the photo is nearer than 10 s before it, so the photo marker takes this fix's
        // latitude, 22.6.
        client.fix(taken + 2000, 22.6, 114.1, 0);
        File photo = new File(DownLoadManager.PHOTO_PATH, "IMG_20240501120000.jpg");
        FileUtils.writeByteArrayToFile(photo, new byte[]{0});
        PhotoBean bean = new PhotoBean("2024-05-01", photo.getPath(), photo.getName(), "1920x1080", "2024-05-01 12:00:00");
        EventBus.getDefault().postSticky(new BigImageDataEvent(new ArrayList<>(Collections.singletonList(bean))));

        ActivityController<BigImageActivity> controller = Robolectric.buildActivity(BigImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BigImageActivity.class)).setup();
        BigImageActivity viewer = controller.get();
        advance(100);
        GaodeTrackOption track = (GaodeTrackOption) viewer.trackOption;
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.rl_map_container).getVisibility());
        assertEquals(22.6, track.photoMarker.getPosition().latitude, 1e-9);

        // closing the viewer destroys AMap's view, which lets go of its map
        View amap = ((ViewGroup) viewer.findViewById(R.id.rl_map_container)).getChildAt(0);
        controller.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(amap, "aMap"));
    }

    @Test
    public void deleteShowsTheMapOfTheNextVideosGpsSideFile() throws Exception {
        MyApplication.typeMap = 0;
        File first = new File(DownLoadManager.NORMAL_VIDEO_PATH, "20240601120000.MP4");
        File next = new File(DownLoadManager.NORMAL_VIDEO_PATH, "20240601130000.MP4");
        FileUtils.writeByteArrayToFile(first, new byte[]{0});
        FileUtils.writeByteArrayToFile(next, new byte[]{0});
        // Only the second video has a side-file.
        FileUtils.writeLines(new File(DownLoadManager.getInstance().getGpsPathByDownloadPath(next.getPath())),
                StandardCharsets.US_ASCII.name(), Arrays.asList(
                        TrackLogicTest.rmc("GPRMC,050000.00,A,2232.1000,N,11403.2000,E,27.0,90.0,010624,,,A"),
                        TrackLogicTest.rmc("GPRMC,050001.00,A,2232.1100,N,11403.2100,E,27.0,90.0,010624,,,A")));
        ArrayList<VideoBean> list = new ArrayList<>(Arrays.asList(
                new VideoBean("2024-06-01", first.getPath(), first.getName(), "1920x1080", "2024-06-01 12:00:00", 10000L),
                new VideoBean("2024-06-01", next.getPath(), next.getName(), "1920x1080", "2024-06-01 13:00:00", 10000L)));
        for (VideoBean bean : list) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bean.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        EventBus.getDefault().postSticky(new PlayVideoDataEvent(list));
        PlayVideoOfMediaPlayerActivity player = Robolectric.buildActivity(PlayVideoOfMediaPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayVideoOfMediaPlayerActivity.class)).setup().get();
        advance(200);
        // The first video has no side-file, so the map stays hidden.
        assertEquals(View.GONE, player.findViewById(R.id.rl_map_container).getVisibility());

        player.findViewById(R.id.rl_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(200);
        // After the first video is deleted only the second remains, shown as item 1 of 1, and its
        // side-file brings the map up.
        assertEquals("1/1", ((TextView) player.findViewById(R.id.tv_right_text)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_map_container).getVisibility());
    }

    @Test
    public void googleWithoutPlayServicesStillPlays() throws Exception {
        MyApplication.typeMap = 1;
        File video = new File(DownLoadManager.NORMAL_VIDEO_PATH, "20240501120000.MP4");
        FileUtils.writeByteArrayToFile(video, new byte[]{0});
        PlayVideoOfMediaPlayerActivity player = play(video);
        advance(200);
        // No track option is made on Google without Play services, yet playback is not held back.
        assertNull(player.trackOption);
        assertTrue(((MediaPlayerVideoView) player.findViewById(R.id.player)).isPlaying());
    }
}
