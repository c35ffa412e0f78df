package cn.renlario.aonicardv.module.adpter.listener;

/**
 * Tap on a thumbnail of a strip.
 */
public interface OnThumbnailListItemClickListener {
    /**
     * Called with the real item index (the strip's padding items are not counted).
     */
    void onItemClick(int position);
}
