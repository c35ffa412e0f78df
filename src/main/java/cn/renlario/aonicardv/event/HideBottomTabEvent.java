package cn.renlario.aonicardv.event;

/**
 * Hides (true) or shows (false) the main screen's bottom tab bar, e.g. while the album is in edit
 * mode.
 */
public class HideBottomTabEvent {
    public boolean hide;

    public HideBottomTabEvent(boolean hide) {
        this.hide = hide;
    }
}
