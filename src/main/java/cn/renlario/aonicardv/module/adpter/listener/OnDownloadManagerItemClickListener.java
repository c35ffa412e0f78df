package cn.renlario.aonicardv.module.adpter.listener;

import android.view.View;

/**
 * Tap on a row of the offline-map lists: type 0 downloading, 1 downloaded; x and y are the touch
 * point in the row.
 */
public interface OnDownloadManagerItemClickListener {
    void OnDownloadManagerItemClick(int type, int position, View v, float x, float y);
}
