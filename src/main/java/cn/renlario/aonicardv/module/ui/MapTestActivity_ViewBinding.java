/*
 * ButterKnife binder that looks up the two RelativeLayouts of MapTestActivity by id and clears
 * them again on unbind.
 */
package cn.renlario.aonicardv.module.ui;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;

public class MapTestActivity_ViewBinding implements Unbinder {
  private MapTestActivity target;

  public MapTestActivity_ViewBinding(MapTestActivity target) {
    // Without an explicit root view, the views are searched for under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MapTestActivity_ViewBinding(MapTestActivity target, View source) {
    this.target = target;

    target.mapContainerRl = Utils.findRequiredViewAsType(source, R.id.rl_map_container, "field 'mapContainerRl'", RelativeLayout.class);
    target.mapRl = Utils.findRequiredViewAsType(source, R.id.rl_map, "field 'mapRl'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MapTestActivity target = this.target;
    // A second unbind throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapContainerRl = null;
    target.mapRl = null;
  }
}
