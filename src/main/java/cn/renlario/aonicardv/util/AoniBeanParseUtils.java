/*
 * Converts JSON arrays of media entries from the device into PhotoBean and VideoBean lists. Each
 * entry needs "path" and "date". The display name is built from the file name between the last "/"
 * and the last "." via DateUtils, with "20" prefixed on MSTAR, while "date" is copied as-is.
 * Ordering then depends on the chip: LT sorts by date then name, descending; MSTAR reverses the
 * JSON order; any other chip keeps it. Any exception ends parsing, and the list returns only the
 * entries built before the failure, without the chip ordering.
 */
package cn.renlario.aonicardv.util;

import cn.renlario.aonicardv.bean.PhotoBean;
import cn.renlario.aonicardv.bean.VideoBean;
import cn.renlario.httpcontrolutil.CarControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AoniBeanParseUtils {

    public static List<PhotoBean> getPhotoListByPhotoMediaInfo(String photoMediaInfo) {
        List<PhotoBean> list = new ArrayList<>();

        try {
            JSONArray photoListJsonArray = new JSONArray(photoMediaInfo);
            for (int i = 0; i < photoListJsonArray.length(); i++) {
                JSONObject photoJsonObject = photoListJsonArray.getJSONObject(i);
                PhotoBean photoBean = new PhotoBean();
                if (photoJsonObject.has("path")) {
                    photoBean.setPath(photoJsonObject.getString("path"));
                }

                // For "/a/230105083000.JPG" the substring is "230105083000", and MSTAR prefixes it
                // to "20230105083000" so it matches a four-digit-year pattern. A path with no dot
                // gives end = -1, and substring throws.
                int start = photoBean.getPath().lastIndexOf("/");
                int end = photoBean.getPath().lastIndexOf(".");
                String pathDate;
                if(CarControl.DeviceInfo.chip != null && CarControl.DeviceInfo.chip.equals("MSTAR"))
                {
                    pathDate = DateUtils.getDateString("20" + photoBean.getPath().substring(start + 1, end));
                }
                else {
                    pathDate = DateUtils.getDateString(photoBean.getPath().substring(start + 1, end));
                }
                String name = DateUtils.formatDateTime(DateUtils.parseDate(pathDate, "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss");

                // getString throws when "date" is absent, which drops this and every later entry.
                String date = photoJsonObject.getString("date");
                photoBean.setName(name);
                photoBean.setDate(date);
                // Records the index in the original JSON order; it is not updated by the
                // reordering below.
                photoBean.setItemPosition(i);
                list.add(photoBean);
            }

            if(CarControl.DeviceInfo.chip != null && CarControl.DeviceInfo.chip.equals("LT")) {
                list = getLTPhotoList(list);
            }

            if(CarControl.DeviceInfo.chip != null && CarControl.DeviceInfo.chip.equals("MSTAR")) {
                Collections.reverse(list);
            }
        } catch (Exception e) {
        }
        return list;
    }

    private static List<PhotoBean> getLTPhotoList(List<PhotoBean> mList) {
        // Date strings are compared lexicographically with ties broken by name, then reversed for
        // descending order. The list is sorted in place and the same instance is returned.
        Collections.sort(mList, new Comparator<PhotoBean>() {
            @Override
            public int compare(PhotoBean lhs, PhotoBean rhs) {
                int diff = lhs.getDate().compareTo(rhs.getDate());
                if (diff == 0) {
                    return lhs.getName().compareTo(rhs.getName());
                }
                return diff;
            }
        });
        Collections.reverse(mList);
        return mList;
    }


    /**
     * Mirrors the photo parser for videos, with the same naming, chip ordering and partial-result
     * behaviour on failure.
     */
    public static List<VideoBean> getVideoListByVideoMediaInfo(String videoListInfo) {
        LogUtil.e("AoniBeanParseUtils","----------getVideoListByVideoMediaInfo----------:"+videoListInfo);
        List<VideoBean> list = new ArrayList<>();
        try {
            JSONArray videoListJsonArray = new JSONArray(videoListInfo);
            for (int i = 0; i < videoListJsonArray.length(); i++) {
                JSONObject videoJsonObject = videoListJsonArray.getJSONObject(i);
                VideoBean videoBean = new VideoBean();
                if (videoJsonObject.has("path")) {
                    videoBean.setPath(videoJsonObject.getString("path"));
                }

                int start = videoBean.getPath().lastIndexOf("/");
                int end = videoBean.getPath().lastIndexOf(".");

                String date = videoJsonObject.getString("date");
                LogUtil.e("AoniBeanParseUtils","----------date----------:"+date);

                String pathDate;
                if(CarControl.DeviceInfo.chip != null && CarControl.DeviceInfo.chip.equals("MSTAR"))
                {
                    pathDate = DateUtils.getDateString("20" + videoBean.getPath().substring(start + 1, end));
                }
                else {
                    pathDate = DateUtils.getDateString(videoBean.getPath().substring(start + 1, end));
                }
                LogUtil.e("AoniBeanParseUtils","----------pathDate----------:"+pathDate);
                String name = DateUtils.formatDateTime(DateUtils.parseDate(pathDate, "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss");

                videoBean.setDate(date);
                videoBean.setName(name);
                videoBean.setItemPosition(i);
                list.add(videoBean);
            }
            if(CarControl.DeviceInfo.chip != null && CarControl.DeviceInfo.chip.equals("LT")) {
                list = getLTVideoList(list);
            }

            if(CarControl.DeviceInfo.chip != null && CarControl.DeviceInfo.chip.equals("MSTAR")) {
                Collections.reverse(list);
            }

            LogUtil.e("AoniBeanParseUtils","--------------videoList.---:"+list.size());
        } catch (Exception e) {
            // Unlike the photo parser, failures are logged before the partial list is returned.
            LogUtil.e("AoniBeanParseUtils","-----------------Exception---:"+e.getMessage());
        }
        return list;
    }

    private static List<VideoBean> getLTVideoList(List<VideoBean> mList) {
        // Same in-place ordering as the photo version: ascending by date string then name, then
        // reversed.
        Collections.sort(mList, new Comparator<VideoBean>() {
            @Override
            public int compare(VideoBean lhs, VideoBean rhs) {
                int diff = lhs.getDate().compareTo(rhs.getDate());
                if (diff == 0) {
                    return lhs.getName().compareTo(rhs.getName());
                }
                return diff;
            }
        });
        Collections.reverse(mList);
        return mList;
    }

}
