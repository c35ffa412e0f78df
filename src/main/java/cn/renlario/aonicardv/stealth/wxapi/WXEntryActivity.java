/*
 * Receives WeChat callbacks through ShareSDK's handler activity. A non-null get-message request
 * brings the app's own launch activity up; show-message requests are ignored.
 */
package cn.renlario.aonicardv.stealth.wxapi;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null) {
            Intent mIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(mIntent);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {

    }

}
