/*
 * Runs the native media helpers on real data. run starts a process with stderr merged into stdout
 * and fails, showing that output, unless it exits with 0; it is used to make an input clip with
 * ffmpeg and to probe the result with ffprobe. The first test cuts seconds 1 to 3 of a 4 s
 * 1280x720 clip with a tone and checks the size and length of the result. The second plays two
 * silent PCM files with different parameters through PcmPlayer and counts the bytes
 * ShadowAudioTrack hands to a listener.
 */
package cn.renlario.aoniplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;

import cn.renlario.devices.recorder.RecorderStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

/** AVProcess trims and transcodes a real clip; PcmPlayer plays PCM files. */
@RunWith(RobolectricTestRunner.class)
public class AVProcessTest {

    private static String run(String... args) throws Exception {
        Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe.
        String out = IOUtils.toString(p.getInputStream(), "UTF-8").trim();
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Test
    public void cutTranscodeWritesTheTrimmedClip() throws Exception {
        File dir = Files.createTempDirectory("av").toFile();
        File in = new File(dir, "in.mp4"), out = new File(dir, "out.mp4");
        run("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=1280x720:rate=10", "-f", "lavfi",
                "-i", "sine", "-t", "4", "-c:v", "libx264", "-pix_fmt", "yuv420p", in.getPath());

        AVProcess.cut_transcode(in.getPath(), 1, 3, out.getPath(), "1280x720");

        String probe = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "csv=p=0", out.getPath());
        // 720 high picks 1080x720; 2 s of the 4.
        assertTrue(probe, probe.startsWith("1080,720"));
        // The output has two lines, the stream's "1080,720" and then the duration; splitting on
        // whitespace makes the duration element 1.
        double duration = Double.parseDouble(probe.split("\\s+")[1]);
        // A window of half a second either side of the 2 s that was cut.
        assertTrue(probe, duration > 1.5 && duration < 2.5);
    }

    @Test
    public void pcmPlayerPlaysEachFileWithItsOwnParameters() throws Exception {
        File dir = Files.createTempDirectory("pcm").toFile();
        File stereo = new File(dir, "a.pcm"), mono = new File(dir, "b.pcm");
        // 19200 bytes is 0.1 s of 48 kHz 16-bit stereo (48000 × 2 × 2 = 192000 bytes/s), and 3200
        // bytes is 0.1 s of 16 kHz 16-bit mono (32000 bytes/s).
        Files.write(stereo.toPath(), new byte[19200]);
        Files.write(mono.toPath(), new byte[3200]);
        List<AudioFormat> formats = new CopyOnWriteArrayList<>();
        AtomicInteger bytes = new AtomicInteger();
        // Each write to an AudioTrack reports its data and format here; the thread-safe list and
        // counter let the test read them.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            formats.add(format);
            bytes.addAndGet(data.length);
        });

        PcmPlayer.getInstance().setParam(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
                .playPcmFile(stereo.getPath());
        // Waiting for the whole first file keeps its bytes apart from the second file's in the
        // running total.
        RecorderStandIn.await(() -> bytes.get() == 19200);
        PcmPlayer.getInstance().setParam(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
                .playPcmFile(mono.getPath());
        RecorderStandIn.await(() -> bytes.get() == 19200 + 3200);

        // The last write belongs to the mono file, so it must carry that file's rate and channel
        // count.
        AudioFormat last = formats.get(formats.size() - 1);
        assertEquals(16000, last.getSampleRate());
        assertEquals(1, last.getChannelCount());
    }
}
