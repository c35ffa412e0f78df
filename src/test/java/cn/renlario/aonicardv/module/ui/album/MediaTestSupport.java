package cn.renlario.aonicardv.module.ui.album;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.net.download.DownLoadManager;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the viewer and player tests: fresh download folders and event bus, files,
 * the main looper.
 */
class MediaTestSupport {

    static void reset() throws IOException {
        FileUtils.deleteDirectory(new File(DownLoadManager.DOWNLOAD_PATH_ROOT));
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    static File file(String dir, String name) throws IOException {
        File file = new File(dir, name);
        FileUtils.writeByteArrayToFile(file, new byte[]{0, 0, 0, 24});
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View item(RecyclerView rv, int position, int id) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
