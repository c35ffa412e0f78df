/*
 * Shows a message in a dialog that neither back presses nor outside touches can close. The two
 * public constructors inflate the layout through init and look up both text views, after which
 * setHint fills in the message and can chain further calls. onCreate makes the window full width
 * with content height, and a focus change requests layout again if the window has a zero size.
 */
package cn.renlario.aonicardv.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.renlario.aonicardv.R;

/**
 * @title 提示框
 */


public class WarningDialog extends Dialog {
    private TextView warningWordTv;
    /**
     * Public and given no click listener here, so the caller must set one that dismisses the
     * dialog, since init turns both cancel routes off.
     */
    public TextView okTv;


    public WarningDialog(Context context) {
        super(context);
        init();
    }

    public WarningDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected WarningDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so it overrides whatever width the dialog theme would give
        // the window.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void init() {
        setContentView(R.layout.dialog_warning);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        warningWordTv = findViewById(R.id.tv_warning_word);
        okTv = findViewById(R.id.tv_ok);
    }

    public WarningDialog setHint(String hint) {
        warningWordTv.setText(hint);
        return this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Window window = getWindow();
        // 窗口尺寸为0时重新布局
        if (hasFocus && window != null) {
            View decorView = window.getDecorView();
            if (decorView.getHeight() == 0 || decorView.getWidth() == 0) {
                decorView.requestLayout();
            }
        }
    }
}
