/*
 * The constructor stores the caller's list without copying, so the sender and BigImageActivity
 * share one list.
 */
package cn.renlario.aonicardv.event;

import cn.renlario.aonicardv.bean.PhotoBean;

import java.util.List;

/**
 * Sticky: the photo list BigImageActivity shows.
 */
public class BigImageDataEvent {
    public List<PhotoBean> photoBeanList;

    public BigImageDataEvent(List<PhotoBean> photoBeanList) {
        this.photoBeanList = photoBeanList;
    }
}
