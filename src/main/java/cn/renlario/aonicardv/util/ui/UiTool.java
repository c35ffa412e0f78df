package cn.renlario.aonicardv.util.ui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Small view helpers.
 */
public class UiTool {

    /**
     * Makes the view as wide as the screen and 9/16 of that high.
     */
    public static void setViewSize16x9(Activity activity, View view) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = dm.widthPixels;
        lp.height = dm.widthPixels * 9 / 16;
        view.setLayoutParams(lp);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
