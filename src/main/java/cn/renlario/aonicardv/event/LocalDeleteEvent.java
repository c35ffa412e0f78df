package cn.renlario.aonicardv.event;

/**
 * 本地删除选中文件的Event
 */
public class LocalDeleteEvent {
}
