/*
 * Shows the privacy policy from a local HTML asset chosen by the stored app language. The WebView
 * fits the page to the screen without zoom controls, and a back action finishes the activity.
 */
package cn.renlario.aonicardv.module.ui.my;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.util.SpUtils;

public class PrivacyDetailActivity extends BaseActivity {
    TextView titleTv;
    WebView privacyWv;
    private String mLanguage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_privacy_detail);
        super.onCreate(savedInstanceState);

        titleTv = (TextView) findViewById(R.id.tv_title);
        privacyWv = (WebView) findViewById(R.id.wv_privacy);
        titleTv.setText(getString(R.string.privacy_detail_title));
        //设置页面适应手机屏幕
        WebSettings webSettings = privacyWv.getSettings();
        webSettings.setUseWideViewPort(true);
        //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true);
        //缩放设置
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        //隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);
        // 设置布局列数
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);// 支持js
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // 设置WebViewClient
        privacyWv.setWebViewClient(webViewClient);
        // 按当前语言加载本地的用户隐私协议
        mLanguage = SpUtils.getString("app_lanuage", "en");
        // Each supported code is followed by a comma, and the lookup adds one, so "en" matches
        // through "en,"; a code such as "fr" is not found and falls back to the English page.
        String languages = "en,zh,";
        if (languages.contains(mLanguage +",")) {
            privacyWv.loadUrl("file:///android_asset/privacy_" + mLanguage + ".html");
        } else {
            privacyWv.loadUrl("file:///android_asset/privacy_en.html");
        }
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

    /**
     * The generated PrivacyDetailActivity_ViewBinding calls this on a tap of tv_back.
     */
    @OnClick(R.id.tv_back)
    public void back() {
        finish();
    }

    /**
     * Loading the URL in the same view and returning true keeps every link the page opens inside
     * this WebView.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };
}
