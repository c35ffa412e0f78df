package cn.renlario.aonicardv.event;

/**
 * One item was checked (isSelect true) or unchecked; listSize is the size of the tab's list.
 */
public class SelectEvent {
    public boolean isSelect;
    public int listSize;

    public SelectEvent(boolean isSelect, int listSize) {
        this.isSelect = isSelect;
        this.listSize = listSize;
    }
}
