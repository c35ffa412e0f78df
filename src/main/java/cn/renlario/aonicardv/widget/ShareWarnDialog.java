/*
 * Shows a non-cancelable dialog that reports, through two status icons, whether location and a
 * permission were on when it was built, with title text chosen by type. The constructor stores the
 * two flags and the type before init inflates the layout, binds the views and fills every text and
 * icon in initData. Cancel only closes the dialog; Next closes it and opens the system location
 * settings with request code 0, so the result arrives in the owning activity's onActivityResult.
 */
package cn.renlario.aonicardv.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renlario.aonicardv.R;

public class ShareWarnDialog extends Dialog implements View.OnClickListener{

    /**
     * An Activity rather than a plain Context is needed for startActivityForResult.
     */
    private Activity mContext;
    private int mType;
    private TextView mTitleTv;
    private TextView mConnectTv;
    private ImageView mLocationIv;
    private TextView mLocationTv;
    private ImageView mPrimissionIv;
    private TextView mPrimissionTv;
    private boolean locationIsOpen;
    private boolean permissionIsOpen;
    private TextView mCancelTv;
    private TextView mNextTv;
    /**
     * The flags are read once during construction, so showing current state needs a new dialog.
     */
    public ShareWarnDialog(Activity context, int themeResId, boolean primissionOpen, boolean locationOpen, int type) {
        super(context, themeResId);
        mContext = context;
        permissionIsOpen = primissionOpen;
        locationIsOpen = locationOpen;
        mType = type;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_share_warn);
        // Back presses and outside touches do not close it; only the two buttons do.
        setCancelable(false);
        mTitleTv = (TextView) findViewById(R.id.tv_share_title);
        mConnectTv = (TextView) findViewById(R.id.tv_share_connect);
        mLocationIv = (ImageView) findViewById(R.id.iv_share_location);
        mLocationTv = (TextView) findViewById(R.id.tv_share_location);
        mPrimissionIv = (ImageView) findViewById(R.id.iv_share_primission);
        mPrimissionTv = (TextView) findViewById(R.id.tv_share_primission);
        mCancelTv = (TextView) findViewById(R.id.tv_share_cancel);
        mCancelTv.setOnClickListener(this);
        mNextTv = (TextView) findViewById(R.id.tv_share_next);
        mNextTv.setOnClickListener(this);
        initData();
    }

    private void initData() {

        if (mType == 1) {//自动分享引导
            mTitleTv.setText(mContext.getString(R.string.share_warn_dialog_auto_connect_title));
            mConnectTv.setText(mContext.getString(R.string.share_warn_dialog_auto_connect_connect));
        } else {
            mTitleTv.setText(mContext.getString(R.string.share_warn_dialog_title));
            mConnectTv.setText(mContext.getString(R.string.share_warn_dialog_connect));
        }
        // Each row gets selected_circle when its flag is true and the error circle otherwise,
        // independently of the other row.
        mLocationIv.setBackgroundResource(locationIsOpen ? R.mipmap.selected_circle : R.mipmap.selected_circle_error);
        mLocationTv.setText(mContext.getString(R.string.share_warn_dialog_location));
        mPrimissionIv.setBackgroundResource(permissionIsOpen ? R.mipmap.selected_circle : R.mipmap.selected_circle_error);
        mPrimissionTv.setText(mContext.getString(R.string.share_warn_dialog_primission));
        mCancelTv.setText(mContext.getString(R.string.share_warn_dialog_cancel));
        mNextTv.setText(mContext.getString(R.string.share_warn_dialog_next));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_cancel:
                dismiss();
            break;
            case R.id.tv_share_next:
                // The dialog closes before the settings screen opens, so it is not showing when
                // the user returns.
                dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); //直接打开定位服务界面
                // Request code 0 is what the activity's onActivityResult receives for this
                // settings screen.
                mContext.startActivityForResult(intent, 0);
                break;
        }
    }
}
