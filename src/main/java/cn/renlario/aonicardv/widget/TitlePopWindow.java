/*
 * Popup title bar with a title, a right text and a back text, inflated from a layout and shown
 * with a custom animation style. Taps on the back and right texts go to one OnClickListener that
 * is read at tap time, so it can be set after construction, and taps are ignored while it is null.
 */
package cn.renlario.aonicardv.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.renlario.aonicardv.R;

/**
 * Describe: 标题弹窗
 */

public class TitlePopWindow extends PopupWindow {
    private Activity activity;

    /**
     * Set once in init from the inflated layout and public so callers can style them directly.
     */
    public TextView titleTv, rightTv, backTv;

    public TitlePopWindow(int width, int height, Activity activity, ViewGroup root) {
        super(width, height);
        this.activity = activity;
        init(root);

    }

    private void init(ViewGroup root) {
        // With attachToRoot false, root only supplies layout parameters for the inflated view and
        // does not receive it as a child.
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_image_show_bar, root, false);
        this.setContentView(view);
        this.setAnimationStyle(R.style.TitlePopWindowStyle);

        titleTv = view.findViewById(R.id.tv_title);
        rightTv = view.findViewById(R.id.tv_right);
        backTv = view.findViewById(R.id.tv_back);

        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.leftOnClick();
                }
            }
        });
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.rightOnClick();
                }
            }
        });

    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the activity's
     * resources.
     */
    public void setTextColor(int colorResId) {
        titleTv.setTextColor(activity.getResources().getColor(colorResId));
    }

    public void setRightText(String title) {
        rightTv.setText(title);
    }


    public interface OnClickListener {
        void leftOnClick();

        void rightOnClick();
    }

    /**
     * Public, so assigning it directly has the same effect as setOnClickListener.
     */
    public OnClickListener onClickListener;


    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
