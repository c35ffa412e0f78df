/*
 * The list is kept by reference, not copied, so the sender and the receiver work on the same
 * photos.
 */
package cn.renlario.aonicardv.event;

import cn.renlario.aonicardv.bean.PhotoBean;

import java.util.List;

/**
 * Sticky: the photos chosen for sharing.
 */
public class PreviewSharePhotoEvent {
    public List<PhotoBean> photoBeanList;

    public PreviewSharePhotoEvent(List<PhotoBean> photoBeanList) {
        this.photoBeanList = photoBeanList;
    }
}
