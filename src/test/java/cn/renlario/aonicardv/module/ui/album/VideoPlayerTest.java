/*
 * Robolectric tests of video playback. video() writes a stub file and registers it with
 * ShadowMediaPlayer, so the shadow player has media info for that path. The first test goes album,
 * then tap, then PlayVideoActivity built from the captured Intent. It switches videos through the
 * strip, flips the speed unit and deletes the shown file. The second test hands a list to
 * PlayVideoOfMediaPlayerActivity as a sticky EventBus event and picks the start video with the
 * "position" extra.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.event.PlayVideoDataEvent;
import cn.renlario.aonicardv.media.MediaPlayerVideoView;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.util.SpUtils;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static cn.renlario.aonicardv.module.ui.album.AlbumTestSupport.*;
import static cn.renlario.aonicardv.net.download.DownLoadManager.NORMAL_VIDEO_PATH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on a video of the album opens PlayVideoActivity, which plays it, switches with the
 * strip, toggles km/h and mph and deletes; PlayVideoOfMediaPlayerActivity plays by Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * MediaInfo(10000, 0) gives a duration of 10000 ms and no preparation delay. Preparing the
     * player therefore completes as soon as the looper runs.
     */
    static File video(String name) throws Exception {
        File file = file(NORMAL_VIDEO_PATH, name);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return file;
    }

    @Test
    public void playsSwitchesTogglesUnitAndDeletes() throws Exception {
        // The 0502 video is the newest. The album puts it at position 0, so the tap on position 1
        // opens the 0501 one.
        File newest = video("20240502101010.MP4");
        video("20240501120000.MP4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // the oldest: the strip can still put the last video under the box at this screen's width
        item((RecyclerView) main.findViewById(R.id.rv_video), 1, R.id.iv_video).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        // 200 ms of main-looper time lets the player's posted preparation and start run before its
        // state is read.
        advance(200);
        StandardGSYVideoPlayer gsy = player.findViewById(R.id.detail_player);
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, gsy.getCurrentState());
        // The tapped oldest video is the second of two.
        assertEquals("2/2", ((TextView) player.findViewById(R.id.tv_right_text)).getText().toString());

        // a strip tap switches and plays the other one
        RecyclerView strip = player.findViewById(R.id.rv_video_list);
        // Position 4 is the first real entry, the newest video, so the counter moves to 1/2.
        strip.findViewHolderForAdapterPosition(4).itemView.performClick();
        advance(200);
        assertEquals("1/2", ((TextView) player.findViewById(R.id.tv_right_text)).getText().toString());
        assertEquals(StandardGSYVideoPlayer.CURRENT_STATE_PLAYING, gsy.getCurrentState());

        // mph is the default; a tap shows km/h at once
        TextView speed = player.findViewById(R.id.tv_speed);
        // The tap updates the label and writes speed_uint = 1 at once, with no looper run needed.
        speed.performClick();
        assertEquals("0.00 km/h", speed.getText().toString());
        assertEquals(1, SpUtils.getInt("speed_uint", 0));
        idle();
        // A second tap goes back to mph.
        speed.performClick();
        assertEquals("0.00 mph", speed.getText().toString());

        // The newest is shown when delete is pressed, so `newest` is the file removed.
        strip.findViewHolderForAdapterPosition(4).itemView.performClick();
        advance(200);
        player.findViewById(R.id.rl_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(200);
        assertFalse(newest.exists());
        // One video is left, and it is the one shown.
        assertEquals("1/1", ((TextView) player.findViewById(R.id.tv_right_text)).getText().toString());
    }

    @Test
    public void mediaPlayerActivityPlaysByIntent() throws Exception {
        File a = video("20240501120000.MP4");
        File b = video("20240501130000.MP4");
        List<VideoBean> list = new ArrayList<>(Arrays.asList(
                new VideoBean("2024-05-01", a.getPath(), a.getName(), "1920x1080", "2024-05-01 12:00:00", 10000L),
                new VideoBean("2024-05-01", b.getPath(), b.getName(), "1920x1080", "2024-05-01 13:00:00", 10000L)));
        // The event is posted sticky and before the activity exists, so the activity still
        // receives the list when it registers later. reset() cleared the default bus, so no sticky
        // list from another test is delivered instead.
        EventBus.getDefault().postSticky(new PlayVideoDataEvent(list));
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PlayVideoOfMediaPlayerActivity.class)
                .putExtra("position", 0);
        PlayVideoOfMediaPlayerActivity player = Robolectric.buildActivity(PlayVideoOfMediaPlayerActivity.class, intent).setup().get();
        advance(200);

        MediaPlayerVideoView view = player.findViewById(R.id.player);
        assertTrue(view.isPlaying());
        assertEquals("1/2", ((TextView) player.findViewById(R.id.tv_right_text)).getText().toString());
        // ShadowMediaPlayer takes its position from Robolectric's clock, so advancing 3000 ms
        // moves playback along. The 2000 ms bound leaves room for time spent before playback
        // began.
        advance(3000);
        assertTrue(view.getCurrentPosition() >= 2000);
    }
}
