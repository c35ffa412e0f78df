package cn.renlario.aonicardv.event;

/**
 * 进入/退出编辑模式的Event; the visible tab's adapter shows or hides its check boxes.
 */
public class EditEvent {
    public boolean isEdit;

    public EditEvent(boolean isEdit) {
        this.isEdit = isEdit;
    }
}
