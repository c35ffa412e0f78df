package cn.renlario.aonicardv.event;

/**
 * 获取视频的Event
 */
public class LoadVideoEvent {
}
