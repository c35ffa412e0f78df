/*
 * Sends a share request either to a ShareSDK platform or to Android's system share sheet.
 * shareShow first registers settings for the named platform through initMobSDK, then shares an
 * image for position 2 or a video or link for position 6; any other position registers settings
 * but shares nothing. Platform shares report back through one shared listener, which posts toasts
 * on the bound Activity's UI thread. System shares build an ACTION_SEND chooser intent and turn
 * file paths into content URIs from API 24 on. The singleton keeps the last Activity given to
 * getInstance, so callbacks and intents use that screen.
 */
package cn.renlario.aonicardv.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.util.LogUtil;
import cn.renlario.aonicardv.util.UIUtil;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;

import java.io.File;
import java.util.HashMap;

public class ShareTypeManager {

    /**
     * The Activity bound by the latest getInstance call; it starts the chooser intents, resolves
     * strings and runs the listener's runOnUiThread posts.
     */
    private Activity context;
    private static ShareTypeManager mManager;
    /**
     * Made once per instance and reused for every platform share, so all ShareSDK callbacks go
     * through the same toast and log logic.
     */
    private MyPlatformActionListener myPlatformActionListener;

    private ShareTypeManager(Activity context) {
        this.context = context;
        myPlatformActionListener = new MyPlatformActionListener();
    }

    /**
     * One shared instance; each call binds it to the Activity passed, so its dialogs, strings and
     * callbacks use the screen that shares now.
     */
    public static ShareTypeManager getInstance(Activity context) {
        if (mManager == null) mManager = new ShareTypeManager(context);
        mManager.context = context;
        return mManager;
    }

    /**
     * position picks the kind of share: 2 shares the image at shareImageUrl, 6 shares a video or a
     * link. platName chooses between ShareSDK platforms and the string "System"; pictureOrVideo
     * matters only on the System path of case 6.
     */
    public void shareShow(int position, String platName, String shareTitle, String shareImageUrl, String shareUrl, String videoFilePath, int pictureOrVideo) {
        // Runs before either share call so that ShareSDK.getPlatform sees this platform's
        // settings; QQ and System get no settings here.
        initMobSDK(platName);
        switch (position) {
            case 2:
                shareImage(platName, shareTitle, shareImageUrl);
                break;
            case 6:
                shareVideo(platName, shareTitle, shareImageUrl, shareUrl, videoFilePath, pictureOrVideo);
                break;
        }
    }

    /**
     * Each matched platform gets a map of string settings passed to ShareSDK.setPlatformDevInfo.
     * The map is rebuilt on every share, so these values are the ones in effect, and a name that
     * matches no branch leaves ShareSDK's settings as they were.
     */
    private void initMobSDK(String platName) {
        if (platName.equals(SinaWeibo.NAME)) {//新浪微博
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("Id", "4");
            hashMap.put("SortId", "4");
            hashMap.put("AppId", "YOUR_WEIBO_APP_ID");
            hashMap.put("AppSecret", "YOUR_WEIBO_APP_SECRET");
            hashMap.put("RedirectUrl", "http://www.sharesdk.cn");
            hashMap.put("ShareByAppClient", "true");
            hashMap.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, hashMap);
        } else if (platName.equals(WechatMoments.NAME)) {//微信朋友圈
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("Id", "5");
            hashMap.put("SortId", "1");
            hashMap.put("AppId", "YOUR_WECHAT_APP_ID");
            hashMap.put("AppSecret", "YOUR_WECHAT_APP_SECRET");
            hashMap.put("BypassApproval", "true");
            hashMap.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(WechatMoments.NAME, hashMap);
        } else if (platName.equals(Wechat.NAME)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("Id", "2");
            hashMap.put("SortId", "2");
            hashMap.put("AppId", "YOUR_WECHAT_APP_ID");
            hashMap.put("AppSecret", "YOUR_WECHAT_APP_SECRET");
            hashMap.put("userName", "YOUR_MINIPROGRAM_USER_NAME");
            hashMap.put("path", "pages/index/index");
            hashMap.put("BypassApproval", "false");
            hashMap.put("WithShareTicket", "true");
            hashMap.put("MiniprogramType", "0");
            hashMap.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(Wechat.NAME, hashMap);
        } else if (platName.equals(Facebook.NAME)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("Id", "5");
            hashMap.put("SortId", "5");
            hashMap.put("ConsumerKey", "YOUR_FACEBOOK_CONSUMER_KEY");
            hashMap.put("ConsumerSecret", "YOUR_FACEBOOK_CONSUMER_SECRET");
            hashMap.put("RedirectUrl", "https://mob.com");
            hashMap.put("ShareByAppClient", "true");
            hashMap.put("Enable", "true");
            ShareSDK.setPlatformDevInfo(Facebook.NAME, hashMap);
        }
    }

    /**
     * The five names in the first branch share through ShareSDK with a fixed title, the given
     * text, image and URL. "System" goes to the Android chooser, sending the video file when
     * pictureOrVideo is 1 and otherwise only the URL as plain text; any other name does nothing.
     */
    public void shareVideo(String platName, String shareTitle, String shareImageUrl, String shareUrl, String videoFilePath, int pictureOrVideo) {
        // 初始化分享的各种参数
        if (platName.equals(SinaWeibo.NAME) || platName.equals(QQ.NAME) || platName.equals(WechatMoments.NAME)
                || platName.equals(Wechat.NAME) || platName.equals(Facebook.NAME)) {
            Platform platform = ShareSDK.getPlatform(platName);
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setTitle("roaddrive");
            shareParams.setText("" + shareTitle);
            shareParams.setImagePath(shareImageUrl);
            shareParams.setUrl(shareUrl);
            shareParams.setShareType(4);
            platform.setPlatformActionListener(myPlatformActionListener); // 设置分享事件回调
            // 执行图文分享
            platform.share(shareParams);
        } else if (platName.equals("System")) {
            if (pictureOrVideo == 1) {
                try {
                    File file = new File(videoFilePath);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    Uri uriForFile;
                    if (Build.VERSION.SDK_INT >= 24) {
                        uriForFile = getVideoContentUri(context, file);// 新版本
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uriForFile = Uri.fromFile(file);
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                    intent.setType("video/*");
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.system_share)));
                } catch (Exception e) {
                    LogUtil.e("llcTest0621", "-------Exception--:" + e.getMessage());
                }
            } else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The next putExtra uses the same key and replaces this value, so the text that is
                // sent is shareUrl.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "2");
                // 此处可以替换为您想要分享的内容。
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                shareIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.system_share)));
            }
        }
    }

    /**
     * Shares the file at shareImageUrl as an image, with the app name as text, through ShareSDK
     * for the five platforms or through the chooser for "System". Unlike the video path, no media
     * store lookup is done and no exception is caught.
     */
    public void shareImage(String platName, String shareTitle, String shareImageUrl) {
        LogUtil.e("llcTestShare", "-------platformName--:" + platName);
        LogUtil.e("llcTestShare", "-------ShareTitle--:" + shareTitle);
        LogUtil.e("llcTestShare", "-------ShareImageUrl--:" + shareImageUrl);
        String addressStr = UIUtil.getString(R.string.app_name);

        if (platName.equals(SinaWeibo.NAME) || platName.equals(QQ.NAME) || platName.equals(WechatMoments.NAME)
                || platName.equals(Wechat.NAME) || platName.equals(Facebook.NAME)) {
            Platform platform = ShareSDK.getPlatform(platName);
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setText(addressStr);
            shareParams.setImagePath(shareImageUrl);
            shareParams.setShareType(Platform.SHARE_IMAGE);
            platform.setPlatformActionListener(myPlatformActionListener); // 设置分享事件回调
            platform.share(shareParams);
        } else if (platName.equals("System")) {
            Intent systemShare = new Intent(Intent.ACTION_SEND);
            systemShare.setType("image/jpeg");
            File file = new File(shareImageUrl);
            if (Build.VERSION.SDK_INT >= 24) {
                // This is the first flag set on the intent, so setFlags leaves read permission on
                // the content URI as its only flag.
                systemShare.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority has to match a FileProvider declared for the app;
                // getVideoContentUri uses the same string.
                Uri uriForFile = FileProvider.getUriForFile(context, "cn.renlario.aonicardv.roaddrive.fileprovider", file);
                systemShare.putExtra(Intent.EXTRA_STREAM, uriForFile);
            } else {
                systemShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            context.startActivity(Intent.createChooser(systemShare, context.getString(R.string.system_share)));
        }
    }

    private static Uri getVideoContentUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        LogUtil.e("llcTest0621", "----------getVideoContentUri:" + filePath);
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));//如：407
                Uri baseUri = Uri.parse("content://media/external/video/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);//如：content://media/external/video/media/407
            }
            // The cursor is closed whether or not a row matched.
            cursor.close();
        }
        if (uri == null) {
            LogUtil.e("llcTest0621", "----------getVideoContentUri 22222:");
            uri = FileProvider.getUriForFile(context, "cn.renlario.aonicardv.roaddrive.fileprovider", file);
        }
        if (uri == null) {
            LogUtil.e("llcTest0621", "----------getVideoContentUri 11111:");
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        LogUtil.e("llcTest0621", "----------getVideoContentUri uri :" + uri.toString());
        return uri;
    }

    /**
     * Each callback that shows something posts its work through runOnUiThread on the bound
     * Activity, so the toast is made on the main thread whichever thread ShareSDK calls from. The
     * toast text comes from MobSDK's context.
     */
    class MyPlatformActionListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MobSDK.getContext(), MobSDK.getContext().getString(R.string.share_success), Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Errors print the stack trace and log the message; unlike success and cancel, no toast is
         * shown.
         */
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            throwable.printStackTrace();
            String errorStr = throwable + "";
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("llcTestShare","-----------onError-:"+errorStr);
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int i) {
            LogUtil.e("llcTestShare","-----------onCancel-:"+i);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MobSDK.getContext(), MobSDK.getContext().getString(R.string.cancel_sharing), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
