/*
 * Video player view based on GSYVideoPlayer's StandardGSYVideoPlayer. It uses its own
 * empty_control_video layout, ignores double taps and stops full-screen drags from changing
 * position, volume or brightness.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.renlario.aonicardv.R;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class EmptyControlVideo extends StandardGSYVideoPlayer {

    public EmptyControlVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public EmptyControlVideo(Context context) {
        super(context);
    }

    public EmptyControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void touchDoubleUp() {
        //不需要双击暂停
    }

    /**
     * 移动屏蔽
     * @param deltaX
     * @param deltaY
     */
    @Override
    protected void touchSurfaceMoveFullLogic(float deltaX, float deltaY) {
        // The base logic runs first; the three flags are then set back to false, undoing whatever
        // the base set for this move.
        super.touchSurfaceMoveFullLogic(deltaX, deltaY);
        //不给触摸屏幕，调整进度
        mChangePosition = false;

        //不给触摸屏幕，改变音量
        mChangeVolume = false;

        //不给触摸屏幕，更改亮度
        mBrightness = false;
    }

    @Override
    public int getLayoutId() {
        // Layout the base player inflates in place of its standard one.
        return R.layout.empty_control_video;
    }
}
