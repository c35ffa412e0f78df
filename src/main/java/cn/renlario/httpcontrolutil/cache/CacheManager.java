/*
 * Maps device file paths to flat JPEG names in one cache directory, saves thumbnail bytes there,
 * and reads capture time and size from a local photo's EXIF. saveToCache writes to the cache_path
 * already stored in the media info, not to getCachePath. Video data goes through
 * AVProcess.idr2Jpg; other data is written byte for byte.
 */
package cn.renlario.httpcontrolutil.cache;

import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import cn.renlario.aoniplayer.AVProcess;
import cn.renlario.httpcontrolutil.CarControl;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Thumbnail cache of the recorder's files: one JPEG per device path under CACHE_ROOT_DIR.
 */
public class CacheManager {
    private static String TAG = CacheManager.class.getSimpleName();
    /***缩略图缓存目录，MyApplication每周清空一次***/
    public static final String CACHE_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AoniCarDV/cache";

    /**
     * 设备文件路径对应的缓存文件路径，例如 /mnt/sd/Normal/a.MP4 -> CACHE_ROOT_DIR/mnt_sd_Normal_a.MP4.jpg
     */
    public static String getCachePath(String path) {
        // Leading slashes are dropped so the name never starts with "_". Both separators become
        // "_", so either kind of path gives the same name.
        String name = path.replaceAll("^/+", "").replace('/', '_').replace('\\', '_');
        return CACHE_ROOT_DIR + "/" + name + ".jpg";
    }

    public static boolean checkCacheExist(String path) {
        // Only existence is checked; the file's size and content are not.
        return new File(getCachePath(path)).exists();
    }

    /**
     * 保存缩略图：.MP4的数据是一帧IDR，先转成JPEG；其余数据本身就是JPEG。
     */
    public static void saveToCache(byte[] data, int offset, int len, CarControl.CarDvThumbnailMediaInfo mediaInfo) {
        // A null info, a null cache_path or no bytes does nothing. raw_path must be non-null,
        // since it is read below.
        if (mediaInfo == null || mediaInfo.cache_path == null || len <= 0) return;
        File dest = new File(mediaInfo.cache_path);
        // Creates the cache directory on the first save; an existing one is left as is.
        dest.getParentFile().mkdirs();
        try {
            // The suffix test is case-sensitive, so a name ending in ".mp4" is written as raw
            // bytes.
            if (mediaInfo.raw_path.endsWith(".MP4")) {
                // Copies just the slice into an array starting at 0. A negative return from
                // idr2Jpg counts as failure, and the destination is removed.
                byte[] idr = new byte[len];
                System.arraycopy(data, offset, idr, 0, len);
                if (AVProcess.idr2Jpg(idr, len, 0, dest.getAbsolutePath()) < 0) {
                    dest.delete();
                }
            } else {
                // Written to a temp name first, so a half-written file never counts as cached.
                File tmp = new File(dest.getAbsolutePath() + ".tmp");
                FileOutputStream out = new FileOutputStream(tmp);
                out.write(data, offset, len);
                out.close();
                tmp.renameTo(dest);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveToCache: " + e.getMessage());
            // Removing the destination makes checkCacheExist report false for this path.
            dest.delete();
        }
    }

    /**
     * 从照片的EXIF中读出拍摄时间（yyyy-MM-dd HH:mm:ss）和分辨率；没有时间时用文件的修改时间。
     *
     * @return null when the file is missing or not readable
     */
    public static CarControl.CarDvThumbnailMediaInfo getMediaInfoFromExif(String path) {
        File file = new File(path);
        if (!file.exists()) return null;
        try {
            ExifInterface exif = new ExifInterface(path);
            CarControl.CarDvThumbnailMediaInfo info = new CarControl.CarDvThumbnailMediaInfo();
            // A missing tag reads as 0 and leaves resolution unset; 4000 and 3000 give
            // "4000x3000".
            int w = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            int h = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            if (w > 0 && h > 0) {
                info.resolution = w + "x" + h;
            }
            Date date = null;
            // The original capture time is preferred, with the general DateTime tag as fallback.
            String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (dateTime == null) {
                dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            if (dateTime != null) {
                // EXIF separates the date part with colons. Parsing with a ParsePosition returns
                // null instead of throwing on bad text, so a bad date falls back to the file time.
                date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(dateTime, new java.text.ParsePosition(0));
            }
            if (date == null) {
                date = new Date(file.lastModified());
            }
            // Reformatted with dashes in the date part, in the default time zone.
            info.file_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
            return info;
        } catch (Exception e) {
            Log.e(TAG, "getMediaInfoFromExif: " + e.getMessage());
            return null;
        }
    }
}
