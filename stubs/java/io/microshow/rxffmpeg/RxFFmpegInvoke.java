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
            return -1;
        }
        return ret;
    }

    // The app passes null and reads the return value instead
    public interface IFFmpegListener {
    }
}
