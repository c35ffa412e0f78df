package cn.renlario.aonicardv.event;

/**
 * 长按进入编辑模式的Event
 */
public class LongClickEditEvent {
}
