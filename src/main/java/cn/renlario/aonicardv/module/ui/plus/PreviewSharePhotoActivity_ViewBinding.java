/*
 * Binds PreviewSharePhotoActivity to its layout for ButterKnife: each required view is found by
 * id, cast and stored in the activity's fields. tv_photo_share is wired to share() and tv_back to
 * back() through debouncing listeners. unbind clears those fields and listeners, and a second
 * unbind throws.
 */
package cn.renlario.aonicardv.module.ui.plus;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.widget.AutoScrollRecycleView;
import cn.renlario.aonicardv.widget.ZoomImageView;

public class PreviewSharePhotoActivity_ViewBinding implements Unbinder {
  private PreviewSharePhotoActivity target;

  private View share;

  private View back;

  public PreviewSharePhotoActivity_ViewBinding(PreviewSharePhotoActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public PreviewSharePhotoActivity_ViewBinding(final PreviewSharePhotoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, with this text naming the field and method
    // that needed it.
    view = Utils.findRequiredView(source, R.id.tv_photo_share, "field 'mTvPhotoShare' and method 'share'");
    target.mTvPhotoShare = Utils.castView(view, R.id.tv_photo_share, "field 'mTvPhotoShare'", TextView.class);
    share = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier click is still being
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    target.rightText2Tv = Utils.findRequiredViewAsType(source, R.id.tv_right_text2, "field 'rightText2Tv'", TextView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    target.photoIv = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'photoIv'", ZoomImageView.class);
    target.photoListRv = Utils.findRequiredViewAsType(source, R.id.rv_photo_list, "field 'photoListRv'", AutoScrollRecycleView.class);
    target.listContainerFL = Utils.findRequiredViewAsType(source, R.id.fl_list_container, "field 'listContainerFL'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'back'");
    back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    PreviewSharePhotoActivity target = this.target;
    // target doubles as the bound flag, so unbinding twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvPhotoShare = null;
    target.rightText2Tv = null;
    target.titleTv = null;
    target.photoIv = null;
    target.photoListRv = null;
    target.listContainerFL = null;

    // Removing the listeners stops both views from keeping the activity reachable after unbind.
    share.setOnClickListener(null);
    share = null;
    back.setOnClickListener(null);
    back = null;
  }
}
