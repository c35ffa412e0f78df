/*
 * Callback that receives the adapter position of a clicked item.
 */
package cn.renlario.aonicardv.module.adpter.listener;

/**
 * Item监听
 */
public interface OnDevicesItemClickListener {
    void onItemClick(int position);
}
