/*
 * Plays raw PCM audio from a raw resource or a file path through one AudioTrack, held by a shared
 * instance. setDefaultParam or setParam must set the format fields first, because the worker reads
 * them when it starts and they begin at -1. Each public play method opens a stream and hands it to
 * the private method, which queues a task on a single worker thread. A new play call clears isRun
 * so that a task still playing stops at its next chunk, and the worker reuses the track until the
 * format changes.
 */
package cn.renlario.aoniplayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class PcmPlayer {
    /**
     * Created lazily by getInstance on its first call and then returned to every caller.
     */
    private static PcmPlayer pcmPlayer;
    private AudioTrack audioTrack = null;
    private int audioBufSize = -1;//缓冲区大小
    private int sampleRate = -1;//采样率
    private int channel = -1;//声道配置，12为立体声
    private int bits = -1;//采样格式，2为16bit
    /**
     * Runs play tasks one at a time in the order they are queued, so a new task starts only after
     * the previous one returns.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();//开启单线程
    private AtomicBoolean isRun = new AtomicBoolean(false);//是否继续播放
    private String TAG = PcmPlayer.class.getSimpleName();

    public static PcmPlayer getInstance() {
        if (pcmPlayer == null) {
            pcmPlayer = new PcmPlayer();
        }
        return pcmPlayer;
    }

    /**
     * 设置默认参数：立体声-16bit-48000
     */
    public PcmPlayer setDefaultParam() {
        sampleRate = 48000;
        channel = AudioFormat.CHANNEL_OUT_STEREO;
        bits = AudioFormat.ENCODING_PCM_16BIT;
        return pcmPlayer;
    }

    /**
     * 设置播放pcm/wav参数，需要与pcm文件对应
     *
     * @param rate  ：采样频率 eg:48000
     * @param chann :声道配置 eg:12立体声
     * @param bit   ：采样位数 2:16bit
     */
    public PcmPlayer setParam(int rate, int chann, int bit) {
        sampleRate = rate;
        channel = chann;
        bits = bit;
        return pcmPlayer;
    }

    /**
     * 通过资源id播放pcm
     */
    public void playPcmFile(final Context context, final int pcmRid) {
        try {
            InputStream is = context.getResources().openRawResource(pcmRid);
            playPcmFile(is);
        } catch (Exception e) {
            Log.e(TAG, "playPcmFile: "+e.getMessage());
        }
    }

    /**
     * 通过路径播放pcm
     */
    public void playPcmFile(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            InputStream is = new FileInputStream(file);
            playPcmFile(is);
        } catch (Exception e) {
            Log.e(TAG, "playPcmFile: " + e.getMessage());
        }
    }

    /**
     * 通过流播放音频
     */
    private void playPcmFile(final InputStream inputStream) {
        // Clearing the flag here, on the caller's thread, makes a task that is still writing break
        // out at its next isRun check; the new task sets the flag back to true once the worker
        // reaches it.
        isRun.set(false);
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                isRun.set(true);
                try {
                    // The minimum size for the current format sets both the track buffer and the
                    // read buffer below, so each write hands the track at most one minimum buffer
                    // of data.
                    audioBufSize = AudioTrack.getMinBufferSize(sampleRate, channel, bits);
                    // The track is kept while the parameters stay the same. After setParam
                    // changes them, the old track is released and a new one is created.
                    if (audioTrack != null && (audioTrack.getSampleRate() != sampleRate
                            || audioTrack.getChannelConfiguration() != channel || audioTrack.getAudioFormat() != bits)) {
                        audioTrack.release();
                        audioTrack = null;
                    }
                    if (audioTrack == null) {
                        // STREAM_RING sends playback through the ringer stream, so its loudness
                        // follows the ring volume.
                        audioTrack = new AudioTrack(AudioManager.STREAM_RING,
                                sampleRate,
                                channel,
                                bits,
                                audioBufSize,
                                AudioTrack.MODE_STREAM);
                    }
                    audioTrack.play();

                    byte[] pcmBuf = new byte[audioBufSize];
                    DataInputStream dataIn = new DataInputStream(inputStream);
                    // Reading stops when available reports no more bytes or when isRun is found
                    // false; a read of 0 or -1 writes nothing.
                    while (dataIn.available() > 0) {
                        int readCount = dataIn.read(pcmBuf);
                        if (readCount == AudioTrack.ERROR_INVALID_OPERATION ||
                                readCount == AudioTrack.ERROR_BAD_VALUE) {
                            continue;
                        }
                        if (isRun.get()) {
                            if (readCount != 0 && readCount != -1) {
                                audioTrack.write(pcmBuf, 0, readCount);
                            }
                        } else {
                            break;
                        }
                    }
                    dataIn.close();
                    // The track is stopped but not released, so the next play call can reuse it.
                    audioTrack.stop();
                } catch (Exception e) {
                    Log.e(TAG, "playPcmFile: "+e.getMessage());
                } finally {
                    // Closing here also covers the error path, where dataIn.close was skipped.
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        Log.e(TAG, "playPcmFile: " + e.getMessage());
                    }
                }
            }
        });
    }
}
