/*
 * ButterKnife binding for PrivacyDetailActivity: it finds tv_back under the given root view and
 * routes its clicks to back() through a DebouncingOnClickListener. unbind removes that listener
 * and drops both references.
 */
package cn.renlario.aonicardv.module.ui.my;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

public class PrivacyDetailActivity_ViewBinding implements Unbinder {
  private PrivacyDetailActivity target;

  private View view7f090235;

  public PrivacyDetailActivity_ViewBinding(PrivacyDetailActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public PrivacyDetailActivity_ViewBinding(final PrivacyDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if tv_back is not in the layout, naming back in the message.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'back'");
    view7f090235 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f090235.setOnClickListener(null);
    view7f090235 = null;
  }
}
