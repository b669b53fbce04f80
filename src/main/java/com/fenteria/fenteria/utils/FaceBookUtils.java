/*
 * A single lazily created instance holds one CallbackManager that every share dialog registers
 * with. Both public share methods build a link share that uses the content as its quote. The isAct
 * flag chosen at entry travels through the Facebook callback and the server call, and decides
 * whether the final code goes to setShareBack or setCallBack. Cancel and error skip the server and
 * report 36 straight away.
 */
package com.fenteria.fenteria.utils;

import android.app.Activity;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;

import java.util.Map;

/**
 * Facebook sign-out and link sharing. A share result comes back through SPluginWrapper.onActivityResult
 * and the callback manager; a successful share is reported to the server, and its answer decides 35 or 36.
 */
public class FaceBookUtils {
    /**
     * volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile FaceBookUtils instance = null;
    /**
     * Lives as long as the instance. Share callbacks fire only when activity results are fed into
     * it.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public static FaceBookUtils getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (FaceBookUtils.class) {
                if (instance == null) {
                    instance = new FaceBookUtils();
                }
            }
        }
        return instance;
    }

    public void loginOut() {
        LoginManager.getInstance().logOut();
    }

    public CallbackManager getCallBackMannager() {
        return callbackManager;
    }

    /**
     * Result through the main listener (setCallBack).
     */
    public void setShareFaceBook(Activity activity, String content, String link, Map<String, String> shareMap) {
        share(activity, content, link, shareMap, false);
    }

    /**
     * Result through the share listener (setShareBack).
     */
    public void setShareActFaceBook(Activity activity, String content, String link, Map<String, String> shareMap) {
        share(activity, content, link, shareMap, true);
    }

    private void share(Activity activity, String content, String link, final Map<String, String> shareMap, final boolean isAct) {
        // A new dialog for each share, registered with the shared manager, so each callback keeps
        // its own shareMap and isAct.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                MLog.e("FaceBookShare", "onSuccess");
                // Success is reported only after the server accepts the share.
                doFbShare(shareMap, isAct);
            }

            @Override
            public void onCancel() {
                MLog.e("FaceBookShare", "onCancel");
                shareBack(36, isAct);
            }

            @Override
            public void onError(FacebookException error) {
                MLog.e("FaceBookShare", "onError:" + error.getMessage());
                shareBack(36, isAct);
            }
        });
        // The link becomes the shared URL, and the content becomes the quote shown with it.
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setQuote(content)
                .build();
        shareDialog.show(linkContent);
    }

    private void doFbShare(Map<String, String> shareMap, final boolean isAct) {
        // Uses the application context rather than the sharing activity. The fields of shareMap
        // are sent as the request parameters.
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.USER_DOFBSHARE, false, shareMap, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
            @Override
            public void onSuccess(HttpBaseBean bean, String response) {
                // 35 comes only from this path. Every other outcome in this class reports 36.
                shareBack(35, isAct);
            }

            @Override
            public void onError(String msg) {
                shareBack(36, isAct);
            }
        });
    }

    private static void shareBack(int code, boolean isAct) {
        // For example, if a share started by setShareActFaceBook is cancelled, it ends in
        // setShareBack(36, null). The same cancel from setShareFaceBook ends in setCallBack(36,
        // null).
        if (isAct) {
            FenteRiaSDKPlatform.getInstance().setShareBack(code, null);
        } else {
            FenteRiaSDKPlatform.getInstance().setCallBack(code, null);
        }
    }
}
