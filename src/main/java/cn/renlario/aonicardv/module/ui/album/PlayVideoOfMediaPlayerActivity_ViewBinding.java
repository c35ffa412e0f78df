/*
 * Binds the media-player playback activity's views into its fields and attaches two click
 * handlers. The one-argument constructor binds against the activity window's decor view. The
 * two-argument constructor looks up each required view by id, casts it to its declared type, and
 * keeps the speed and back views so unbind can detach their listeners later. unbind clears every
 * bound field and both listeners, and a second call throws.
 */
package cn.renlario.aonicardv.module.ui.album;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.media.MediaPlayerVideoView;
import cn.renlario.aonicardv.widget.AutoScrollRecycleView;
import cn.renlario.aonicardv.widget.EditLayout;

public class PlayVideoOfMediaPlayerActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null, which is also how a repeated unbind is
     * detected.
     */
    private PlayVideoOfMediaPlayerActivity target;
    private View speedTvView;
    private View backTvView;

    public PlayVideoOfMediaPlayerActivity_ViewBinding(PlayVideoOfMediaPlayerActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PlayVideoOfMediaPlayerActivity_ViewBinding(final PlayVideoOfMediaPlayerActivity target, View source) {
        this.target = target;

        target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
        target.rightTv3 = Utils.findRequiredViewAsType(source, R.id.tv_right_text, "field 'rightTv3'", TextView.class);
        target.titleRl = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'titleRl'", RelativeLayout.class);
        target.editLayout = Utils.findRequiredViewAsType(source, R.id.rl_edit_layout, "field 'editLayout'", EditLayout.class);
        target.mapContainerRl = Utils.findRequiredViewAsType(source, R.id.rl_map_container, "field 'mapContainerRl'", RelativeLayout.class);
        target.mapDefaultBgLL = Utils.findRequiredViewAsType(source, R.id.ll_map_default_bg, "field 'mapDefaultBgLL'", LinearLayout.class);
        // The speed text view is both a field and a click target, so the description names both
        // uses and a lookup failure reports each of them.
        View viewSpeedTv = Utils.findRequiredView(source, R.id.tv_speed, "field 'speedTv' and method 'switchSpeedUnit'");
        target.speedTv = Utils.castView(viewSpeedTv, R.id.tv_speed, "field 'speedTv'", TextView.class);
        speedTvView = viewSpeedTv;
        // The debouncing listener drops a click that arrives right after another, so one quick
        // double tap switches the unit only once.
        viewSpeedTv.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchSpeedUnit();
            }
        });
        target.playerVideoView = Utils.findRequiredViewAsType(source, R.id.player, "field 'playerVideoView'", MediaPlayerVideoView.class);
        target.videoListRv = Utils.findRequiredViewAsType(source, R.id.rv_video_list, "field 'videoListRv'", AutoScrollRecycleView.class);
        target.listContainerFL = Utils.findRequiredViewAsType(source, R.id.fl_list_container, "field 'listContainerFL'", FrameLayout.class);

        View view;
        // The back view has no field of its own, so backTvView is the only reference unbind has to
        // it.
        view = Utils.findRequiredView(source, R.id.tv_back, "method 'back'");
        backTvView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        PlayVideoOfMediaPlayerActivity target = this.target;
        // Guards against a second unbind, which would otherwise hit the already nulled view
        // references below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTv = null;
        target.rightTv3 = null;
        target.titleRl = null;
        target.editLayout = null;
        target.mapContainerRl = null;
        target.mapDefaultBgLL = null;
        target.speedTv = null;
        target.playerVideoView = null;
        target.videoListRv = null;
        target.listContainerFL = null;
        

        // Clearing the listeners drops the anonymous handlers, which hold a reference to the
        // target activity.
        speedTvView.setOnClickListener(null);
        speedTvView = null;

        backTvView.setOnClickListener(null);
        backTvView = null;

    }
}
