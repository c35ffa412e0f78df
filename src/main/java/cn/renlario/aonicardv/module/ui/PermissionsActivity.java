/*
 * Shows a permission screen with a storage row, made visible only below Android Q, and a location
 * row. Each row's icon reads unselect while the permission is not granted, select once it is
 * granted and error after a denial. Tapping a row asks for just that permission through
 * XXPermissions, and a permanent denial opens a dialog that can send the user to the system
 * settings page. The OK button chains the storage request, skipped from Q on, into the location
 * request; after that the app moves on to the guide, main or privacy screen and this screen
 * finishes. onActivityResult redraws both icons when the user comes back from the settings page.
 */
package cn.renlario.aonicardv.module.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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

public class PermissionsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row containers and their icon views; the icon background carries the permission state.
     */
    LinearLayout mLlExternalStorage;
    TextView mTvExternalStorage;
    LinearLayout mLlLocation;
    TextView mTvLocation;
    /**
     * Built lazily on the first permanent denial and then reused on later ones.
     */
    private CustomDialog mLocationDialog;
    private CustomDialog mStorageDialog;
    /**
     * Coarse and fine location are asked for together, so all in onGranted is true only when both
     * are granted.
     */
    private final String[] mLocationPremission = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.bg_window));
        setContentView(R.layout.activity_permission);

        mLlExternalStorage = findViewById(R.id.ll_external_storage);
        mLlExternalStorage.setOnClickListener(this);
        mTvExternalStorage = findViewById(R.id.tv_external_storage);
        // The storage row is only shown and checked below Q, matching onRequestPremission, which
        // skips the storage request from Q on; otherwise the row keeps the layout's visibility.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            mLlExternalStorage.setVisibility(View.VISIBLE);
            // The first render marks a missing grant as unselect; error is only set after a denial
            // callback or on return from the settings page.
            mTvExternalStorage.setBackground(PermissionUtil.checkExternalStorage(this) ? UIUtil.getDrawable(R.mipmap.permission_select) : UIUtil.getDrawable(R.mipmap.permission_unselect));
        }
        mLlLocation = findViewById(R.id.ll_location);
        mLlLocation.setOnClickListener(this);
        mTvLocation = findViewById(R.id.tv_location);


        findViewById(R.id.tv_permission_cancel).setOnClickListener(this);
        findViewById(R.id.tv_permission_ok).setOnClickListener(this);

        mTvLocation.setBackground(PermissionUtil.checkLocation(this) ? UIUtil.getDrawable(R.mipmap.permission_select) : UIUtil.getDrawable(R.mipmap.permission_unselect));

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initVariable() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // Cancel finishes without requesting anything or routing onward. OK runs the chained
        // request, while each row requests one permission and stays on this screen.
        switch (view.getId()) {
            case R.id.tv_permission_ok:
                onRequestPremission();
                break;
            case R.id.tv_permission_cancel:
                finish();
                break;
            case R.id.ll_external_storage:
                onRequestExternalStorage();
                break;
            case R.id.ll_location:
                onRequestLocation();
                break;
        }
    }

    private void onRequestExternalStorage() {
        XXPermissions.with(this)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // With all false, the icon is left as it was.
                        if (all) {
                            mTvExternalStorage.setBackground(UIUtil.getDrawable(R.mipmap.permission_select));
                        }

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Any denial marks the row as error. When never is true the system no
                        // longer shows its prompt, so the dialog offering the settings page is
                        // shown instead.
                        mTvExternalStorage.setBackground(UIUtil.getDrawable(R.mipmap.permission_error));

                        if (never) {
                            showStorageDialog(permissions);
                        }

                    }
                });
    }

    /**
     * Requests both location permissions for this row only; unlike nextLocation, it never leaves
     * this screen.
     */
    public void onRequestLocation() {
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
     * 下一步权限申请
     */
    private void onRequestPremission() {
        // From Q on, the storage step is skipped and the chain starts at location.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            nextLocation();
        } else {
            XXPermissions.with(this)
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // nextLocation runs from onGranted only when all is true, but always
                            // from onDenied, so a storage denial still moves on to the location
                            // request.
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

    }

    /**
     * Second step of the OK chain. A full grant and a denial both end in the same routing and
     * finish(); onGranted with all false does neither, which leaves the user on this screen.
     */
    private void nextLocation() {
        XXPermissions.with(this)
                .permission(mLocationPremission)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            mTvLocation.setBackground(UIUtil.getDrawable(R.mipmap.permission_select));
                            // MyApplication.initAndPermissions runs only below Q and only if
                            // storage was actually granted; from Q on it is not called from here.
                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q && PermissionUtil.checkExternalStorage(PermissionsActivity.this)) {
                                MyApplication.initAndPermissions();
                            }
                            // is_load_guide_page defaults to true, so with no stored value the
                            // guide comes first. Otherwise main opens only when both privacy flags
                            // are true, each defaulting to false, and the privacy screen opens in
                            // every other case.
                            if (SpUtils.getBoolean("is_load_guide_page", true)) {
                                ActivityUtils.jumpActivity(PermissionsActivity.this, GuideActivity.class);
                            } else {
                                boolean isAgreePrivacy = SpUtils.getBoolean("is_agree_privacy", false);
                                boolean isAgreeMobPrivacy = SpUtils.getBoolean("is_agree_mob_privacy", false);
                                if (isAgreePrivacy && isAgreeMobPrivacy)
                                    ActivityUtils.jumpActivity(PermissionsActivity.this, MainActivity.class);
                                else
                                    ActivityUtils.jumpActivity(PermissionsActivity.this, PrivacyActivity.class);
                            }
                            // This screen is closed after routing so it is not left behind the
                            // next one.
                            finish();
                        }

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A denied location request still routes onward exactly like a grant; only
                        // the icon differs.
                        mTvLocation.setBackground(UIUtil.getDrawable(R.mipmap.permission_error));
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q && PermissionUtil.checkExternalStorage(PermissionsActivity.this)) {
                            MyApplication.initAndPermissions();
                        }
                        if (SpUtils.getBoolean("is_load_guide_page", true)) {
                            ActivityUtils.jumpActivity(PermissionsActivity.this, GuideActivity.class);
                        } else {
                            boolean isAgreePrivacy = SpUtils.getBoolean("is_agree_privacy", false);
                            boolean isAgreeMobPrivacy = SpUtils.getBoolean("is_agree_mob_privacy", false);
                            if (isAgreePrivacy && isAgreeMobPrivacy)
                                ActivityUtils.jumpActivity(PermissionsActivity.this, MainActivity.class);
                            else
                                ActivityUtils.jumpActivity(PermissionsActivity.this, PrivacyActivity.class);
                        }
                        finish();

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE is the code XXPermissions uses for the settings page opened from the
        // dialogs, so both icons are rechecked on return.
        if (requestCode == XXPermissions.REQUEST_CODE) {
            // Storage is only rechecked below Q, matching where its row is shown; unlike onCreate,
            // a missing grant is drawn as error here.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q)
                mTvExternalStorage.setBackground(PermissionUtil.checkExternalStorage(this) ? UIUtil.getDrawable(R.mipmap.permission_select) : UIUtil.getDrawable(R.mipmap.permission_error));
            mTvLocation.setBackground(PermissionUtil.checkLocation(this) ? UIUtil.getDrawable(R.mipmap.permission_select) : UIUtil.getDrawable(R.mipmap.permission_error));
        }
    }

    /**
     * 地理位置授权提示对话框
     */
    private void showLocaationDialog(List<String> permissions) {
        // The dialog and its listeners are built once, so the permissions list captured here is
        // the one from the first call, and later calls reuse it.
        if (mLocationDialog == null) {
            mLocationDialog = new CustomDialog.AlertBuilder(this)
                    .setPositiveBtn("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeBtn("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            XXPermissions.startPermissionActivity(PermissionsActivity.this, permissions);
                        }
                    })
                    .createLocationPermissionDialog();
        }

        // Back can close the dialog, but a touch outside it cannot.
        mLocationDialog.setCancelable(true);
        mLocationDialog.setCanceledOnTouchOutside(false);
        mLocationDialog.show();


    }

    /**
     * SD卡授权提示对话框
     */
    private void showStorageDialog(List<String> permissions) {
        // Uses the same caching as the location dialog: the first call's permissions list stays
        // captured in the settings listener.
        if (mStorageDialog == null) {
            mStorageDialog = new CustomDialog.AlertBuilder(this)
                    .setPositiveBtn("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeBtn("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Returning from the settings page goes through onActivityResult,
                            // which refreshes both icons.
                            XXPermissions.startPermissionActivity(PermissionsActivity.this, permissions);
                        }
                    })
                    .createStoragePermissionDialog();
        }

        mStorageDialog.setCancelable(true);
        mStorageDialog.setCanceledOnTouchOutside(false);
        mStorageDialog.show();


    }
}
