package cn.renlario.aonicardv.module.adpter.listener;

import android.widget.CheckBox;

/**
 * 相册Item点击监听
 */
public interface OnAlbumItemClickListener {
    /**
     * checkBox is the item's check box (null where the list has none); isEdit tells whether the
     * list is in edit mode.
     */
    void onItemClick(CheckBox checkBox, int position, boolean isEdit);
}
