/*
 * Shows the privacy terms before the app can be used and records the user's consent. The terms
 * text carries one tappable range that opens PrivacyDetailActivity. Declining opens a dialog built
 * once and reused. Agreeing, when a network is connected, reports the grant through MobSDK with a
 * progress dialog up. On success two consent flags are stored through SpUtils and the activity
 * hands over to MainActivity and finishes; on failure only a toast appears. All three tap paths
 * pass through isFastClick first.
 */
package cn.renlario.aonicardv.module.ui.my;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.MainActivity;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.DialogUtils;
import cn.renlario.aonicardv.util.NetUtils;
import cn.renlario.aonicardv.util.SpUtils;
import cn.renlario.aonicardv.widget.CustomDialog;

import com.mob.MobSDK;
import com.mob.OperationCallback;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {
    private static final int MIN_DELAY_TIME = 800;  // 两次点击间隔不能少于800ms
    /**
     * Static, so one timestamp is shared by every tap path and by every instance of this activity.
     */
    private static long lastClickTime;
    private DialogUtils dialogUtils;
    public Dialog progressDialog;
    private CustomDialog PrivaceDialog;
    /**
     * Built while the activity is constructed on the main thread, so the SDK callbacks post their
     * dialog and navigation work back to that thread.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        TextView mTitle = (TextView)findViewById(R.id.tv_privacy_title);
        TextPaint tp = mTitle.getPaint();
        tp.setFakeBoldText(true);
        findViewById(R.id.tv_privacy_no_agree).setOnClickListener(this);
        findViewById(R.id.tv_privacy_agree).setOnClickListener(this);

        dialogUtils = new DialogUtils();
        progressDialog = dialogUtils.getCustomProgressDialog(this);

        TextView contentTv = (TextView)findViewById(R.id.tv_privacy_content);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        //第一部分
        builder.append(getResources().getString(R.string.privacy_content));
        // The tappable range comes from two numeric string resources and can differ per language.
        // Both must parse as integers and lie within privacy_content, or parseInt or setSpan
        // throws. With start 10 and end 20, the span covers characters 10 to 19.
        int start = Integer.parseInt(getResources().getString(R.string.privacy_start));
        int end = Integer.parseInt(getResources().getString(R.string.privacy_end));
        //第二部分,含有clickableSpan的标记
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (!isFastClick()) {
                    Intent intent =new Intent(PrivacyActivity.this, PrivacyDetailActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super.updateDrawState is not called, so the span gives the text neither
                // underline nor link color; the color comes from the ForegroundColorSpan on the
                // same range.
                ds.setUnderlineText(false);
            }
        };
        //开始位置、结束位置、样式
        builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_content_special_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置部分文字点击事件
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        //去掉背景色
        contentTv.setHighlightColor(getResources().getColor(R.color.transparent));
        contentTv.setText(builder);
    }

    @Override
    public void initVariable() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 不同意并退出
            case R.id.tv_privacy_no_agree:
                if (!isFastClick()) {
                    // The dialog is built on the first decline and reused after that; its positive
                    // button dismisses it, and a touch outside does not close it.
                    if (null == PrivaceDialog) {
                        PrivaceDialog = new CustomDialog.AlertBuilder(PrivacyActivity.this)
                                .setCanceled(true)
                                .setPositiveBtn("", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setDialogInOutAnimResId(CustomDialog.AlertBuilder.NO_ANIM)
                                .setDialogWindowBgDimAcount(0.6f)
                                .setCanceledOnTouchOutside(false).createPrivaceDialog();
                    }
                    PrivaceDialog.show();
                }
                break;
            //同意并继续
            case R.id.tv_privacy_agree:
                if (!isFastClick()) {
                    // Without a network the grant is not sent and nothing is stored, so the user
                    // stays on this page.
                    if(NetUtils.isNetworkConnected(this)) {
                        progressDialog.show();
                        //sdk告知用户隐私协议条款已经同意
                        MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {
                            @Override
                            public void onComplete(Void data) {
                                // The flags are written in the callback itself, before the post,
                                // so they are set even if the posted runnable runs late.
                                SpUtils.putBoolean("is_agree_privacy", true);
                                SpUtils.putBoolean("is_agree_mob_privacy",true);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        //同意则进入主页面
                                        Intent intent =new Intent(PrivacyActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        // finish removes this page from the back stack, so going
                                        // back from MainActivity does not return here.
                                        finish();
                                    }
                                });

                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        Toast.makeText(PrivacyActivity.this, getString(R.string.net_err_enable_hint), Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        });
                    }else{
                        Toast.makeText(this, getString(R.string.net_err_enable_hint), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
    /**
     * 解决Button 快速点击
     */
    public static boolean isFastClick() {
        // Returns true when less than MIN_DELAY_TIME ms has passed since the previous call. The
        // timestamp is updated even for a rejected tap, so with taps at 0, 500 and 1000 ms both
        // later taps are rejected (gaps of 500 and 500, each under 800). The first call ever
        // compares against 0 and passes.
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < MIN_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = curClickTime;
        return flag;
    }
}
