/*
 * Handles Google sign-in for two purposes, logging in and binding an account, and also opens the
 * app's store page. A caller gets the sign-in screen from getGoogleIntent and launches it with
 * RC_SIGN_LOGIN or RC_SIGN_BIND. The result goes to setActivityResult, which reads the account,
 * packs its fields into a form map and posts it to the login or binding endpoint. A single static
 * GoogleSignInClient is built lazily by init and shared by sign-in and sign-out. Outcomes are
 * reported through numbered callbacks on the platform singleton, and the login or
 * bind-confirmation screen is closed if it is on top.
 */
package com.fenteria.fenteria.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.activity.BindConfirmActivity;
import com.fenteria.fenteria.activity.LoginActivity;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class GoogleUtils {
    /**
     * Double-checked locking keeps this to one instance; volatile makes sure other threads see the
     * object only after it is fully built. Only loginOut needs the instance.
     */
    private static volatile GoogleUtils instance = null;
    /**
     * Shared by getGoogleIntent and loginOut. init builds it once, so later calls reuse the first
     * options.
     */
    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * handleSignInResult compares the caller's request code with these two values. Any other code
     * still builds the map but posts nothing.
     */
    public static int RC_SIGN_LOGIN = 902;
    public static int RC_SIGN_BIND = 903;

    public static GoogleUtils getInstance() {
        if (instance == null) {
            synchronized (GoogleUtils.class) {
                if (instance == null) {
                    instance = new GoogleUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Requests the e-mail and an ID token for the configured client ID. The token is later sent to
     * the server as tokenId.
     */
    protected static void init() {
        if (mGoogleSignInClient == null) {
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(BasicParametersUtils.GoogleSignInId)
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(MyApp.getAppContext(), googleSignInOptions);
        }
    }

    public static Intent getGoogleIntent() {
        if (mGoogleSignInClient == null) init();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        SPUtils.putString("T", "T");
        return signInIntent;
    }

    /**
     * Expects the Intent delivered to onActivityResult. The requestCode must be the one used to
     * launch the sign-in screen, because it picks login or bind.
     */
    public static void setActivityResult(Intent data, int requestCode) {
        MLog.e("setActivityResultGoogle");
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleSignInResult(task, requestCode);
    }

    private static void handleSignInResult(Task<GoogleSignInAccount> completedTask, int requestCode) {
        try {
            MLog.e("robin", "GoogleSignInAccount");
            // getResult with ApiException.class rethrows a failed or cancelled sign-in as that
            // exception, which sends control to the catch block.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // A missing account reports callback code 4 and sends no request.
            if (account == null) {
                FenteRiaSDKPlatform.getInstance().setCallBack(4, null);
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("googleNo", account.getId());
            map.put("tokenId", account.getIdToken());
            map.put("type", "2");
            map.put("email", account.getEmail());
            map.put("userName", account.getDisplayName());
            // String.valueOf turns a missing photo Uri into the literal text "null" rather than
            // leaving it out.
            map.put("headUrl", String.valueOf(account.getPhotoUrl()));

            if (requestCode == RC_SIGN_LOGIN) {
                googleLogin(map);
            } else if (requestCode == RC_SIGN_BIND) {
                // Binding also sends the stored loginName, so the server knows which existing
                // account to link.
                map.put("loginName", SPUtils.getString("loginName"));
                googleBind(map);
            }
        } catch (Exception e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            if (e instanceof ApiException)
                MLog.e("GoogleSignInAccount", "signInResult:failed code=" + ((ApiException) e).getStatusCode() + ":" + e);
            else
                MLog.e("GoogleSignInAccount", "signInResult:failed code=:" + e);
            // The error is sent to the crash reporter and the user is asked to pick an account. No
            // platform callback fires on this path.
            CrashReport.postCatchedException(e);
            MyToast.showMessage(MyApp.getStr(R.string.str_please_select_an_account));
        }
    }

    private static void googleLogin(Map<String, String> map) {
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), LoginBean.class, ApiConfig.USER_GOOGLELOGIN, true, map, new PackOkHttpUtils.HttpCallBackListener<LoginBean>() {
            @Override
            public void onSuccess(LoginBean bean, String response) {
                // Only code 0 counts as success. Any other code ends here with no callback and no
                // screen change.
                if (bean.getCode() == 0) {
                    // A firstFlag of 1 marks a newly created account, and it logs the registration
                    // event once.
                    if (bean.getFirstFlag() == 1) {
                        FenteRiaSDKPlatform.getInstance().setEvent("Complete Registration");
                    }
                    // Stores the login with type "2", the same type value sent in the request map.
                    SPUtils.putLoginName(bean, "2");
                    // Closes the login screen only if it is the top activity; otherwise the
                    // activity stack is left as is.
                    if (MyApp.getAppContext().getTopActivity().getClass().equals(LoginActivity.class)) {
                        MyApp.getAppContext().removeActivity(MyApp.getAppContext().getTopActivity());
                    }
                }
            }

            @Override
            public void onError(String msg) {
                // A failed request reports the same code 4 as a missing account.
                FenteRiaSDKPlatform.getInstance().setCallBack(4, null);
            }
        });
    }

    private static void googleBind(Map<String, String> map) {
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.USER_BINDING, true, map, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
            @Override
            public void onSuccess(HttpBaseBean baseBean, String response) {
                if (baseBean.getCode() == 0) {
                    // On success the bind-confirmation screen is closed only when it is on top,
                    // and then code 47 is sent. A non-zero code sends nothing.
                    if (MyApp.getAppContext().getTopActivity().getClass().equals(BindConfirmActivity.class)) {
                        MyApp.getAppContext().removeActivity(MyApp.getAppContext().getTopActivity());
                    }
                    //绑定成功
                    FenteRiaSDKPlatform.getInstance().setCallBack(47, null);
                }
            }

            @Override
            public void onError(String msg) {
                //绑定失败
                FenteRiaSDKPlatform.getInstance().setCallBack(46, null);
            }
        });
    }

    /**
     * Builds the client first if needed, so this works before any sign-in. The completion listener
     * is empty, so the sign-out result is ignored.
     */
    public void loginOut() {
        if (mGoogleSignInClient == null) init();
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    /**
     * Tries the store app first and falls back to the web page. If neither can be resolved,
     * nothing is opened.
     */
    public static void rateNow(Context context) {
        try {
            String packageName = context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            // Limiting the intent to the store package stops other apps that handle market links
            // from taking it. If that app is missing, resolveActivity returns null.
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                if (webIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(webIntent);
                }
            }
        } catch (ActivityNotFoundException ex) {
            MLog.e("GoogleMarket Intent not found");
        }
    }
}
