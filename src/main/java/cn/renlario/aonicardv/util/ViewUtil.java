/*
 * Switches a screen between a placeholder layout and its real view by an integer state code: 0
 * loading, 1 empty, 2 load error, 3 content, 4 network error. Every overload forwards to the
 * six-argument method, filling in 0 for the image id, null for the hint and null for the listener
 * where these are not given. The placeholder is passed as contentView and holds the image,
 * progress bar, hint text and hint container, while loadingView is the view shown only in state 3.
 */
package cn.renlario.aonicardv.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renlario.aonicardv.R;

public class ViewUtil {

    public static void showContentLayout(int type, View contentView, View loadingView) {
        showContentLayout(type, contentView, loadingView, 0, null, null);
    }

    public static void showContentLayout(int type, View contentView, View loadingView, View.OnClickListener onClickListener) {
        showContentLayout(type, contentView, loadingView, 0, null, onClickListener);
    }

    public static void showContentLayout(int type, View contentView, View loadingView, String hintMsg) {
        showContentLayout(type, contentView, loadingView, 0, hintMsg, null);
    }

    public static void showContentLayout1(int type, View contentView, View loadingView, String hintMsg) {
        showContentLayout(type, contentView, loadingView, 1, hintMsg, null);
    }

    public static void showContentLayout(int type, View contentView, View loadingView, String hintMsg, View.OnClickListener onClickListener) {
        showContentLayout(type, contentView, loadingView, 0, hintMsg, onClickListener);
    }

    public static void showContentLayout(int type, View contentView, View loadingView, int resId, String hintMsg) {
        showContentLayout(type, contentView, loadingView, resId, hintMsg, null);
    }

    public static void showContentLayout(int type, View contentView, View loadingView, int resId, String hintMsg, View.OnClickListener onClickListener) {
        // These views are looked up on every call, and states 0, 1, 2 and 4 use all three, so
        // contentView must contain these ids for those states.
        ImageView imageView = (ImageView) contentView.findViewById(R.id.layout_no_data_view_img);
        ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.layout_no_data_view_layout_hint_pb_loading);
        TextView tvHint = (TextView) contentView.findViewById(R.id.layout_no_data_view_layout_hint_msg);
        switch (type) {
            case 0: // loading
                // The loading state hides the image without changing its drawable and shows the
                // spinner; a null hintMsg falls back to the loading string.
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tvHint.setTextSize(14);

                tvHint.setTextColor(UIUtil.getColor(R.color.c99));
                tvHint.setText(hintMsg == null ? contentView.getContext().getString(R.string.loading_hint_ing) : hintMsg);
                break;

            case 3: // content
                // Only the two visibilities change; the hint, the image and any click listener on
                // the placeholder stay as they were.
                contentView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;

            case 1: // empty
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                // Any resId above 0 is used as the drawable; 0 or a negative value falls back to
                // video_empty.
                imageView.setImageDrawable(resId > 0 ? UIUtil.getDrawable(resId) : UIUtil.getDrawable(R.mipmap.video_empty));
                progressBar.setVisibility(View.GONE);
                tvHint.setTextSize(14);

                tvHint.setTextColor(UIUtil.getColor(R.color.c99));
                tvHint.setText(hintMsg == null ? contentView.getContext().getString(R.string.loading_hint_empty) : hintMsg);

                // The listener goes on the hint container rather than the text. A null listener
                // leaves any listener set by an earlier call in place, since nothing here clears
                // it.
                if (onClickListener != null){
                    contentView.findViewById(R.id.layout_no_data_view_layout_hint).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickListener.onClick(v);
                        }
                    });
                }
                break;

            case 4: // network error
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                // Identical to the empty state except for the default hint string.
                imageView.setImageDrawable(resId > 0 ? UIUtil.getDrawable(resId) : UIUtil.getDrawable(R.mipmap.video_empty));
                progressBar.setVisibility(View.GONE);
                tvHint.setTextSize(14);
                tvHint.setTextColor(UIUtil.getColor(R.color.c99));
                tvHint.setText(hintMsg == null ? contentView.getContext().getString(R.string.loading_hint_network_err) : hintMsg);
                if (onClickListener != null){
                    contentView.findViewById(R.id.layout_no_data_view_layout_hint).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickListener.onClick(v);
                        }
                    });
                }
                break;

            case 2: // load error
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(resId > 0 ? UIUtil.getDrawable(resId) : UIUtil.getDrawable(R.mipmap.video_empty));
                progressBar.setVisibility(View.GONE);
                tvHint.setTextSize(14);
                tvHint.setTextColor(UIUtil.getColor(R.color.c99));
                tvHint.setText(hintMsg == null ? contentView.getContext().getString(R.string.loading_hint_error) : hintMsg);
                if (onClickListener != null){
                    //点击按钮重新加载,需要重置一次loading样式
                    contentView.findViewById(R.id.layout_no_data_view_layout_hint).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Switches to the loading state first, keeping resId but using the
                            // default loading text, so the placeholder shows the spinner before
                            // the caller's listener starts its reload.
                            showContentLayout(0, contentView, loadingView, resId, null, null);
                            onClickListener.onClick(v);
                        }
                    });
                }
                break;

            default:
                // Any code outside 0 to 4 throws.
                throw new IllegalArgumentException("viewState wrong!");
        }
    }
}
