/*
 * The path runs from initData to extractFrames, then to a worker thread running ffmpeg, then back
 * to the main thread through handler in onFramesReady, which fills the strip and enables Next.
 * Scrolling the strip or moving the bar calls updateRange, which turns scrolled pixels and the bar
 * value into startTime and the cut length. Next calls trim, which runs two ffmpeg commands on a
 * worker thread and hands the result to onTrimmed on the main thread. duration is shared by all of
 * these: it comes from the file's metadata, falls back to the frame count, and stays 0 while
 * unknown.
 */
package cn.renlario.aonicardv.module.ui;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.VideoEditInfo;
import cn.renlario.aonicardv.module.adpter.VideoEditAdapter;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.ActivityUtils;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.StringUtils;
import cn.renlario.aonicardv.util.VideoTrimmerUtil;
import cn.renlario.aonicardv.util.ui.DialogProgressBar;
import cn.renlario.aonicardv.widget.EmptyControlVideo;
import cn.renlario.aonicardv.widget.SpacesItemDecoration;

import com.bumptech.glide.Glide;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Cuts a 5 to 15 s part of a local video before sharing; the player above plays the whole video.
 * The strip shows one frame per MAX_SHOOT_DURATION / MAX_COUNT_RANGE (or 15 frames across a
 * shorter video); scrolling it picks the start, the bar picks the length. "Next" trims that part into a temporary file and opens
 * VideoShareActivity with it (which deletes it when closed) and its thumbnail.
 * Extras: video_url (local path), video_resolution (may be absent).
 */
public class VideoEditActivity extends BaseActivity {
    private static final long SECOND = 1000L;
    private String videoUrl;
    private long duration;          //视频时长 ms，未知时为 0
    private long msPerThumb;        //每张缩略图代表的时长
    private long startTime;         //截取起点 ms
    private int scrolledX;          //缩略图列表滚动距离
    /**
     * The width in pixels of one strip cell; updateRange divides by it to turn pixels into time.
     */
    private int itemWidth;
    private File workDir;           //临时目录
    private File framesDir;         //缩略图目录
    private final List<VideoEditInfo> frames = new ArrayList<>();

    private RecyclerView framesRv;
    private VideoEditAdapter videoEditAdapter;
    private SeekBar durationSb;
    private TextView rangeTv;
    private TextView nextTv;
    private ImageView previewIv;    //截取起点的画面
    private EmptyControlVideo videoPlayer;
    private DialogProgressBar dialogProgressBar;
    /**
     * Main-thread handler. Worker threads post their results through it, so views are only touched
     * on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_edit);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initVariable() {
        videoUrl = getIntent().getStringExtra("video_url");
        framesRv = findViewById(R.id.rv_video_frames);
        durationSb = findViewById(R.id.sb_cut_duration);
        rangeTv = findViewById(R.id.tv_cut_range);
        nextTv = findViewById(R.id.tv_right_text);
        previewIv = findViewById(R.id.iv_video_preview);
        videoPlayer = findViewById(R.id.video_player);
        // The cell width that lets MAX_COUNT_RANGE cells fill VIDEO_FRAMES_WIDTH. For example, if
        // the strip were 600 px wide with 10 cells, each cell would be 60 px.
        itemWidth = VideoTrimmerUtil.VIDEO_FRAMES_WIDTH / VideoTrimmerUtil.MAX_COUNT_RANGE;
        videoEditAdapter = new VideoEditAdapter(this, itemWidth);
        dialogProgressBar = new DialogProgressBar(this, android.R.style.Theme_Translucent_NoTitleBar);
        // getExternalCacheDir returns null when shared storage is unavailable, so internal cache
        // is used then.
        File cache = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        workDir = new File(cache, "video_edit");
        // A new, timestamped folder for each opening, so listFiles in onFramesReady finds only
        // this video's frames.
        framesDir = new File(workDir, "frames_" + System.currentTimeMillis());
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.video_edit_title);
        nextTv.setText(R.string.video_edit_next);
        String resolution = getIntent().getStringExtra("video_resolution");
        // The resolution is only shown; it may be missing or "null..."
        TextView resolutionTv = findViewById(R.id.tv_video_resolution);
        if (StringUtils.isEmptyOrNull(resolution) || resolution.toLowerCase().startsWith("null")) {
            resolutionTv.setVisibility(View.GONE);
        } else {
            resolutionTv.setText(resolution);
        }
        framesRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        framesRv.setAdapter(videoEditAdapter);
        // 0..10 on the bar = 5..15 s
        durationSb.setMax((int) ((VideoTrimmerUtil.MAX_SHOOT_DURATION - VideoTrimmerUtil.MIN_SHOOT_DURATION) / SECOND));
        // The bar starts at its maximum, so the longest cut is selected.
        durationSb.setProgress(durationSb.getMax());
        // Next stays off until onFramesReady has a duration and the frame mapping.
        nextTv.setEnabled(false);
        videoPlayer.setUp(videoUrl, false, "");
        extractFrames();
    }

    @Override
    public void setListener() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trim();
            }
        });
        durationSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        framesRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Adds up every scroll delta, flings included, to track the strip's horizontal
                // offset in pixels.
                scrolledX += dx;
                updateRange();
            }
        });
    }

    /**
     * Length of the cut: the bar's value, never more than the video.
     */
    public long getCutDuration() {
        // For example, progress 4 gives 5000 + 4 × 1000 = 9000 ms; for a 7 s video, the min below
        // brings that down to 7000 ms.
        long cut = VideoTrimmerUtil.MIN_SHOOT_DURATION + durationSb.getProgress() * SECOND;
        // A duration of 0 means unknown, so the bar's value is used unchanged.
        return duration > 0 ? Math.min(cut, duration) : cut;
    }

    private void updateRange() {
        long cut = getCutDuration();
        // Turns pixels into time. For example, with 2000 ms per cell, 60 px cells and 150 px
        // scrolled, start is 2000 × 150 / 60 = 5000 ms. max(1, …) prevents a division by zero.
        long start = msPerThumb * scrolledX / Math.max(1, itemWidth);
        // Clamped so the cut ends inside the video: with a 20 s video and a 15 s cut, start is at
        // most 5000 ms. While duration is 0, duration − cut is negative, so start becomes 0.
        startTime = Math.max(0, Math.min(start, duration - cut));
        rangeTv.setText(formatTime(startTime) + " - " + formatTime(startTime + cut)
                + "  (" + cut / SECOND + "s)");
        // The preview shows the frame at the start of the cut
        if (!frames.isEmpty()) {
            // Frame i stands for time i × msPerThumb, so dividing the start by msPerThumb gives
            // the frame index, capped at the last frame.
            int index = (int) Math.min(frames.size() - 1, startTime / Math.max(1, msPerThumb));
            Glide.with(this).load(frames.get(index).path).into(previewIv);
        }
    }

    private static String formatTime(long ms) {
        long s = ms / SECOND;
        // Minutes do not wrap at 60, so 3725 s shows as "62:05".
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * Reads the duration, then cuts the frames of the strip with ffmpeg on a worker thread.
     */
    private void extractFrames() {
        duration = readDuration(videoUrl);
        // A known duration shorter than the longest cut is split into MAX_COUNT_RANGE frames. For
        // example, if that count were 10, an 8000 ms video would get 800 ms per frame. Any other
        // duration, including an unknown one, uses the fixed spacing.
        msPerThumb = duration > 0 && duration < VideoTrimmerUtil.MAX_SHOOT_DURATION
                ? Math.max(1, duration / VideoTrimmerUtil.MAX_COUNT_RANGE)
                : VideoTrimmerUtil.MAX_SHOOT_DURATION / VideoTrimmerUtil.MAX_COUNT_RANGE;
        framesDir.mkdirs();
        // fps=1000/msPerThumb makes ffmpeg write one frame every msPerThumb ms, so 1000/800 is
        // 1.25 frames per second. Width -2 keeps the aspect ratio with an even height, and the
        // files are numbered 0001.jpg onward.
        final String[] command = {"ffmpeg", "-y", "-i", videoUrl,
                "-vf", "fps=" + SECOND + "/" + msPerThumb + ",scale=" + VideoTrimmerUtil.THUMB_WIDTH + ":-2",
                "-q:v", "5", new File(framesDir, "%04d.jpg").getAbsolutePath()};
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread until ffmpeg ends; the files it leaves behind decide
                // whether the step worked.
                RxFFmpegInvoke.getInstance().runCommand(command, null);
                // listFiles gives null if the folder is missing, and onFramesReady treats that the
                // same as no frames.
                final File[] files = framesDir.listFiles();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFramesReady(files);
                    }
                });
            }
        }).start();
    }

    private void onFramesReady(File[] files) {
        // The worker can finish after the screen has closed, and its views must not be touched
        // then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (files == null || files.length == 0) {
            Toast.makeText(this, getString(R.string.video_edit_read_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        // listFiles returns files in no set order. The zero-padded names sort by time, so position
        // i holds frame i.
        Arrays.sort(files);
        // Without a duration from the metadata, the frame count tells it
        if (duration <= 0) {
            // For example, 12 frames at 2000 ms each give an estimated duration of 24000 ms.
            duration = files.length * msPerThumb;
        }
        framesRv.addItemDecoration(new SpacesItemDecoration(VideoTrimmerUtil.RECYCLER_VIEW_PADDING, files.length));
        for (int i = 0; i < files.length; i++) {
            // Each frame's time is its index × msPerThumb, the same mapping updateRange uses to
            // pick the preview.
            VideoEditInfo info = new VideoEditInfo(files[i].getAbsolutePath(), i * msPerThumb);
            frames.add(info);
            videoEditAdapter.addItemVideoInfo(info);
        }
        nextTv.setEnabled(true);
        // Fills in the range text and the preview right away, without waiting for a scroll.
        updateRange();
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata gives the duration in ms. Any failure, including a value that is not a
            // number, returns 0, which means unknown.
            return StringUtils.isEmptyOrNull(time) ? 0 : Long.parseLong(time);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Cuts [start, start + length] into a temporary file and makes its thumbnail, then opens the
     * share screen with both.
     */
    private void trim() {
        // Also stops a trim when duration is unknown: 0 is below the minimum, and a shorter video
        // cannot give a cut of legal length.
        if (duration < VideoTrimmerUtil.MIN_SHOOT_DURATION) {
            Toast.makeText(this, getString(R.string.video_edit_too_short), Toast.LENGTH_SHORT).show();
            return;
        }
        // Turned off so a second tap cannot start another trim while this one runs.
        nextTv.setEnabled(false);
        dialogProgressBar.setText(getString(R.string.video_edit_trimming));
        dialogProgressBar.show();
        String name = "share_" + System.currentTimeMillis();
        final File outFile = new File(workDir, name + ".mp4");
        final File thumbFile = new File(workDir, name + ".jpg");
        // -ss before -i seeks in the input. With stream copy the cut begins at a keyframe, so the
        // real start can come slightly before startTime. make_zero moves the timestamps so they
        // start at zero.
        final String[] trimCommand = {"ffmpeg", "-y", "-ss", seconds(startTime), "-t", seconds(getCutDuration()),
                "-i", videoUrl, "-c", "copy", "-avoid_negative_ts", "make_zero", outFile.getAbsolutePath()};
        // The thumbnail is the first frame of the cut file, scaled to 640 px wide with an even
        // height.
        final String[] thumbCommand = {"ffmpeg", "-y", "-i", outFile.getAbsolutePath(),
                "-frames:v", "1", "-vf", "scale=640:-2", thumbFile.getAbsolutePath()};
        new Thread(new Runnable() {
            @Override
            public void run() {
                // && stops early: the thumbnail step runs only if the trim returned 0 and wrote a
                // non-empty file.
                final boolean ok = RxFFmpegInvoke.getInstance().runCommand(trimCommand, null) == 0
                        && outFile.length() > 0
                        && RxFFmpegInvoke.getInstance().runCommand(thumbCommand, null) == 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTrimmed(ok, outFile, thumbFile);
                    }
                });
            }
        }).start();
    }

    private void onTrimmed(boolean ok, File outFile, File thumbFile) {
        dialogProgressBar.dismiss();
        nextTv.setEnabled(true);
        if (!ok) {
            LogUtil.e(TAG, "trim failed: " + videoUrl);
            // Removes any partial output; delete on a file that does not exist just returns false.
            outFile.delete();
            thumbFile.delete();
            Toast.makeText(this, getString(R.string.video_edit_trim_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        // This screen stays open under the share screen, which receives both paths.
        ActivityUtils.jumpActivity(this, VideoShareActivity.class, new String[]{
                "file_path", outFile.getAbsolutePath(),
                "thumb_path", thumbFile.getAbsolutePath()});
    }

    private static String seconds(long ms) {
        // Locale.US keeps a decimal point in the value ffmpeg parses: 9500 ms gives "9.500", while
        // a comma locale would write "9,500".
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the screen leaves the foreground.
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onDestroy() {
        videoPlayer.release();
        // The strip's frames are only needed here
        File[] files = framesDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        // A folder can only be deleted once it is empty, which is why its files are deleted first.
        framesDir.delete();
        dialogProgressBar.dismiss();
        super.onDestroy();
    }
}
