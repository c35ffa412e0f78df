/*
 * A single instance, made lazily by getInstance, becomes the process-wide uncaught-exception
 * handler once init stores an application context and registers it. Each crash then goes through
 * uncaughtException, which writes a report into the crash folder under FileUtils.getSDPath and
 * passes the same thread and throwable to the handler it replaced.
 */
package cn.renlario.aonicardv.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes uncaught exceptions to <storage root>/crash/crash-<time>.log, then hands them on to the
 * handler that was there before. init may be called again (after a storage grant): it installs
 * itself only once.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    /**
     * The handler that was installed when this one was first registered; when it is null,
     * uncaughtException writes the log and does nothing more.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Without this check, a second init would store this object as its own predecessor, and
        // uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The log is written before the previous handler runs, because on Android that handler
        // normally ends the process.
        saveCrashLog(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Thread thread, Throwable ex) {
        // The name is precise to the second, so a second crash in the same second overwrites the
        // first file, since FileWriter here does not append.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = new File(FileUtils.getSDPath(mContext), "crash");
        // If the folder is missing and cannot be created, the crash goes unrecorded and nothing is
        // logged.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
            pw.println("time=" + time);
            pw.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + ", android=" + Build.VERSION.RELEASE);
            pw.println("thread=" + thread.getName());
            ex.printStackTrace(pw);
        } catch (Exception e) {
            // A write failure is only logged, so the crash still reaches the previous handler.
            LogUtil.e(TAG, "crash log not written: " + e.getMessage());
        }
    }
}
