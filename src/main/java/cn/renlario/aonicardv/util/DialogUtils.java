package cn.renlario.aonicardv.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import cn.renlario.aonicardv.R;

/**
 * Builds the app's waiting and confirm dialogs.
 */
public class DialogUtils {

    /**
     * Round "please wait" spinner without a title; back closes it unless the caller turns that off.
     */
    public Dialog getCustomProgressDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.CustomProgressDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_progress, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Spinner with a message; the caller sets the message and the style.
     */
    public ProgressDialog getProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public AlertDialog.Builder getAlertDialog(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * Confirm dialog whose message is a string resource; the caller adds the buttons.
     */
    public AlertDialog.Builder getCustomMessageAlertDialog(Context context, int messageResId) {
        return new AlertDialog.Builder(context).setMessage(messageResId).setCancelable(true);
    }
}
