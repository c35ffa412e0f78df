/*
 * getVideo scans one folder, keeps the files whose suffix marks them as video, and builds a
 * VideoBean for each through getVideoInfo. It then sorts the beans by the number
 * PhotoUtils.getNumOfName gives for each create time. getVideoInfo reads size and duration with
 * MediaMetadataRetriever and takes the date from the file name through DateUtils, falling back to
 * the modification time.
 */
package cn.renlario.aonicardv.util.ui;

import android.media.MediaMetadataRetriever;

import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.aonicardv.util.DateUtils;
import cn.renlario.aonicardv.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 视频文件逻辑, the video twin of PhotoUtils.
 */
public class VideoUtils {
    /**
     * Suffixes are matched case-insensitively, so "CLIP.MP4" counts.
     */
    private static final String[] VIDEO_SUFFIXES = {".mp4", ".mov", ".ts", ".avi", ".3gp", ".mkv"};

    /**
     * Videos of the folder, newest first. The time comes from the 14-digit timestamp in the file
     * name, else from the file's last change. Duration is in ms (0 when unknown).
     */
    public static List<VideoBean> getVideo(String path) {
        List<VideoBean> list = new ArrayList<VideoBean>();
        // listFiles returns null for a missing path or a non-folder, which yields an empty list.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            // Subfolders are skipped; the scan does not recurse.
            if (file.isFile() && isVideo(file.getName())) {
                list.add(getVideoInfo(file));
            }
        }
        Collections.sort(list, new Comparator<VideoBean>() {
            public int compare(VideoBean s1, VideoBean s2) {
                long n1 = PhotoUtils.getNumOfName(s1.getFileCreateTime());
                long n2 = PhotoUtils.getNumOfName(s2.getFileCreateTime());
                // A larger number sorts first. Items with equal numbers keep their scan order,
                // because Collections.sort is stable.
                return n1 < n2 ? 1 : (n1 == n2 ? 0 : -1);
            }
        });
        return list;
    }

    private static boolean isVideo(String name) {
        String lower = name.toLowerCase();
        for (String suffix : VIDEO_SUFFIXES) {
            if (lower.endsWith(suffix)) return true;
        }
        return false;
    }

    private static VideoBean getVideoInfo(File file) {
        String name = file.getName();
        String resolution = null;
        long duration = 0;
        // Each file gets its own retriever, which is released in the finally block.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                // For example "1920x1080"; it stays null unless both width and height are known.
                resolution = width + "x" + height;
            }
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!StringUtils.isEmptyOrNull(time)) {
                // A non-numeric duration throws here. The catch below leaves duration at 0, but
                // keeps any resolution already set.
                duration = Long.parseLong(time);
            }
        } catch (Exception e) {
            // an unreadable file still lists, without resolution and duration
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        // The extension is stripped only when the dot is not the first character, so ".mp4" keeps
        // its whole name.
        String baseName = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        String nameDate = DateUtils.getDateString(baseName);
        Date date = nameDate == null ? null : DateUtils.parseDate(nameDate, DateUtils.DF_YYYYMMDDHHMMSS);
        // Used when the name holds no usable timestamp.
        if (date == null) {
            date = new Date(file.lastModified());
        }
        return new VideoBean(DateUtils.formatDateTime(date, DateUtils.DF_YYYY_MM_DD), file.getAbsolutePath(), name,
                resolution, DateUtils.formatDateTime(date, DateUtils.DF_YYYY_MM_DD_HH_MM_SS), duration);
    }
}
