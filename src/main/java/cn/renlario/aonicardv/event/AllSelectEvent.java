package cn.renlario.aonicardv.event;

/**
 * 全选/取消全选的Event; the visible tab's adapter checks or unchecks every item.
 */
public class AllSelectEvent {
    public boolean isAllSelect;

    public AllSelectEvent(boolean isAllSelect) {
        this.isAllSelect = isAllSelect;
    }
}
