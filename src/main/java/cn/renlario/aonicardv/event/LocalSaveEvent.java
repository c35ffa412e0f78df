package cn.renlario.aonicardv.event;

/**
 * 本地保存刷新的Event
 */
public class LocalSaveEvent {
}
