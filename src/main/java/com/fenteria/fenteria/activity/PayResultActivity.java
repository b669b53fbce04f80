/*
 * Loads a payment page, whose URL comes from the "url" intent extra, in a WebView and watches for
 * a marker that means the payment ended. When the page title or a navigated URL contains
 * "native=myCardPayResult", the activity returns result code 1099 with the orderNo extra and
 * finishes. Links whose scheme is not http or https go to other apps. The header shows a failure
 * text or a fixed title, depending on the page title.
 */
package com.fenteria.fenteria.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.MViewUtils;

//充值界面
public class PayResultActivity extends ActivityBase {

    private WebView wvWebview;
    private TextView tv_h5_title;
    /**
     * Read from the intent and echoed back in the result intent, so the caller can match the
     * result to its order.
     */
    private String orderNo;

    @Override
    protected int getContentViewID() {
        return R.layout.activity_pay_result;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        wvWebview = findViewById(R.id.wv_webview);
        tv_h5_title = findViewById(R.id.tv_h5_title);
        findViewById(R.id.iv_h5_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    // The back icon first steps back through WebView history and closes the screen
                    // only when there is none.
                    if (wvWebview.canGoBack()) {
                        wvWebview.goBack();
                    } else {
                        finish();
                    }
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        orderNo = getIntent().getStringExtra("orderNo");
        MLog.e("url==", url);
        // With no URL nothing is loaded and the WebView stays blank.
        if (!MStringUtils.isNullOrEmpty(url)) {
            initWebView(url);
        }
    }

    private void initWebView(String url) {
        setWebViewSetting(wvWebview);
        wvWebview.setWebChromeClient(new MyWebChromeClient());
        wvWebview.setWebViewClient(new MyWebViewClient());
        MLog.e("Webview:" + url);
        wvWebview.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        if (wvWebview != null) {
            wvWebview.setFocusable(false);// 去掉焦点
            wvWebview.removeAllViews();
            // Errors thrown by destroy are ignored, and the field is cleared afterwards.
            try {
                wvWebview.destroy();
            } catch (Throwable ex) {
            }
            wvWebview = null;
        }
        super.onDestroy();
    }

    @Override//监听键盘事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key follows the back icon's rule and is always consumed.
            if (wvWebview.canGoBack()) {
                wvWebview.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * webview 设置基本信息
     */
    private void setWebViewSetting(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 单列布局
        // LOAD_NO_CACHE makes every load fetch from the network, so payment pages are never served
        // from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本

        // 设置webview自适应屏幕大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(false);// 关闭DOM存储
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The same marker is also checked in shouldOverrideUrlLoading, so the result can come
            // through either the title or the navigation.
            if (title.contains("native=myCardPayResult")) {
                Intent intent = new Intent();
                intent.putExtra("orderNo", orderNo);
                setResult(1099, intent);
                finish();
            }
            // A title containing "404", "500", "Error" or the unable-to-open text shows the
            // load-failed header. Any other title shows the fixed title.
            if (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains(getString(R.string.str_nable_to_open))) {
                MViewUtils.setText(tv_h5_title, MyApp.getStr(R.string.str_page_load_failed));
            } else {
                MViewUtils.setText(tv_h5_title, "订单充值");
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            MLog.e("onJsAlert:" + message);
            // Confirming and returning true settles the alert with no dialog shown. The message is
            // only logged.
            result.confirm();
            return true;
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //自己截取判断支付成功
            if (url.contains("native=myCardPayResult")) {
                Intent intent = new Intent();
                intent.putExtra("orderNo", orderNo);
                setResult(1099, intent);
                finish();
            }
            // Schemes other than http and https are handed to ACTION_VIEW, and a missing handler
            // is ignored. Returning true stops the WebView from loading them, while http and https
            // return false and load in place.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling stops the load whenever the certificate is rejected.
            handler.cancel();// 证书无效时不继续加载
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The WebView is disabled at the start of each page load.
            wvWebview.setEnabled(false);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The API 23 overload converts its arguments and forwards to the older signature,
            // which only calls super.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }
}
