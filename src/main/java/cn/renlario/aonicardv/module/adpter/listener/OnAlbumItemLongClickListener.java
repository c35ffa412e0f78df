/*
 * Long press on an album item, with view, position and edit mode.
 */
package cn.renlario.aonicardv.module.adpter.listener;

import android.view.View;

/**
 * 相册Item长按监听
 */
public interface OnAlbumItemLongClickListener {
    void onItemLongClick(View view, int position, boolean isEdit);
}
