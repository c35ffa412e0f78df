/*
 * Uploads one local video file and its thumbnail, then opens a share panel for the returned URLs,
 * sending traffic over mobile data while Wi-Fi stays connected. onCreate reads the "file_path" and
 * "thumb_path" extras and routes the process to mobile data. The right title button calls share(),
 * which either reuses cached URLs or starts beginToUploadFile. Upload callbacks drive the progress
 * dialog, and failed uploads are retried through the handler, which shares the uploadNumber
 * counter with the fail branch. onResume reconnects the stored Wi-Fi after a share, and onDestroy
 * deletes the file at filePath.
 */
package cn.renlario.aonicardv.module.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.event.RequestMobileNetworkEvent;
import cn.renlario.aonicardv.manager.ShareHelper;
import cn.renlario.aonicardv.manager.WiFiHelper;
import cn.renlario.aonicardv.util.LanguageUtil;
import cn.renlario.aonicardv.util.NetUtils;
import cn.renlario.aonicardv.util.SpUtils;
import cn.renlario.aonicardv.util.ui.DialogProgressBar;
import cn.renlario.aonicardv.util.ui.UiTool;
import cn.renlario.httpcontrolutil.HttpFileUpload;
import cn.renlario.httpcontrolutil.SocketUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class VideoShareActivity extends AutoLayoutActivity implements View.OnClickListener, PlatformActionListener {
    private String TAG =getClass().getSimpleName();
    private TextView titleTv,rightTv,backTv;
    private String filePath;
    private String shareVideoTitle;
    private String shareVideoUrl;
    private String thumbPath;
    private String mShareImageUrl;
    private String mShareVideoUrl;
    private ConnectivityManager connectivityManager;
    private DialogProgressBar dialogProgressBar=null;
    private EditText mTxtVideoUploadTitle = null;
    private ImageView mImgVideoUploadThumb = null;
    /**
     * Counts upload attempts across retries. The fail branch and the handler both increment it,
     * and it is reset to 0 on success or when retries stop.
     */
    private int uploadNumber=0;
    private static final int MSG_UPLOAD_FILE=0x209;
    //重新上传文件
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPLOAD_FILE) {
                uploadNumber++;
                beginToUploadFile(filePath, mTxtVideoUploadTitle.getText().toString(), thumbPath);
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the language preference from SpUtils, falling back to "en", and wraps it into the
        // base context before the activity inflates any resources.
        String lang= SpUtils.getString("app_lanuage","en");
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase,lang));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.com_background3));
        }
        mTxtVideoUploadTitle=findViewById(R.id.txtVideoUploadTitle);
       mImgVideoUploadThumb=findViewById(R.id.imgVideoUploadThumb);
       titleTv=findViewById(R.id.tv_title);
       rightTv=findViewById(R.id.tv_right_text);
       backTv=findViewById(R.id.tv_back);
       titleTv.setText(R.string.title_activity_video_upload);
       rightTv.setText(R.string.share);
       rightTv.setOnClickListener(this);
       backTv.setOnClickListener(this);
        UiTool.setViewSize16x9(this,mImgVideoUploadThumb);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Called here and again before each upload, so the network route is already set when the
        // screen opens.
        setNetworkToMobileNetwork();
        thumbPath = getIntent().getStringExtra("thumb_path");
        filePath = getIntent().getStringExtra("file_path");
        Glide.with(this).load("file:///" + thumbPath).into(mImgVideoUploadThumb);
        dialogProgressBar = new DialogProgressBar(this, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses any progress dialog left over from an upload or share that ran while the
        // activity was paused.
        dialogProgressBar.dismiss();
        // On Android 10 and later isShare stays true here and no Wi-Fi reconnect happens. Below
        // that, the flag is cleared first so the reconnect runs once per share.
        if(MyApplication.isShare){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            {
                MyApplication.isShare=false;
                WiFiHelper.getInstance(this).connectWiFi(MyApplication.wifiSSID,MyApplication.wifiPassword);
            }
        }
    }

    /**
     * 上传文件
     * @param filePath
     * @param share_title
     * @param thumbpath 缩略图位置
     */
    private void beginToUploadFile(String filePath, final String share_title, final String thumbpath) {
        Calendar calendar = Calendar.getInstance();
        // The calendar fields are added together, not concatenated, and the decimal sum becomes
        // the second argument to HttpFileUpload.
        int date = calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH)+1+calendar.get(Calendar.DAY_OF_MONTH)
                +calendar.get(Calendar.HOUR)+calendar.get(Calendar.MINUTE)+calendar.get(Calendar.SECOND);
        String date_str = "" + date;
        HttpFileUpload httpFileUpload = new HttpFileUpload(this,"http://share.upload-host.example/upload",
                date_str, filePath, new HttpFileUpload.HttpFileUploadListener() {
            @Override
            public void OnUploadProgress(int percent) {
                //1.进度跟新

                Log.e(TAG, "OnUploadProgress: "+percent);
                //显示加载进度
                dialogProgressBar.setText(getString(R.string.tip_upload_file_start)+" " + percent + "%");
            }

            @Override
            public void OnEvent(int event_code, HttpFileUpload.HttpFileUploadResult result) {
                //2.各类操作事件，均在event_code字段指出。

                switch (event_code) {

                    case HttpFileUpload.HttpFileUploadEvent.HTTP_FILE_UPLOAD_START:
                        //开始上传
                        Log.e(TAG, "run: 开始上传");

                        // START can arrive again on a retry while the dialog is still showing;
                        // this check avoids calling show() twice and resetting the text.
                        if (!dialogProgressBar.isShowing()){
                            dialogProgressBar.setText(getString(R.string.tip_upload_file_start));
                            dialogProgressBar.show();
                        }

                        break;
                    case HttpFileUpload.HttpFileUploadEvent.HTTP_FILE_UPLOAD_SUCCESS:
                        // Success clears the retry counter and any queued retry message, so a
                        // pending retry cannot start a second upload.
                        uploadNumber=0;
                        handler.removeMessages(MSG_UPLOAD_FILE);
                        //上传完成
                        Log.e(TAG, "run: 上传成功 ");
                        dialogProgressBar.dismiss();
                        if(result.rval>=0){
                            if(thumbpath!=null)
                            {
                                // A non-null local thumbnail path replaces the server's thumbnail
                                // URL before the emptiness check below.
                                result.thumb_url=thumbpath;
                            }
                            if(!TextUtils.isEmpty(result.thumb_url) && !TextUtils.isEmpty(result.video_url))
                            {
                                // Caching both URLs lets a later share() skip the upload and open
                                // the panel directly.
                                mShareVideoUrl = result.video_url;
                                mShareImageUrl = result.thumb_url;

                                ShareHelper.getInstance(VideoShareActivity.this).ShowVideoShare(share_title,
                                        mShareImageUrl, mShareVideoUrl, filePath, findViewById(R.id.layout_main_root),1);
                            }
                        }
                        break;
                    case HttpFileUpload.HttpFileUploadEvent.HTTP_FILE_UPLOAD_FAIL:
                        //上传失败。
                        uploadNumber++;
                        // Trace starting from uploadNumber 0: the first failure makes it 1 and
                        // retries, and the handler makes it 2. The second failure makes it 3, and
                        // the handler makes it 4. The third failure makes it 5, which is not below
                        // 4, so at most three uploads run before the toast.
                        if(uploadNumber<4){
                            Log.e(TAG, "run: 上传失败重新上传:"+uploadNumber);
                            handler.sendEmptyMessage(MSG_UPLOAD_FILE);
                        }else {
                            // Reset so that a later tap on share starts a fresh round of attempts.
                            uploadNumber=0;
                            handler.removeMessages(MSG_UPLOAD_FILE);
                            Log.e(TAG, "run: 上传失败弹出提示:"+uploadNumber);
                            Toast.makeText(getApplicationContext(), getString(R.string.tip_upload_file_fail),Toast.LENGTH_LONG).show();
                            dialogProgressBar.dismiss();
                        }
                        break;
                }
            }
        });
        httpFileUpload.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_right_text:
                share();
                break;
            case R.id.tv_back:
                finish();
                break;

            default:
                break;
        }
    }
    /**
     * With both URLs cached, sharing reuses them. Otherwise it checks connectivity, switches to
     * mobile data and uploads the video; a successful upload opens the share panel.
     */
    private void share(){
        if(!TextUtils.isEmpty(mShareVideoUrl) && !TextUtils.isEmpty(mShareImageUrl))
        {
            ShareHelper.getInstance(this).ShowVideoShare(mTxtVideoUploadTitle.getText().toString(),
                    mShareImageUrl, mShareVideoUrl, filePath, findViewById(R.id.layout_main_root),1);
        }
        else
        {
            if(NetUtils.isNetworkUnavailable(this)){
                Toast.makeText(this, getString(R.string.my_network_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // When NetUtils.isConnectedDevices is true but mobile data is not connected, the user
            // is asked to turn mobile data on and nothing is uploaded.
            if(NetUtils.isConnectedDevices(this)){
                if(!NetUtils.isMobileConnected(this)){
                    Toast.makeText(this,getString(R.string.open_mobile_network_hint),Toast.LENGTH_SHORT).show();
                    return;
                }

            }
            //连接移动网络
            setNetworkToMobileNetwork();
            // The share button is disabled for 500 ms so a quick double tap cannot start two
            // uploads.
            rightTv.setEnabled(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rightTv.setEnabled(true);
                }
            },500);

            beginToUploadFile(filePath, mTxtVideoUploadTitle.getText().toString(), thumbPath);
        }

    }
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Share-platform callback for a finished share: hides the progress dialog and shows a
        // success toast. onError and onCancel only hide the dialog.
        dialogProgressBar.dismiss();
        Toast.makeText(this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Deletes the file passed in as "file_path" when the screen closes; the share panel was
        // given this same path.
        File file = new File(filePath);
        file.delete();
        super.onDestroy();
        // Clearing isShare here means AlbumFragment.onResume, which reconnects only while the flag
        // is true, skips the Wi-Fi reconnect for this share.
        MyApplication.isShare=false;
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        dialogProgressBar.dismiss();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        dialogProgressBar.dismiss();
    }

    /**
     * 切换到移动网络
     */
    private void setNetworkToMobileNetwork() {
        // Below Lollipop nothing happens. When NetUtils.isVersionM() is true and Wi-Fi is
        // connected, the process is bound to SocketUtils.mobileNetwork so sockets use mobile data;
        // if that network is still null, nothing is bound. In every other case a
        // RequestMobileNetworkEvent is posted on EventBus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (NetUtils.isVersionM() && NetUtils.isWifiConnected(this)) {
                //将进程绑定到移动网络
                if (SocketUtils.mobileNetwork != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From M on, the instance method bindProcessToNetwork is used; the static
                        // setProcessDefaultNetwork covers Lollipop up to M.
                        connectivityManager.bindProcessToNetwork(SocketUtils.mobileNetwork);
                    } else {
                        ConnectivityManager.setProcessDefaultNetwork(SocketUtils.mobileNetwork);
                    }
                }
            } else {
                EventBus.getDefault().post(new RequestMobileNetworkEvent());
            }
        }
    }
}
