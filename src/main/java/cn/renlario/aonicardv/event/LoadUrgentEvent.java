package cn.renlario.aonicardv.event;

/**
 * 获取紧急视频的Event
 */
public class LoadUrgentEvent {
}
