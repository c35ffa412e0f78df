/*
 * Fills the photo, resolution and time fields of a ChoosePhotoAdapter.ViewHolder from its item
 * view, and unbind sets them back to null so the holder keeps no views.
 */
package cn.renlario.aonicardv.module.adpter.plus;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

/**
 * ButterKnife's binding of ChoosePhotoAdapter.ViewHolder, written by hand (ButterKnife.bind looks up
 * "ChoosePhotoAdapter$ViewHolder_ViewBinding").
 */
public class ChoosePhotoAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChoosePhotoAdapter.ViewHolder target;

  @UiThread
  public ChoosePhotoAdapter$ViewHolder_ViewBinding(ChoosePhotoAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is of another type, and the quoted field
    // name appears in the message.
    target.photoIv = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'photoIv'", ImageView.class);
    target.resolutionTv = Utils.findRequiredViewAsType(source, R.id.tv_resolution, "field 'resolutionTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'timeTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChoosePhotoAdapter.ViewHolder target = this.target;
    // A second unbind throws, since target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoIv = null;
    target.resolutionTv = null;
    target.timeTv = null;
  }
}
