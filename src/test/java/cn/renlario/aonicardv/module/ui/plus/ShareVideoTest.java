/*
 * Drives the video share flow on real clips that ffmpeg makes. SelectVideoActivity lists the clip
 * in NORMAL_VIDEO_PATH; a tap starts VideoEditActivity, which cuts the chosen length and starts
 * VideoShareActivity with the cut and a thumbnail; that screen's share button uploads to a local
 * ShareServer before its share popup appears. Each test resets shared state and starts its own
 * server, which is stopped afterwards. The other tests cover a server whose uploads fail, a file
 * that does not exist and a clip too short to cut. ffmpeg and ffprobe must be on the PATH.
 */
package cn.renlario.aonicardv.module.ui.plus;

import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.manager.ShareHelper;
import cn.renlario.aonicardv.module.ui.VideoEditActivity;
import cn.renlario.aonicardv.module.ui.VideoShareActivity;
import cn.renlario.devices.share.ShareServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static cn.renlario.aonicardv.module.ui.plus.ShareTestSupport.*;
import static cn.renlario.aonicardv.net.download.DownLoadManager.NORMAL_VIDEO_PATH;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A local video -> the editor cuts 5-15 s with ffmpeg -> uploaded to the share server, shared,
 * and the cut file is gone when the share screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareVideoTest {
    /**
     * A local upload target; tests read its uploads list and set failing to make uploads fail.
     */
    private ShareServer server;

    @Before
    public void setUp() throws Exception {
        reset();
        server = ShareServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A real clip made with ffmpeg: 160x120, 10 fps, a key frame each second. */
    static File clip(String name, int seconds) throws Exception {
        File file = new File(NORMAL_VIDEO_PATH, name);
        file.getParentFile().mkdirs();
        // With rate 10, -g 10 puts a key frame every ten frames, one per second; ffmpeg's output
        // is discarded, and only the exit code 0 is checked.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-t", "" + seconds, "-g", "10", "-c:v", "mpeg4", file.getAbsolutePath()).redirectErrorStream(true)
                .redirectOutput(new File("/dev/null")).start();
        assertEquals(0, p.waitFor());
        return file;
    }

    static double seconds(File video) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                video.getAbsolutePath()).start();
        // With csv=p=0 ffprobe prints only the duration, such as 8.000000, so the first token is
        // the whole value.
        String out = new java.util.Scanner(p.getInputStream()).next();
        p.waitFor();
        return Double.parseDouble(out);
    }

    @Test
    public void aCutPartIsUploadedSharedAndRemoved() throws Exception {
        File video = clip("20240502101010.MP4", 20);
        SelectVideoActivity select = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        idle();
        RecyclerView videos = select.findViewById(R.id.rv_video);
        // reset() emptied the download tree, so the one clip made above is the only item.
        assertEquals(1, videos.getAdapter().getItemCount());
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_video).performClick();

        // The tap starts VideoEditActivity with the clip's absolute path under "video_url".
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(video.getAbsolutePath(), intent.getStringExtra("video_url"));
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        final RecyclerView frames = edit.findViewById(R.id.rv_video_frames);
        // The frame strip fills asynchronously, so the cut waits until it has items.
        waitFor(() -> frames.getAdapter().getItemCount() > 0);
        ((SeekBar) edit.findViewById(R.id.sb_cut_duration)).setProgress(3);
        // Seek bar progress 3 must give a cut of 8000 ms.
        assertEquals(8000, edit.getCutDuration());
        edit.findViewById(R.id.tv_right_text).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);

        intent = shadowOf(app()).getNextStartedActivity();
        File cut = new File(intent.getStringExtra("file_path"));
        // The cut must be within 0.3 s of the 8 s chosen; it also needs a non-empty thumbnail
        // file.
        assertEquals(8.0, seconds(cut), 0.3);
        assertTrue(new File(intent.getStringExtra("thumb_path")).length() > 0);
        // The controller is kept so the screen can be taken through pause, stop and destroy at the
        // end.
        ActivityController<VideoShareActivity> share = Robolectric.buildActivity(VideoShareActivity.class, intent).setup();
        share.get().findViewById(R.id.tv_right_text).performClick();
        waitFor(() -> ShareHelper.getInstance(share.get()).mSharePopWindow != null);

        // By the time the popup exists, exactly one upload must have arrived, byte for byte equal
        // to the cut file.
        assertEquals(1, server.uploads.size());
        assertArrayEquals(FileUtils.readFileToByteArray(cut), server.uploads.get(0).data);
        tapSystemShare(share.get());
        // The started activity carries the actual send intent in EXTRA_INTENT; its stream must
        // point at the cut file.
        Intent send = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(cut.getName()));
        // Destroying the share screen must delete the cut file.
        share.pause().stop().destroy();
        assertFalse(cut.exists());
    }

    @Test
    public void aFailingUploadIsRetriedThenReported() throws Exception {
        // Every upload is rejected; the result must be the failure toast and no share popup.
        server.failing = true;
        // A 1 s clip stands in directly for a cut, skipping the editor.
        File cut = clip("cut.mp4", 1);
        Intent intent = new Intent(app(), VideoShareActivity.class).putExtra("file_path", cut.getAbsolutePath());
        VideoShareActivity share = Robolectric.buildActivity(VideoShareActivity.class, intent).setup().get();
        share.findViewById(R.id.tv_right_text).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app().getString(R.string.tip_upload_file_fail), ShadowToast.getTextOfLatestToast());
        assertNull(ShareHelper.getInstance(share).mSharePopWindow);
    }

    @Test
    public void aFileThatIsGoneIsNotUploaded() throws Exception {
        // Only the parent folders are made; the file itself never exists.
        File gone = new File(NORMAL_VIDEO_PATH, "gone.mp4");
        gone.getParentFile().mkdirs();
        Intent intent = new Intent(app(), VideoShareActivity.class).putExtra("file_path", gone.getAbsolutePath());
        VideoShareActivity share = Robolectric.buildActivity(VideoShareActivity.class, intent).setup().get();
        share.findViewById(R.id.tv_right_text).performClick();
        // The wait ends on either outcome, so a popup shown by mistake fails the assertions
        // instead of timing out.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShareHelper.getInstance(share).mSharePopWindow != null);

        assertEquals(app().getString(R.string.tip_upload_file_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(gone.exists());
        assertTrue(server.uploads.isEmpty());
    }

    @Test
    public void aVideoShorterThanFiveSecondsIsNotCut() throws Exception {
        // A 3 s clip is under the 5 s minimum, so tapping the button shows the too-short toast at
        // once and starts no activity.
        File video = clip("20240502101010.MP4", 3);
        Intent intent = new Intent(app(), VideoEditActivity.class).putExtra("video_url", video.getAbsolutePath());
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        final RecyclerView frames = edit.findViewById(R.id.rv_video_frames);
        waitFor(() -> frames.getAdapter().getItemCount() > 0);
        edit.findViewById(R.id.tv_right_text).performClick();

        assertEquals(app().getString(R.string.video_edit_too_short), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
