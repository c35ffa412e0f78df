package cn.renlario.aonicardv.event;

import cn.renlario.aonicardv.bean.VideoBean;

import java.util.List;

/**
 * Sticky: the video list a player opens; the tab's own list object, so a delete in the player
 * shows in the tab.
 */
public class PlayVideoDataEvent {
    public List<VideoBean> bean;

    public PlayVideoDataEvent(List<VideoBean> bean) {
        this.bean = bean;
    }
}
