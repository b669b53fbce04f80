/*
 * Robolectric tests of the login flow started from the game's main activity. They cover the login
 * screen's Google and guest buttons, the guest account card that the user must save to the album
 * or note by hand before entering the game, and binding a guest account to Google. Each test
 * checks which screen is on top and what the SDK stored, sent to Unity, or reported to listeners.
 * The static click helper is also used by PayResultActivityTest.
 */
package com.fenteria.fenteria.activity;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.richsdk.FenteRiaSDKListener;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.GoogleUtils;
import com.fenteria.fenteria.utils.SPUtils;
import com.unity3d.player.UnityPlayer;
import com.zt.fcj.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Host.start();
        // the clicks of an earlier test are not fast clicks here
    }

    /**
     * Package-private so PayResultActivityTest can import it. Each click is followed by
     * Host.settle() before the caller asserts anything.
     */
    static void click(int id) {
        Host.view(id).performClick();
        Host.settle();
    }

    private static String text(int id) {
        return ((TextView) Host.top().findViewById(id)).getText().toString();
    }

    /**
     * Opens the main activity, asks it to log in and taps guest login, which leaves the one-click
     * registration card on top. Returns the main activity so tests can send it events later.
     */
    private static MainActivity guest() {
        MainActivity main = Host.open(MainActivity.class, null);
        Host.settle();
        main.Login();
        Host.settle();
        click(R.id.btn_guest_login);
        return main;
    }

    @Test
    public void loginScreenButtons() {
        MainActivity main = Host.open(MainActivity.class, null);
        Host.settle();
        main.Login();
        Host.settle();
        Activity login = Host.top();
        assertTrue(login instanceof LoginActivity);
        click(R.id.btn_google_login);
        // Google sign-in is started for a result from LoginActivity, using the login request code
        // rather than the bind one.
        assertTrue(Host.requester instanceof LoginActivity);
        assertEquals(GoogleUtils.RC_SIGN_LOGIN, Host.requestCode);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", Host.requested.getAction());
        click(R.id.btn_guest_login);
        // After guest login the login screen is destroyed, leaving two screens: the main activity
        // and the card.
        assertTrue(Host.top() instanceof OneClickRegistrationActivity);
        assertTrue(login.isDestroyed());
        assertEquals(2, Host.screens.size());
    }

    @Test
    public void guestSavesCardAndEntersGame() {
        guest();
        // The account row is the account-colon label followed by the name; stripping the label
        // leaves the generated name, which begins with guest.
        String account = text(R.id.tv_onclick_registration_account).replace(MyApp.getStr(R.string.str_account_colon), "");
        assertTrue(account.startsWith("guest"));
        // At first the password appears only masked.
        assertEquals("密碼：******", text(R.id.tv_onclick_registration_password));
        click(R.id.btn_iknow);
        // The first tap asks in a dialog whether to save the card; confirming writes a PNG named
        // after the account into the public DCIM folder.
        assertEquals(MyApp.getStr(R.string.str_sve_toast), ((TextView) Host.dialog().findViewById(R.id.message)).getText().toString());
        click(R.id.positiveButton);
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), account + ".png").length() > 0);
        // Once saved, the prompt changes to the album text and the button changes to enter-game.
        assertEquals(MyApp.getStr(R.string.str_save_album), text(R.id.tv_onclick_registration_prompt));
        assertEquals(MyApp.getStr(R.string.str_enter_game), text(R.id.btn_iknow));
        // back from the background: the same account, and the prompt still shown
        Host.screens.get(Host.screens.size() - 1).pause().stop().restart().start().resume();
        Host.settle();
        // The card is not rebuilt with a new account on resume, and the prompt stays visible.
        assertEquals(MyApp.getStr(R.string.str_account_colon) + account, text(R.id.tv_onclick_registration_account));
        assertEquals(View.VISIBLE, Host.top().findViewById(R.id.tv_onclick_registration_prompt).getVisibility());
        String password = text(R.id.tv_onclick_registration_password);
        // The second tap enters the game. It stores a session whose password matches the one shown
        // on the card, logs a completed registration, and sends Unity the login message with
        // platform 0.
        click(R.id.btn_iknow);
        assertTrue(Host.top() instanceof MainActivity);
        assertEquals(account, SPUtils.getString("loginName"));
        assertEquals("密碼：" + SPUtils.getString("password"), password);
        assertTrue(AppEventsLogger.events.contains("Complete Registration"));
        assertTrue(UnityPlayer.messages.contains("SDKInterface.OnMessage 2;r=ztft&loginUser=" + account
                + "&token=" + SPUtils.getString("token") + "&platform=0"));
    }

    @Test
    public void cancelShowsPasswordInRedAndBackOrFailureGoToLogin() {
        guest();
        click(R.id.btn_iknow);
        // Declining the save shows the str_self_recording prompt in red, and the password appears
        // unmasked as word characters.
        click(R.id.negativeButton);
        TextView prompt = Host.top().findViewById(R.id.tv_onclick_registration_prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(MyApp.getStr(R.string.str_self_recording), prompt.getText().toString());
        assertEquals(prompt.getContext().getColor(R.color.color_red), prompt.getCurrentTextColor());
        assertTrue(text(R.id.tv_onclick_registration_password).matches("密碼：\\w+"));
        // The back arrow on the card returns to the login screen.
        click(R.id.iv_onclick_back);
        assertTrue(Host.top() instanceof LoginActivity);
        SPUtils.putString("http_url", "http://127.0.0.1:1/");
        click(R.id.btn_guest_login);
        assertTrue(Host.top() instanceof LoginActivity);
        assertEquals(2, Host.screens.size());
    }

    @Test
    public void guestBindsThroughBothScreensToGoogleSignIn() {
        MainActivity main = guest();
        click(R.id.btn_iknow);
        click(R.id.negativeButton);
        click(R.id.btn_iknow);
        // The BindOnAccount event opens the bind screen. Choosing Google leads to a confirm
        // screen, and confirming starts Google sign-in with the bind request code.
        main.SendEvent("BindOnAccount");
        Host.settle();
        assertTrue(Host.top() instanceof BindAccountActivity);
        click(R.id.btn_bind_google);
        assertTrue(Host.top() instanceof BindConfirmActivity);
        click(R.id.btn_bind_confirm);
        assertTrue(Host.requester instanceof BindConfirmActivity);
        assertEquals(GoogleUtils.RC_SIGN_BIND, Host.requestCode);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", Host.requested.getAction());

        List<Integer> codes = new ArrayList<>();
        // When the bind request cannot reach the server, this listener receives code 49 and
        // nothing else.
        FenteRiaSDKPlatform.getInstance().setListener((FenteRiaSDKListener) (code, map) -> codes.add(code));
        SPUtils.putString("http_url", "http://127.0.0.1:1/");
        main.SendEvent("BindOnAccount");
        Host.settle();
        assertEquals(Arrays.asList(49), codes);
    }
}
