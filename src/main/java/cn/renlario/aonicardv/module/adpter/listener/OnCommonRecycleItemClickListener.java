package cn.renlario.aonicardv.module.adpter.listener;

/**
 * Item监听
 */
public interface OnCommonRecycleItemClickListener {
    /**
     * Called with the adapter position of the clicked item.
     */
    void OnItemClick(int position);
}
