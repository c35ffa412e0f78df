/*
 * Shows a non-cancelable dialog menu whose entries each open an activity (photo choice, video
 * selection, track selection or the blue screen) and then close the dialog. Every constructor
 * calls init, which sets the layout, binds the views, hides the remote car and blue rows, attaches
 * the click handlers and starts an animation on each row and on the cancel icon. updateDialogBg
 * can later resize the dialog window and set the background image.
 */
package cn.renlario.aonicardv.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.plus.BlueActivity;
import cn.renlario.aonicardv.module.ui.plus.ChoosePhotoActivity;
import cn.renlario.aonicardv.module.ui.plus.SelectTrackActivity;
import cn.renlario.aonicardv.module.ui.plus.SelectVideoActivity;

public class ShareDialog extends Dialog {
    /**
     * Bound in init and used only by updateDialogBg to show the caller's bitmap.
     */
    private ImageView bgIv;


    /**
     * Each constructor runs init after super, so every route builds the same content and handlers.
     */
    public ShareDialog(Context context) {
        super(context);
        init();
    }



    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public ShareDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_share);
        // Back presses and outside touches do not close the dialog; only the cancel icon or an
        // entry does.
        setCancelable(false);
        bgIv = (ImageView) findViewById(R.id.iv_bg);
        TextView photoTv = (TextView) findViewById(R.id.tv_share_photo);
        TextView videoTv = (TextView) findViewById(R.id.tv_share_video);
        TextView trackTv = (TextView) findViewById(R.id.tv_histroy_track);
        TextView remoteCarTv = (TextView)findViewById(R.id.tv_remote_car);
        TextView blueTv = (TextView)findViewById(R.id.tv_blue);
        ImageView cancelIv = (ImageView) findViewById(R.id.iv_cancel);
        LinearLayout photoLl = (LinearLayout) findViewById(R.id.ll_share_photo);
        LinearLayout remoteCarLl = (LinearLayout) findViewById(R.id.ll_remote_car);
        LinearLayout blueLl = (LinearLayout) findViewById(R.id.ll_blue);
        LinearLayout videoLl = (LinearLayout) findViewById(R.id.ll_share_video);
        LinearLayout trackLl = (LinearLayout) findViewById(R.id.ll_histroy_track);
        // INVISIBLE rather than GONE keeps their space in the layout, so the visible entries stay
        // where the layout puts them.
        blueLl.setVisibility(View.INVISIBLE);
        remoteCarLl.setVisibility(View.INVISIBLE);
        photoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity starts from the dialog's context first; dismiss follows so the menu
                // is gone when the user returns.
                Intent intent = new Intent(getContext(), ChoosePhotoActivity.class);
                getContext().startActivity(intent);
                dismiss();

            }
        });

        videoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SelectVideoActivity.class);
                getContext().startActivity(intent);
                dismiss();
            }
        });

        trackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SelectTrackActivity.class);
                getContext().startActivity(intent);
                dismiss();
            }
        });

        remoteCarTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // This entry only closes the dialog.
               dismiss();
            }
        });

        blueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BlueActivity.class);
                getContext().startActivity(intent);
                dismiss();
            }
        });

        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each entry row and the cancel icon starts its own animation resource as soon as the
        // dialog is built.
        photoLl.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.tv_share_photo));
        videoLl.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.tv_share_video));
        trackLl.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.tv_histroy_track));
        trackLl.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.tv_histroy_track));
        cancelIv.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.iv_share_cancel));
    }

    /**
     * Width and height are written into the window's layout parameters, which take effect only
     * once they are passed back through setAttributes; the bitmap then fills the background view.
     */
    public void updateDialogBg(Bitmap b, int width, int height) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = height;
        getWindow().setAttributes(params);
        bgIv.setImageBitmap(b);

    }

}
