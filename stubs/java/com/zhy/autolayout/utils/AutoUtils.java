/* Stand-in for AutoLayout's AutoUtils (com.zhy.autolayout, hongyangAndroid/AndroidAutoLayout), which no registry here serves: scales a view's px sizes from the design size in the manifest's meta-data (design_width, design_height) to the screen; with no design size set the scale is 1. */
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AutoUtils {

    /** Sizes, margins, paddings and text size. */
    public static void auto(View view) {
        autoSize(view);
        float[] s = scale(view.getContext());
        view.setPadding(w(view.getPaddingLeft(), s), h(view.getPaddingTop(), s),
                w(view.getPaddingRight(), s), h(view.getPaddingBottom(), s));
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
            mp.leftMargin = w(mp.leftMargin, s);
            mp.rightMargin = w(mp.rightMargin, s);
            mp.topMargin = h(mp.topMargin, s);
            mp.bottomMargin = h(mp.bottomMargin, s);
        }
        if (view instanceof TextView && s[1] != 1f) {
            TextView tv = (TextView) view;
            tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * s[1]);
        }
    }

    /** Width and height given in px (not match_parent/wrap_content). */
    public static void autoSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) return;
        float[] s = scale(view.getContext());
        if (lp.width > 0) lp.width = w(lp.width, s);
        if (lp.height > 0) lp.height = h(lp.height, s);
    }

    private static int w(int px, float[] s) {
        return Math.round(px * s[0]);
    }

    private static int h(int px, float[] s) {
        return Math.round(px * s[1]);
    }

    /** {screen width / design width, screen height / design height}; 1 where no design size. */
    private static float[] scale(Context context) {
        float[] s = {1f, 1f};
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (meta != null) {
                int dw = meta.getInt("design_width", 0);
                int dh = meta.getInt("design_height", 0);
                if (dw > 0) s[0] = dm.widthPixels / (float) dw;
                if (dh > 0) s[1] = dm.heightPixels / (float) dh;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // unknown package: no scaling
        }
        return s;
    }
}
