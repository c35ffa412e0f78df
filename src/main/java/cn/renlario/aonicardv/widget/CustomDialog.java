/*
 * Builds the app's alert dialogs from one layout. AlertBuilder collects button texts, listeners
 * and window options through chained setters. Each of its three create methods then fills
 * dialog_custom with a fixed title and message, binds both buttons and applies dim and animation
 * to the window. Whether a button shows depends only on whether a listener was set, not on the
 * dialog kind. create reads the builder's fields without clearing them, so one builder can make
 * several dialogs with the same settings.
 */
package cn.renlario.aonicardv.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.renlario.aonicardv.R;

/**
 * The app's own alert: a title, a message and one or two buttons. AlertBuilder makes the three
 * kinds the app shows (location / storage permission denied for good, privacy not agreed).
 * An empty button text means the kind's default text.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // The window theme comes from the CustomDialog style resource.
        super(context, R.style.CustomDialog);
    }

    public static class AlertBuilder {
        /** setDialogInOutAnimResId value meaning "no window animation". */
        public static final int NO_ANIM = -2;
        private final Context context;
        private String positiveText;
        private String negativeText;
        /**
         * A null listener hides its button in create, even if a text was given.
         */
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * This and the next flag are passed straight to Dialog.setCancelable and
         * setCanceledOnTouchOutside; both default to true.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * -1 is neither NO_ANIM nor positive, so by default create leaves the theme's window
         * animation untouched.
         */
        private int animResId = -1;
        /**
         * Copied to the window's dimAmount; FLAG_DIM_BEHIND is added whenever the window exists,
         * so 0 means no visible dim rather than no flag.
         */
        private float dimAmount = 0.5f;

        public AlertBuilder(Context context) {
            this.context = context;
        }

        public AlertBuilder setPositiveBtn(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public AlertBuilder setNegativeBtn(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertBuilder setCanceled(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertBuilder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * A window animation style, or NO_ANIM; anything else keeps the theme's animation.
         */
        public AlertBuilder setDialogInOutAnimResId(int resId) {
            animResId = resId;
            return this;
        }

        public AlertBuilder setDialogWindowBgDimAcount(float amount) {
            dimAmount = amount;
            return this;
        }

        /** Location denied for good: "Cancel" (positive) and "Go to settings" (negative). */
        public CustomDialog createLocationPermissionDialog() {
            // Because the settings action sits on the negative button, callers wire it through
            // setNegativeBtn.
            return create(R.string.permission_location_dialog_title, R.string.permission_location_dialog_msg,
                    R.string.dialog_cancel, R.string.dialog_go_settings);
        }

        /** Storage denied for good: "Cancel" (positive) and "Go to settings" (negative). */
        public CustomDialog createStoragePermissionDialog() {
            return create(R.string.permission_storage_dialog_title, R.string.permission_storage_dialog_msg,
                    R.string.dialog_cancel, R.string.dialog_go_settings);
        }

        /** Privacy not agreed: the app can't be used without consent; one "I see" button. */
        public CustomDialog createPrivaceDialog() {
            // negativeId 0 means the kind has no second default text; the second button still
            // shows if a negative listener was set.
            return create(R.string.privacy_dialog_title, R.string.privacy_dialog_msg, R.string.dialog_i_see, 0);
        }

        private CustomDialog create(int titleId, int msgId, int positiveId, int negativeId) {
            // A new dialog on each call, built from the builder's fields as they are now.
            final CustomDialog dialog = new CustomDialog(context);
            // requestWindowFeature must come before setContentView, or Android throws; the layout
            // carries its own title view.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated without a parent, so the root's layout_ attributes are ignored and the
            // dialog window sizes the view.
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(titleId);
            ((TextView) view.findViewById(R.id.tv_dialog_message)).setText(msgId);
            bindButton(dialog, (TextView) view.findViewById(R.id.tv_dialog_positive), positiveText, positiveId,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (TextView) view.findViewById(R.id.tv_dialog_negative), negativeText, negativeId,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = dimAmount;
                // NO_ANIM writes 0, which means no animation style. -1 and any other non-positive
                // value skip both branches and keep the theme's animation.
                if (animResId == NO_ANIM) {
                    lp.windowAnimations = 0;
                } else if (animResId > 0) {
                    lp.windowAnimations = animResId;
                }
                // The changed dimAmount and windowAnimations take effect only once the attributes
                // are set back on the window.
                window.setAttributes(lp);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            return dialog;
        }

        /**
         * A button shows only with a listener; a tap calls it.
         */
        private void bindButton(final CustomDialog dialog, TextView button, String text, int defaultTextId,
                                final DialogInterface.OnClickListener listener, final int which) {
            // Checked before the text, so a text without a listener still leaves the button gone.
            if (listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            // A null or empty text falls back to the kind's default. For example,
            // setPositiveBtn("", l) on the privacy dialog shows dialog_i_see.
            if (TextUtils.isEmpty(text)) {
                button.setText(defaultTextId);
            } else {
                button.setText(text);
            }
            // A tap does not dismiss the dialog. The listener receives the dialog and
            // BUTTON_POSITIVE or BUTTON_NEGATIVE, and must dismiss it itself if needed.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
