/*
 * Splits a list of videos or photos into AlbumBean groups, one per run of equal dates. Each group
 * keeps its date, the index in the input list of its first item, and its items. The two static
 * builders walk the list once and start a new group whenever an item's date differs from the group
 * before it.
 */
package cn.renlario.aonicardv.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One date group of the album: its date, the list position of its first item and its items.
 * The lists given are already sorted newest first, so a group is a run of equal dates.
 */
public class AlbumBean {
    private String date;
    private int position;
    private List<VideoBean> videoBeanList = new ArrayList<>();
    private List<PhotoBean> photoBeanList = new ArrayList<>();

    public AlbumBean(String date, int position) {
        this.date = date;
        this.position = position;
    }

    public String getDate() {
        return date;
    }

    public int getPosition() {
        return position;
    }

    public List<VideoBean> getVideoBeanList() {
        return videoBeanList;
    }

    public List<PhotoBean> getPhotoBeanList() {
        return photoBeanList;
    }

    /**
     * 按日期分组视频
     */
    public static List<AlbumBean> getClassifyAlbumBeanByVideoBean(List<VideoBean> list) {
        List<AlbumBean> result = new ArrayList<>();
        AlbumBean last = null;
        // A null list gives an empty result instead of failing.
        for (int i = 0; list != null && i < list.size(); i++) {
            String date = list.get(i).getDate();
            // String.valueOf turns a null date into "null", so adjacent null dates share one group
            // instead of throwing. Only adjacent items are compared: dates A, A, B, A give three
            // groups, at positions 0, 2 and 3.
            if (last == null || !String.valueOf(last.date).equals(String.valueOf(date))) {
                last = new AlbumBean(date, i);
                result.add(last);
            }
            last.videoBeanList.add(list.get(i));
        }
        return result;
    }

    /**
     * 按日期分组照片
     */
    public static List<AlbumBean> getClassifyAlbumBeanByPhotoBean(List<PhotoBean> list) {
        List<AlbumBean> result = new ArrayList<>();
        AlbumBean last = null;
        for (int i = 0; list != null && i < list.size(); i++) {
            String date = list.get(i).getDate();
            if (last == null || !String.valueOf(last.date).equals(String.valueOf(date))) {
                last = new AlbumBean(date, i);
                result.add(last);
            }
            last.photoBeanList.add(list.get(i));
        }
        return result;
    }
}
