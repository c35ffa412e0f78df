/*
 * Binds ChoosePhotoActivity's four view fields and its back click from a view tree, and clears
 * them again on unbind. The activity must inflate its layout first, because each lookup needs the
 * id to be present in the tree.
 */
package cn.renlario.aonicardv.module.ui.plus;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

public class ChoosePhotoActivity_ViewBinding implements Unbinder {
  private ChoosePhotoActivity target;

  private View tvBackView;

  public ChoosePhotoActivity_ViewBinding(ChoosePhotoActivity target) {
    // Binding to the activity uses its window's decor view as the tree to search.
    this(target, target.getWindow().getDecorView());
  }

  public ChoosePhotoActivity_ViewBinding(final ChoosePhotoActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at bind time when the id is missing or has another type, naming
    // the field in the message.
    target.photoRv = Utils.findRequiredViewAsType(source, R.id.rv_photo, "field 'photoRv'", RecyclerView.class);
    target.emptyLL = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'emptyLL'", LinearLayout.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    target.loadingIv = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'loadingIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'back'");
    tvBackView = view;
    // The debouncing listener drops rapid repeat clicks, so back() is not called several times at
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    ChoosePhotoActivity target = this.target;
    // A second unbind throws, since the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoRv = null;
    target.emptyLL = null;
    target.titleTv = null;
    target.loadingIv = null;

    // Removes the click listener so the back view no longer calls into the cleared activity.
    tvBackView.setOnClickListener(null);
    tvBackView = null;
  }
}
