/*
 * Shows a splash whose background image is scaled to the screen width and center-cropped to the
 * root layout's height, then routes onward after two seconds and finishes. On Android 10 (API 29)
 * and later only location must be granted; on older versions location and external storage both
 * must be, otherwise PermissionsActivity opens. With the needed permissions, jumpActivity picks
 * the guide, privacy or main screen from saved flags.
 */
package cn.renlario.aonicardv.module.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.module.ui.my.PrivacyActivity;
import cn.renlario.aonicardv.util.ActivityUtils;
import cn.renlario.aonicardv.util.SpUtils;
import cn.renlario.aonicardv.util.permission.PermissionUtil;

public class StartActivity extends BaseActivity {

    private LinearLayout mLlRootStart;
    /**
     * Created on the main thread, so the delayed routing task runs there.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start);
        super.onCreate(savedInstanceState);
        mLlRootStart = findViewById(R.id.ll_root_start);
        scaleImage(this, mLlRootStart, R.mipmap.start);
        // The delayed task always finishes this activity after launching the next one, so the
        // splash never stays in the back stack. A splash closed or recreated before then drops
        // its task in onDestroy.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (PermissionUtil.checkLocation(StartActivity.this)) {
                        jumpActivity();
                    } else {
                        ActivityUtils.jumpActivity(StartActivity.this, PermissionsActivity.class);
                    }
                } else {
                    if (PermissionUtil.checkLocation(StartActivity.this) && PermissionUtil.checkExternalStorage(StartActivity.this)) {
                        jumpActivity();
                    } else {
                        ActivityUtils.jumpActivity(StartActivity.this, PermissionsActivity.class);
                    }
                }
                finish();
            }
        }, 2000);
    }

    /**
     * 缩放图片背景拉伸窟窿
     *
     * @param view 需要设置的背景视图
     */
    public void scaleImage(Activity activity, View view, int drawableId) {
        // 获取屏幕的宽高
        Point outSize = new Point();
        activity.getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);
        // 解析位图
        Bitmap resource = BitmapFactory.decodeResource(activity.getResources(), drawableId);
        // A resource that does not decode leaves the view's background untouched.
        if (resource == null) {
            return;
        }
        // 以屏幕宽度为基准，进行等比例拉伸高度
        int scaleHeight = Math.round(resource.getHeight() * outSize.x * 1.0f / resource.getWidth());
        // Example: a 1080x1920 image on a 720-pixel-wide screen gives scaleHeight =
        // round(1920*720/1080) = 1280, a 720x1280 bitmap.
        final Bitmap outBitmap = Bitmap.createScaledBitmap(resource, outSize.x, scaleHeight, false);
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener stays registered and runs before every draw; once an earlier pass
                // has recycled the scaled bitmap, this returns at once and keeps the background
                // already set.
                if (outBitmap.isRecycled()) {
                    return true;
                }
                // 将位图高度裁剪到与容器视图一样
                int viewHeight = view.getMeasuredHeight();
                // Trims equal amounts from top and bottom. Example: bitmap height 1280 and view
                // height 1200 give cropHeight 40 and a 1200-pixel result; a 1300-pixel view gives
                // a negative value clamped to 0, so the whole bitmap is used.
                int cropHeight = (outBitmap.getHeight() - viewHeight) / 2;
                if (cropHeight <= 0) {
                    cropHeight = 0;
                }
                Bitmap cropBitmap = Bitmap.createBitmap(outBitmap, 0, cropHeight, outBitmap.getWidth(), outBitmap.getHeight() - 2 * cropHeight);
                // When createBitmap hands back the same object, it is kept, since it becomes the
                // background.
                if (!cropBitmap.equals(outBitmap)) {
                    // 释放原始位图,再次回收一些内存
                    outBitmap.recycle();
                    // 请求虚拟机回收内存
                    System.gc();
                }
                view.setBackground(new BitmapDrawable(getResources(), cropBitmap));
                // 返回true才会继续后面的绘制工作,否则就直接结束这次绘制
                return true;
            }
        });
    }

    /**
     * The guide flag defaults to true; otherwise both privacy flags must be true for MainActivity,
     * else PrivacyActivity.
     */
    private void jumpActivity() {
        if (SpUtils.getBoolean("is_load_guide_page", true)) {
            ActivityUtils.jumpActivity(StartActivity.this, GuideActivity.class);
        } else {
            boolean isPrivacy = SpUtils.getBoolean("is_agree_privacy", false);
            boolean isMobPrivacy = SpUtils.getBoolean("is_agree_mob_privacy", false);
            if (isPrivacy && isMobPrivacy){
                ActivityUtils.jumpActivity(StartActivity.this, MainActivity.class);
            }else{
                ActivityUtils.jumpActivity(StartActivity.this, PrivacyActivity.class);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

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
