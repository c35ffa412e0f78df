/* Stand-in for GSYVideoPlayer's VideoAllCallBack (com.shuyu.gsyvideoplayer), which no registry here serves: only the callbacks the app uses. */
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    // The source is ready and playing starts
    void onPrepared(String url, Object... objects);

    // Played to the end
    void onAutoComplete(String url, Object... objects);

    // The start button resumed playing
    void onClickResume(String url, Object... objects);
}
