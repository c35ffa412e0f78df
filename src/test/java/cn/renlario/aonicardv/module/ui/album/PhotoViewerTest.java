/*
 * Robolectric tests of the photo path. Photos written into PHOTO_PATH appear in MainActivity's
 * album, and a tap there sends an Intent. Robolectric records started activities instead of
 * launching them, so the test builds BigImageActivity itself from the captured Intent, and its
 * extras decide which photo opens. reset() runs before each test, so files and bus state from
 * earlier tests cannot change the counts. A second test round-trips PhotoBean and VideoBean
 * through a Parcel.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.module.ui.MainActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static cn.renlario.aonicardv.module.ui.album.AlbumTestSupport.*;
import static cn.renlario.aonicardv.net.download.DownLoadManager.PHOTO_PATH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on a photo of the album opens the viewer at it; the strip switches, delete removes
 * the file and the album's list follows.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Before
    public void setUp() throws Exception {
        // Without this, photos written by an earlier test would stay in PHOTO_PATH and add to the
        // counts asserted below.
        reset();
    }

    /**
     * Reads the current text of a TextView by id. It throws ClassCastException if the id names
     * another kind of view.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensAtTheTappedPhotoSwitchesAndDeletes() throws Exception {
        // The album lists newest first by the time in the name: 0503 at position 0, 0502 at 1,
        // 0501 at 2. The title asserted for position 2 confirms this order.
        jpeg(PHOTO_PATH, "IMG_20240503080000.jpg", 64, 48);
        // The middle photo is kept to check its removal. It is the one shown when strip position 5
        // is tapped.
        File second = jpeg(PHOTO_PATH, "IMG_20240502080000.jpg", 64, 48);
        jpeg(PHOTO_PATH, "IMG_20240501070000.jpg", 64, 48);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((TabLayout) main.findViewById(R.id.tl_album)).getTabAt(2).select();
        idle();
        RecyclerView photos = main.findViewById(R.id.rv_photo);
        // Waiting for the first thumbnail means the list has been laid out and bound. Before that,
        // findViewHolderForAdapterPosition inside item() returns null.
        showsPicture((ImageView) item(photos, 0, R.id.iv_photo));
        // the last photo: the strip can still put it under the box at this screen's width
        item(photos, 2, R.id.iv_photo).performClick();

        // The Intent MainActivity sent is popped here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        BigImageActivity viewer = Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
        // Runs main-looper tasks posted up to 100 ms ahead, such as the viewer's first
        // positioning.
        advance(100);
        // The tapped index 2 of 3 photos shows one-based as 3/3.
        assertEquals("3/3", text(viewer, R.id.tv_right_text));
        assertEquals("2024-05-01 07:00:00", text(viewer, R.id.tv_title));
        showsPicture((ImageView) viewer.findViewById(R.id.iv_photo));

        // the strip is padded by 4 empty slots: adapter position 4 is the first photo
        RecyclerView strip = viewer.findViewById(R.id.rv_photo_list);
        // Position 6 is the third photo (4 padding slots plus index 2). Once its thumbnail shows,
        // the strip's rows are bound.
        showsPicture((ImageView) strip.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.iv_thumbnail));
        strip.findViewHolderForAdapterPosition(4).itemView.performClick();
        idle();
        assertEquals("1/3", text(viewer, R.id.tv_right_text));
        // Position 5 is the second photo, the file checked after the delete.
        strip.findViewHolderForAdapterPosition(5).itemView.performClick();
        idle();

        // The delete only asks for confirmation. The positive button of the latest dialog carries
        // it out.
        viewer.findViewById(R.id.rl_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(second.exists());
        // Two photos remain, and the one now shown is the second of them.
        assertEquals("2/2", text(viewer, R.id.tv_right_text));
        assertEquals(200, shadowOf(viewer).getResultCode());
        // the viewer deleted from the tab's own list
        assertEquals(2, photos.getAdapter().getItemCount());
    }

    /** Album entries put in an Intent or Bundle come back with the file they stand for. */
    @Test
    public void entriesKeepPathAndTimeThroughAParcel() {
        // Read order must match write order. setDataPosition(0) rewinds to the start before
        // reading, and recycle returns the parcel to the pool.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new PhotoBean("2024-05-03", "/sd/IMG_20240503080000.jpg", "IMG", "64x48", "2024-05-03 08:00:00"), 0);
        // The fourth argument is null, so the bean must write and read back a missing resolution
        // without failing.
        parcel.writeParcelable(new VideoBean("2024-05-02", "/sd/20240502101010.MP4", "V", null, "2024-05-02 10:10:10", 5000L), 0);
        parcel.setDataPosition(0);
        PhotoBean photo = parcel.readParcelable(PhotoBean.class.getClassLoader());
        VideoBean video = parcel.readParcelable(VideoBean.class.getClassLoader());
        parcel.recycle();
        // Joining the fields into one string lets a single assert report all three at once.
        assertEquals("/sd/IMG_20240503080000.jpg 2024-05-03 08:00:00 64x48", photo.getPath() + " " + photo.getFileCreateTime() + " " + photo.getResolution());
        assertEquals("/sd/20240502101010.MP4 2024-05-02 10:10:10 5000", video.getPath() + " " + video.getFileCreateTime() + " " + video.getDuration());
    }
}
