/*
 * Shows a permission screen that explains location use and lets the user grant storage and
 * location, either one row at a time or in sequence through the OK button. Each row's icon
 * reflects state: selected when granted, unselected at start when not yet granted, and error after
 * a denial or after a return from settings without the grant. The OK path asks for storage first
 * and then location through nextLocation. After a full location grant or a location denial it
 * routes to the guide, privacy or main screen and finishes. A permanent denial from a single-row
 * request opens a dialog that can send the user to the app's permission settings.
 */
package cn.renlario.aonicardv.module.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.module.ui.my.PrivacyActivity;
import cn.renlario.aonicardv.util.ActivityUtils;
import cn.renlario.aonicardv.util.SpUtils;
import cn.renlario.aonicardv.util.UIUtil;
import cn.renlario.aonicardv.util.permission.PermissionUtil;
import cn.renlario.aonicardv.widget.CustomDialog;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class PridoPermissionsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Coarse and fine location are always requested as one group, both from the row tap and from
     * the OK sequence, so a grant counts as complete only when the callback reports all of them.
     */
    private final String[] mLocationPremission = new String[]{
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    /**
     * Storage and location rows and their status views; the rows take clicks, and the TextViews
     * only show a background drawable for the permission state.
     */
    LinearLayout mLlExternalStorage;
    TextView mTvExternalStorage;
    LinearLayout mLlLocation;
    TextView mTvLocation;
    /**
     * Text views for the location explanation and background-location help, filled once in
     * onCreate from string resources and not touched afterwards.
     */
    private TextView tv_location_content;
    private TextView tv_location_bg_title1;
    private TextView tv_location_bg_content1_text1;
    private TextView tv_location_bg_content1_text2;
    private TextView tv_location_bg_content1_text3;
    private TextView tv_location_bg_content1_text4;
    private TextView tv_location_bg_title2;
    private TextView tv_location_bg_content2_text1;
    private TextView tv_location_bg_content2_text2;
    private TextView tv_location_bg_content2_text3;
    private TextView tv_location_bg_content2_text4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        getWindow().setStatusBarColor(getResources().getColor(R.color.bg_window));
        setContentView(R.layout.activity_prido_permission);
        mLlExternalStorage = findViewById(R.id.ll_external_storage);
        mLlExternalStorage.setOnClickListener(this);
        mTvExternalStorage = findViewById(R.id.tv_external_storage);
        mLlLocation = findViewById(R.id.ll_location);
        mLlLocation.setOnClickListener(this);
        mTvLocation = findViewById(R.id.tv_location);
        tv_location_content = (TextView) findViewById(R.id.tv_location_content);
        tv_location_bg_title1 = (TextView) findViewById(R.id.tv_location_bg_title1);
        tv_location_bg_content1_text1 = (TextView) findViewById(R.id.tv_location_bg_content1_text1);
        tv_location_bg_content1_text2 = (TextView) findViewById(R.id.tv_location_bg_content1_text2);
        tv_location_bg_content1_text3 = (TextView) findViewById(R.id.tv_location_bg_content1_text3);
        tv_location_bg_content1_text4 = (TextView) findViewById(R.id.tv_location_bg_content1_text4);
        tv_location_bg_title2 = (TextView) findViewById(R.id.tv_location_bg_title2);
        tv_location_bg_content2_text1 = (TextView) findViewById(R.id.tv_location_bg_content2_text1);
        tv_location_bg_content2_text2 = (TextView) findViewById(R.id.tv_location_bg_content2_text2);
        tv_location_bg_content2_text3 = (TextView) findViewById(R.id.tv_location_bg_content2_text3);
        tv_location_bg_content2_text4 = (TextView) findViewById(R.id.tv_location_bg_content2_text4);
        // Each string resource is parsed as HTML, so markup in it renders as styled text instead
        // of showing literally.
        tv_location_content.setText(Html.fromHtml(getResources().getString(R.string.permission_location_prido_content)));
        tv_location_bg_title1.setText(Html.fromHtml(getResources().getString(R.string.permission_location_background_back_title)));
        tv_location_bg_content1_text1.setText(Html.fromHtml(getResources().getString(R.string.permission_location_background_back_content1_text1)));
        tv_location_bg_content1_text2.setText(Html.fromHtml(getResources().getString(R.string.permission_location_background_back_content1_text2)));
        tv_location_bg_content1_text3.setText(Html.fromHtml(getResources().getString(R.string.permission_location_background_back_content1_text3)));
        tv_location_bg_content1_text4.setText(Html.fromHtml(getResources().getString(R.string.permission_location_background_back_content1_text4)));
        tv_location_bg_title2.setText(Html.fromHtml(getResources().getString(R.string.permission_location_background_back_title1)));
        tv_location_bg_content2_text1.setText(Html.fromHtml(getResources().getString(R.string.permission_location_background_back_content2_text1)));
        tv_location_bg_content2_text2.setText(Html.fromHtml(getResources().getString(R.string.permission_location_background_back_content2_text2)));
        tv_location_bg_content2_text3.setText(Html.fromHtml(getResources().getString(R.string.permission_location_background_back_content2_text3)));
        tv_location_bg_content2_text4.setText(Html.fromHtml(getResources().getString(R.string.permission_location_background_back_content2_text4)));
        findViewById(R.id.tv_permission_cancel).setOnClickListener(this);
        findViewById(R.id.tv_permission_ok).setOnClickListener(this);
        // Initial icons come from the current grant state as PermissionUtil reports it; at this
        // point a missing grant shows the neutral unselected icon, not the error icon used after a
        // request.
        mTvExternalStorage.setBackground(PermissionUtil.checkExternalStorage(this) ? UIUtil.getDrawable(R.mipmap.permission_select) : UIUtil.getDrawable(R.mipmap.permission_unselect));
        mTvLocation.setBackground(PermissionUtil.checkLocation(this) ? UIUtil.getDrawable(R.mipmap.permission_select) : UIUtil.getDrawable(R.mipmap.permission_unselect));
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the screen without navigating anywhere; OK starts the
        // storage-then-location sequence; the row taps request only their own permission and stay
        // on this screen.
        switch (v.getId()) {
            case R.id.ll_external_storage:
                onRequestExternalStorage();
                break;
            case R.id.ll_location:
                onRequestLocation();
                break;
            case R.id.tv_permission_cancel:
                finish();
                break;
            case R.id.tv_permission_ok:
                onRequestPremission();
                break;
            default:
                break;
        }
    }

    /**
     * 请求本地存储
     */
    private void onRequestExternalStorage() {
        // Requests storage alone. The icon turns selected only when the callback reports all
        // requested permissions granted. A denial always shows the error icon, and only a
        // permanent denial (never is true) also opens the settings dialog, since the system prompt
        // would not appear again.
        XXPermissions.with(this)
                // 写入存储卡内容权限
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            mTvExternalStorage.setBackground(UIUtil.getDrawable(R.mipmap.permission_select));
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        mTvExternalStorage.setBackground(UIUtil.getDrawable(R.mipmap.permission_error));
                        if (never) {
                            showStorageDialog(permissions);
                        }
                    }
                });
    }

    public void onRequestLocation() {
        // Same pattern as the storage row, but for both location permissions; all of them must be
        // granted for the selected icon.
        XXPermissions.with(this)
                .permission(mLocationPremission)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            mTvLocation.setBackground(UIUtil.getDrawable(R.mipmap.permission_select));
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        mTvLocation.setBackground(UIUtil.getDrawable(R.mipmap.permission_error));
                        if (never) {
                            showLocaationDialog(permissions);
                        }
                    }
                });
    }

    /**
     * First step of the OK sequence. Storage is not required to move on: a denial still calls
     * nextLocation, with no settings dialog. Only a grant that reports all as false ends the
     * sequence here.
     */
    private void onRequestPremission() {
        XXPermissions.with(this)
                // 写入存储卡内容权限
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            mTvExternalStorage.setBackground(UIUtil.getDrawable(R.mipmap.permission_select));
                            nextLocation();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        mTvExternalStorage.setBackground(UIUtil.getDrawable(R.mipmap.permission_error));
                        nextLocation();
                    }
                });
    }

    /**
     * Second step of the OK sequence and the only place in this class that leaves for another
     * screen. The granted and denied callbacks run the same routing before finish(), so a location
     * denial does not block the user.
     */
    private void nextLocation() {
        XXPermissions.with(this)
                .permission(mLocationPremission)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            mTvLocation.setBackground(UIUtil.getDrawable(R.mipmap.permission_select));
                            // MyApplication.initAndPermissions runs only if storage is currently
                            // granted, checked afresh rather than taken from the first step's
                            // result.
                            if (PermissionUtil.checkExternalStorage(PridoPermissionsActivity.this)) {
                                MyApplication.initAndPermissions();
                            }
                            // The guide flag defaults to true, so with no saved value the guide
                            // opens. Once it is false, both privacy flags, each defaulting to
                            // false, must be true to reach MainActivity, otherwise
                            // PrivacyActivity. Example: guide false, is_agree_privacy true and
                            // is_agree_mob_privacy unset gives PrivacyActivity.
                            if (SpUtils.getBoolean("is_load_guide_page", true)) {
                                ActivityUtils.jumpActivity(PridoPermissionsActivity.this, GuideActivity.class);
                            } else {
                                boolean isPrivacy = SpUtils.getBoolean("is_agree_privacy", false);
                                boolean isMobPrivacy = SpUtils.getBoolean("is_agree_mob_privacy", false);
                                if (isPrivacy && isMobPrivacy) {
                                    ActivityUtils.jumpActivity(PridoPermissionsActivity.this, MainActivity.class);
                                } else {
                                    ActivityUtils.jumpActivity(PridoPermissionsActivity.this, PrivacyActivity.class);
                                }
                            }
                            // Finishing after the jump keeps this screen out of the back stack;
                            // when all is false this whole branch is skipped and the user stays
                            // here.
                            finish();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Mirrors the granted branch except for the error icon, so the user
                        // continues even without location.
                        mTvLocation.setBackground(UIUtil.getDrawable(R.mipmap.permission_error));
                        if (PermissionUtil.checkExternalStorage(PridoPermissionsActivity.this)) {
                            MyApplication.initAndPermissions();
                        }
                        if (SpUtils.getBoolean("is_load_guide_page", true)) {
                            ActivityUtils.jumpActivity(PridoPermissionsActivity.this, GuideActivity.class);
                        } else {
                            boolean isPrivacy = SpUtils.getBoolean("is_agree_privacy", false);
                            boolean isMobPrivacy = SpUtils.getBoolean("is_agree_mob_privacy", false);
                            if (isPrivacy && isMobPrivacy) {
                                ActivityUtils.jumpActivity(PridoPermissionsActivity.this, MainActivity.class);
                            } else {
                                ActivityUtils.jumpActivity(PridoPermissionsActivity.this, PrivacyActivity.class);
                            }
                        }
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从应用权限设置页返回
        if (requestCode == XXPermissions.REQUEST_CODE) {
            // Both icons are recomputed from the live grant state, and a missing grant now shows
            // the error icon rather than the unselected one.
            mTvExternalStorage.setBackground(PermissionUtil.checkExternalStorage(this) ? UIUtil.getDrawable(R.mipmap.permission_select) : UIUtil.getDrawable(R.mipmap.permission_error));
            mTvLocation.setBackground(PermissionUtil.checkLocation(this) ? UIUtil.getDrawable(R.mipmap.permission_select) : UIUtil.getDrawable(R.mipmap.permission_error));
        }
    }

    /**
     * Built on first use and then reused, so its button listeners keep the permissions list
     * captured at construction; later calls show the same dialog without rebuilding it.
     */
    private CustomDialog mLocationDialog;

    /**
     * 定位权限申请失败
     */
    private void showLocaationDialog(final List<String> permissions) {
        if (mLocationDialog == null) {
            // The positive button only dismisses; the negative button dismisses and opens the
            // app's permission settings for the captured permissions.
            mLocationDialog = new CustomDialog.AlertBuilder(this)
                    .setPositiveBtn("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeBtn("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 跳转到应用权限
                            XXPermissions.startPermissionActivity(PridoPermissionsActivity.this, permissions);
                        }
                    }).createLocationPermissionDialog();
        }
        // The back key may dismiss the dialog, but a tap outside it may not.
        mLocationDialog.setCancelable(true);
        mLocationDialog.setCanceledOnTouchOutside(false);
        mLocationDialog.show();
    }

    /**
     * Storage counterpart of mLocationDialog, with the same build-once behavior and the same
     * button roles.
     */
    private CustomDialog mStorageDialog;

    /**
     * 存储权限申请失败
     */
    private void showStorageDialog(final List<String> permissions) {
        if (mStorageDialog == null) {
            mStorageDialog = new CustomDialog.AlertBuilder(this)
                    .setPositiveBtn("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeBtn("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 跳转到应用权限
                            XXPermissions.startPermissionActivity(PridoPermissionsActivity.this, permissions);
                        }
                    }).createStoragePermissionDialog();
        }
        mStorageDialog.setCancelable(true);
        mStorageDialog.setCanceledOnTouchOutside(false);
        mStorageDialog.show();
    }

    /**
     * BaseActivity hooks left empty: all view lookup, listeners and text setup happen directly in
     * onCreate.
     */
    @Override
    public void setListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initVariable() {

    }


}
