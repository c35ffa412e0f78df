/* Stand-in for RxFFmpeg (io.microshow.rxffmpeg), which no registry here serves: hands the ffmpeg argv to the system's /usr/bin/ffmpeg. */
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RxFFmpegInvoke {
    private static final String TAG = "RxFFmpegInvoke";
    private static volatile RxFFmpegInvoke instance;
    private static String ffmpegPath = "/usr/bin/ffmpeg";
    private boolean debug;

    public static RxFFmpegInvoke getInstance() {
        if (instance == null) {
            synchronized (RxFFmpegInvoke.class) {
                if (instance == null) {
                    instance = new RxFFmpegInvoke();
                }
            }
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    // Runs the command (argv[0] = "ffmpeg") to the end on the calling thread; 0 = success
    public int runCommand(String[] command, IFFmpegListener listener) {
        List<String> argv = new ArrayList<>();
        argv.add(ffmpegPath);
        for (int i = 1; i < command.length; i++) {
            argv.add(command[i]);
        }
        int ret;
        try {
            ProcessBuilder pb = new ProcessBuilder(argv).redirectErrorStream(true);
            pb.redirectOutput(debug ? ProcessBuilder.Redirect.INHERIT : ProcessBuilder.Redirect.to(new File("/dev/null")));
            ret = pb.start().waitFor();
        } catch (Exception e) {
            Log.e(TAG, "ffmpeg failed: " + e);
            if (listener != null) {
                listener.onError(String.valueOf(e.getMessage()));
            }
            return -1;
        }
        if (listener != null) {
            if (ret == 0) {
                listener.onProgress(100, 0);
                listener.onFinish();
            } else {
                listener.onError("ffmpeg exit " + ret);
            }
        }
        return ret;
    }

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }
}
