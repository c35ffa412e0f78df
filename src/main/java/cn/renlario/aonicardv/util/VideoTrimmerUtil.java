/*
 * Constants for a video trimmer: clip length limits in milliseconds and the width of each of 15
 * frame thumbnails spread across the screen width.
 */
package cn.renlario.aonicardv.util;

public class VideoTrimmerUtil {

    private static final String TAG = VideoTrimmerUtil.class.getSimpleName();

    private static final int SCREEN_WIDTH_FULL = DeviceInfo.ScreenWidthPixels;
    public static final int RECYCLER_VIEW_PADDING =  DeviceUtils.dip2px(UIUtil.getContext(),35);

    public static final int VIDEO_MAX_TIME = 15;
    public static final long MIN_SHOOT_DURATION = 5000L;
    public static final long MAX_SHOOT_DURATION = VIDEO_MAX_TIME * 1000L;
    public static final int MAX_COUNT_RANGE = 15; //seekBar的区域内一共有 15 张图片

    public static final int VIDEO_FRAMES_WIDTH = SCREEN_WIDTH_FULL;
    /**
     * For example, a 1080 px screen with 105 px padding gives (1080 - 210) / 15 = 58, with integer
     * division dropping the remainder.
     */
    public static final int THUMB_WIDTH = (VIDEO_FRAMES_WIDTH - RECYCLER_VIEW_PADDING * 2) / MAX_COUNT_RANGE;
    private static final int THUMB_HEIGHT = DeviceUtils.dip2px(UIUtil.getContext(),50);
}
