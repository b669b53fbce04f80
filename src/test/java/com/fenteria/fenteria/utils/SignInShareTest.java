/*
 * Robolectric tests of Google sign-in on the login and bind screens and of sharing through
 * Facebook. They click the screens' buttons and feed activity results back with Host.result. Each
 * sign-in is first checked by the request code and GOOGLE_SIGN_IN action of the launched intent.
 * Outcomes are read from UnityPlayer.messages, AppEventsLogger.events, toasts, SPUtils and
 * listener codes.
 */
package com.fenteria.fenteria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.widget.ShareDialog;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.activity.BindConfirmActivity;
import com.fenteria.fenteria.activity.LoginActivity;
import com.fenteria.fenteria.activity.OneClickRegistrationActivity;
import com.fenteria.fenteria.richsdk.FenteRiaSDKListener;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.unity3d.player.UnityPlayer;
import com.zt.fcj.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.GameServer;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class SignInShareTest {
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() {
        Host.start();
        // the clicks of an earlier test are not fast clicks here
    }

    /**
     * Result extras of a signed-in Google account. Callers pass an id built from
     * System.nanoTime(), so each run uses an id not used before.
     */
    private static Intent account(String id) {
        return new Intent().putExtra("id", id).putExtra("idToken", "tok").putExtra("email", id + "@mail.example")
                .putExtra("name", "Ann").putExtra("photo", "http://photo.example/a.png");
    }

    /**
     * Clicks the button, then checks that the launched intent is a Google sign-in request with the
     * expected request code, so the following Host.result answers that request.
     */
    private static void signIn(int button, int requestCode) {
        Host.top().findViewById(button).performClick();
        Host.settle();
        assertEquals(requestCode, Host.requestCode);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", Host.requested.getAction());
    }

    @Test
    public void googleLoginFromLoginScreen() {
        Host.open(MainActivity.class, null).Login();
        Host.settle();
        assertTrue(Host.top() instanceof LoginActivity);
        String id = "g" + System.nanoTime();
        // A new id makes this a first login. MainActivity comes back on top, Unity gets the stored
        // loginName and token with platform=2, and "Complete Registration" is logged once.
        signIn(R.id.btn_google_login, GoogleUtils.RC_SIGN_LOGIN);
        Host.result(Activity.RESULT_OK, account(id));
        assertTrue(Host.top() instanceof MainActivity);
        assertEquals("SDKInterface.OnMessage 2;r=ztft&loginUser=" + SPUtils.getString("loginName") + "&token="
                + SPUtils.getString("token") + "&platform=2", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
        assertEquals(Arrays.asList("Complete Registration"), AppEventsLogger.events);

        // the same account again: no first login
        AppEventsLogger.events.clear();
        // Signing in again with the same id also returns to MainActivity but logs no registration
        // event.
        Host.open(LoginActivity.class, null);
        signIn(R.id.btn_google_login, GoogleUtils.RC_SIGN_LOGIN);
        Host.result(Activity.RESULT_OK, account(id));
        assertTrue(Host.top() instanceof MainActivity);
        assertTrue(AppEventsLogger.events.isEmpty());
    }

    @Test
    public void googleBindAndFailedSignIns() {
        Host.open(OneClickRegistrationActivity.class, null);
        Host.settle();
        // The account name held in OneClickRegistrationActivity's private "account" field is
        // stored as loginName, giving the bind screen an account to bind.
        SPUtils.putString("loginName", ReflectionHelpers.getField(Host.top(), "account"));
        FenteRiaSDKPlatform.getInstance().setListener((FenteRiaSDKListener) (code, map) -> codes.add(code));
        Host.open(BindConfirmActivity.class, null);
        signIn(R.id.btn_bind_confirm, GoogleUtils.RC_SIGN_BIND);
        // A cancelled result with an intent only shows the "select an account" toast and sends no
        // code. A cancelled result with a null intent sends 46. A successful one with a new
        // account sends 47 and closes the bind screen.
        Host.result(Activity.RESULT_CANCELED, new Intent());
        assertEquals(MyApp.getStr(R.string.str_please_select_an_account), ShadowToast.getTextOfLatestToast());
        Host.result(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(46), codes);
        Host.result(Activity.RESULT_OK, account("b" + System.nanoTime()));
        assertEquals(Arrays.asList(46, 47), codes);
        assertFalse(Host.top() instanceof BindConfirmActivity);
    }

    @Test
    public void shareThroughFacebook() {
        Host.open(MainActivity.class, null);
        Host.settle();
        Map<String, String> map = new HashMap<>();
        map.put("roleName", "Bob");
        map.put("shareCode", "1");
        // The share text is the server base URL plus "share?code=" and the shareCode, and the
        // quote names the roleName.
        FenteRiaSDKPlatform.getInstance().doShare(Host.top(), map);
        Host.settle();
        assertEquals(ShareDialog.REQUEST_CODE, Host.requestCode);
        assertEquals(GameServer.start() + "share?code=1", Host.requested.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Join Bob in the game!", Host.requested.getStringExtra("quote"));
        // A successful result tells Unity "0;ShareSuc" and shows the success toast.
        Host.result(Activity.RESULT_OK, null);
        assertEquals("SDKInterface.OnMessage 0;ShareSuc", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        FenteRiaSDKPlatform.getInstance().doShare(Host.top(), map);
        Host.settle();
        // A cancelled share shows the failure toast and sends no second "ShareSuc" message.
        Host.result(Activity.RESULT_CANCELED, null);
        assertEquals("分享失敗", ShadowToast.getTextOfLatestToast());
        assertEquals(1, UnityPlayer.messages.stream().filter(m -> m.endsWith("ShareSuc")).count());
    }
}
