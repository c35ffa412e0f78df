package cn.renlario.aonicardv.module.ui.album;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.net.download.DownLoadManager;
import cn.renlario.aonicardv.util.mediastore.MediaStoreManager;
import cn.renlario.aonicardv.widget.AlbumDecoration;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the album, viewer and player tests: fresh download folders and event bus, files, looking around.
 */
class AlbumTestSupport {

    static void reset() throws IOException {
        FileUtils.deleteDirectory(new File(DownLoadManager.DOWNLOAD_PATH_ROOT));
        // a fresh bus before and after: no other test's activity hears the events of this one
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // the gallery saver keeps the first activity it is given: give it this test's
        ReflectionHelpers.setStaticField(MediaStoreManager.class, "mManager", null);
    }

    static File file(String dir, String name) throws IOException {
        File file = new File(dir, name);
        FileUtils.writeByteArrayToFile(file, new byte[]{0, 0, 0, 24});
        return file;
    }

    /** A real JPEG, black, of the given size. */
    static File jpeg(String dir, String name, int width, int height) throws IOException {
        File file = file(dir, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Waits for Glide's decode, off the main thread, to put the picture in place of the placeholder. */
    static void showsPicture(ImageView view) throws InterruptedException {
        int placeholder = view.getContext().getDrawable(R.mipmap.image_loading).getIntrinsicWidth();
        for (int i = 0; i < 100 && (view.getDrawable() == null || view.getDrawable().getIntrinsicWidth() == placeholder); i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(view.getDrawable());
        assertNotEquals(placeholder, view.getDrawable().getIntrinsicWidth());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }

    /** "date xcount" of each header. */
    static List<String> headers(List<AlbumDecoration.DecorationBean> beans) {
        List<String> result = new ArrayList<>();
        for (AlbumDecoration.DecorationBean bean : beans) result.add(bean.date + " x" + bean.count);
        return result;
    }

    static View item(RecyclerView rv, int position, int id) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
