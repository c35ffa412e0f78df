/*
 * Finds the five views of OfflineMapDownloadManagerFragment's layout by id and stores them in its
 * fields, and unbind() nulls them all. The binding keeps its target only until unbind, which can
 * run just once.
 */
package cn.renlario.aonicardv.module.ui.my;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

/**
 * Binds OfflineMapDownloadManagerFragment's two titled lists and its empty view; unbind() clears
 * them again.
 */
public class OfflineMapDownloadManagerFragment_ViewBinding implements Unbinder {
  private OfflineMapDownloadManagerFragment target;

  @UiThread
  public OfflineMapDownloadManagerFragment_ViewBinding(OfflineMapDownloadManagerFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, so a layout missing any
    // of these fails when it is bound.
    target.downloadingTv = Utils.findRequiredViewAsType(source, R.id.tv_downloading, "field 'downloadingTv'", TextView.class);
    target.downloadingRv = Utils.findRequiredViewAsType(source, R.id.rv_downloading, "field 'downloadingRv'", RecyclerView.class);
    target.downloadedTv = Utils.findRequiredViewAsType(source, R.id.tv_downloaded, "field 'downloadedTv'", TextView.class);
    target.downloadedRv = Utils.findRequiredViewAsType(source, R.id.rv_downloaded, "field 'downloadedRv'", RecyclerView.class);
    target.emptyLL = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'emptyLL'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfflineMapDownloadManagerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind() fails the check above and throws.
    this.target = null;

    target.downloadingTv = null;
    target.downloadingRv = null;
    target.downloadedTv = null;
    target.downloadedRv = null;
    target.emptyLL = null;
  }
}
