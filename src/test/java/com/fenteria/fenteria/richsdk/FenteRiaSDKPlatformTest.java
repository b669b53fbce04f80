/*
 * Robolectric tests that drive the FenteRiaSDKPlatform singleton and MainActivity's Unity-facing
 * calls. They then check what reached SharedPreferences through SPUtils, the codes given to the
 * SDK listener, the messages sent through UnityPlayer and the log lines. Each test starts from
 * Host.start() and opens MainActivity with open(). When a test needs a guest session, login()
 * stores one the way the app does. A server failure is provoked by storing DOWN as "http_url"
 * before a call. Results of asynchronous requests are asserted only after Host.settle().
 */
package com.fenteria.fenteria.richsdk;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.activity.LoginActivity;
import com.fenteria.fenteria.entity.CreateUserBean;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.entity.PaySpPutBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.utils.JsonUtils;
import com.fenteria.fenteria.utils.MD5Utils;
import com.fenteria.fenteria.utils.SPUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.unity3d.player.UnityPlayer;
import com.zt.fcj.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.GameServer;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FenteRiaSDKPlatformTest {

    /**
     * Base URL on port 1 of the loopback address. Tests store it as "http_url" whenever the next
     * requests must fail, and initUrlChoiceOnBadCdnAnswer also uses it as the stored value that
     * init keeps.
     */
    private static final String DOWN = "http://127.0.0.1:1/";
    /**
     * Every code that the listener installed by open(true) receives, in arrival order. The tests
     * compare whole lists, so one extra or missing callback fails them.
     */
    private final List<Integer> codes = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Launches MainActivity and settles before installing the listener, so callbacks fired during
     * startup never reach codes. open(false) installs no listener, for tests that only read
     * preferences, messages or logs.
     */
    private void open(boolean listen) {
        main = Host.open(MainActivity.class, null);
        Host.settle();
        if (listen) {
            FenteRiaSDKPlatform.getInstance().setListener((FenteRiaSDKListener) (code, map) -> codes.add(code));
        }
    }

    /**
     * Callback base whose onError fails the test. login() then only implements onSuccess, and a
     * setup request that errors shows up as a failure instead of a null user.
     */
    abstract static class Answer<T> implements PackOkHttpUtils.HttpCallBackListener<T> {
        @Override
        public void onError(String e) {
            fail("server error");
        }
    }

    /** A guest account logged in as OneClickRegistrationActivity does; its session stored by SPUtils. */
    private LoginBean login() {
        // A one-element array lets the inner callback hand the bean out, because anonymous classes
        // may only capture effectively final locals.
        LoginBean[] user = new LoginBean[1];
        // Creates an account from an empty form. Its loginName and plain password feed the tourist
        // login, which receives the password as its MD5 hash.
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), CreateUserBean.class, "user/createUser", false, new HashMap<>(), new Answer<CreateUserBean>() {
            @Override
            public void onSuccess(CreateUserBean bean, String json) {
                Map<String, String> map = new HashMap<>();
                map.put("loginName", bean.getData().getLoginName());
                map.put("password", MD5Utils.getMD5Str(bean.getData().getPassword()));
                PackOkHttpUtils.postHttp(MyApp.getAppContext(), LoginBean.class, "user/touristLogin", false, map, new Answer<LoginBean>() {
                    @Override
                    public void onSuccess(LoginBean bean, String json) {
                        SPUtils.putLoginName(bean, "0");
                        user[0] = bean;
                    }
                });
            }
        });
        // Both chained requests must have answered by now; if either did not, user[0] is still
        // null. Clearing messages afterwards keeps anything sent during setup out of the test's
        // assertions.
        Host.settle();
        UnityPlayer.messages.clear();
        return user[0];
    }

    private boolean logged(String msg) {
        // Prefix match on "msg:" plus the text among "lylx" log lines, so anything logged after
        // the text does not matter.
        return ShadowLog.getLogsForTag("lylx").stream().anyMatch(l -> l.msg.startsWith("msg:" + msg));
    }

    private void assertLoginScreen() {
        // Finishing the login screen after checking it returns to MainActivity, so the next step
        // of a test starts from the same screen.
        assertTrue(Host.top() instanceof LoginActivity);
        Host.top().finish();
        Host.settle();
    }

    @Test
    public void startStoresCdnUrlAndInits() {
        SPUtils.putString("http_url", DOWN);
        open(false);
        // DOWN was stored before startup, yet afterwards "http_url" equals GameServer.start().
        // Startup replaced it with the server's answer and derived "protocolUrl" by appending
        // "protocol.html".
        assertEquals(GameServer.start(), SPUtils.getString("http_url"));
        assertEquals(GameServer.start() + "protocol.html", SPUtils.getString("protocolUrl"));
        assertTrue(logged("初始化成功回调"));
    }

    @Test
    public void initUrlChoiceOnBadCdnAnswer() {
        open(true);
        SPUtils.putString("http_url", DOWN);
        // Two init runs with an empty CDN answer. With DOWN stored, the stored URL is kept; with
        // an empty stored URL, ApiConfig.API_URL is used. The listener gets 2 for the first run
        // and 1 for the second.
        GameServer.nextCdnAnswer("");
        FenteRiaSDKPlatform.getInstance().init(new HashMap<>());
        Host.settle();
        assertEquals(DOWN, SPUtils.getString("http_url"));
        SPUtils.putString("http_url", "");
        GameServer.nextCdnAnswer("");
        FenteRiaSDKPlatform.getInstance().init(new HashMap<>());
        Host.settle();
        assertEquals(ApiConfig.API_URL, SPUtils.getString("http_url"));
        assertEquals(Arrays.asList(2, 1), codes);
    }

    @Test
    public void postPayCachesFailedOrderAndInitResendsIt() {
        SPUtils.putString("http_url", DOWN);
        Map<String, String> order = new HashMap<>();
        order.put("orderNo", "FT1");
        order.put("orderNoGoogle", "GPA.1");
        // Sent to DOWN, so the pay request fails and the order is cached: orderNoGoogle becomes
        // orderNoSky and the whole form is kept as JSON in upMapStr. Opening MainActivity with a
        // reachable URL afterwards empties the cache.
        PackOkHttpUtils.postPay(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.DO_GOOGLE_PAY, 3, order, null);
        Host.settle();
        List<PaySpPutBean> cached = SPUtils.getPayMapList();
        assertEquals("GPA.1", cached.get(0).getOrderNoSky());
        assertEquals("FT1", JsonUtils.getMap(cached.get(0).getUpMapStr()).get("orderNo"));
        SPUtils.putString("http_url", GameServer.start());
        open(false);
        assertEquals(0, SPUtils.getPayMapList().size());
    }

    @Test
    public void loginWithStoredSession() {
        open(false);
        LoginBean user = login();
        // With a valid stored session, Login() sends exactly one message carrying loginName, token
        // and platform=0, and no other screen opens over MainActivity.
        main.Login();
        Host.settle();
        assertEquals(Collections.singletonList("SDKInterface.OnMessage 2;r=ztft&loginUser=" + user.getLoginName()
                + "&token=" + user.getToken() + "&platform=0"), UnityPlayer.messages);
        assertSame(main, Host.top());
    }

    @Test
    public void loginOpensLoginScreenWithoutValidSession() {
        // Three cases reach the login screen: no session, a stale token, and a stored session with
        // the server unreachable. Because login() clears messages, the final size check covers
        // only the third case.
        open(false);
        main.Login();
        Host.settle();
        assertLoginScreen();
        login();
        SPUtils.putString("token", "stale");
        main.Login();
        Host.settle();
        assertLoginScreen();
        login();
        SPUtils.putString("http_url", DOWN);
        main.Login();
        Host.settle();
        assertLoginScreen();
        assertEquals(0, UnityPlayer.messages.size());
    }

    @Test
    public void loginOutEndsSessionEvenWhenServerFails() {
        open(false);
        LoginBean user = login();
        // LoginOut signs out of Facebook and Google and clears loginName and token. Putting the
        // old credentials back is then not enough for Login(), which shows the login screen.
        main.LoginOut();
        Host.settle();
        assertTrue(LoginManager.loggedOut && GoogleSignInClient.signedOut);
        assertEquals("", SPUtils.getString("loginName") + SPUtils.getToken());
        SPUtils.putString("loginName", user.getLoginName());
        SPUtils.putString("token", user.getToken());
        main.Login();
        Host.settle();
        assertLoginScreen();
        login();
        // With the server unreachable, the local session is still cleared and Unity still receives
        // "4;null".
        SPUtils.putString("http_url", DOWN);
        main.LoginOut();
        Host.settle();
        assertEquals("", SPUtils.getString("loginName") + SPUtils.getToken());
        assertEquals(Collections.singletonList("SDKInterface.OnMessage 4;null"), UnityPlayer.messages);
    }

    @Test
    public void changeAccountSignsOutAndOpensLoginScreen() {
        open(false);
        login();
        // changeAccount performs the same sign-out and clearing as LoginOut, then shows the login
        // screen.
        FenteRiaSDKPlatform.getInstance().changeAccount();
        Host.settle();
        assertTrue(LoginManager.loggedOut && GoogleSignInClient.signedOut);
        assertEquals("", SPUtils.getString("loginName") + SPUtils.getToken());
        assertLoginScreen();
    }

    @Test
    public void roleReport() {
        open(true);
        // Space-separated role fields. After UpdatePlayerInfo, the second, third and sixth fields
        // are held as roleName, roleLevel and balance, as the check on "Hero 6 90" shows.
        main.CreateRole("r1 Hero 5 2 S2 100 3 Guild 1700000000");
        Host.settle();
        main.UpdatePlayerInfo("r1 Hero 6 2 S2 90 3 Guild 1700000000");
        Host.settle();
        assertEquals("Hero 6 90", main.roleName + " " + main.roleLevel + " " + main.balance);
        SPUtils.putString("http_url", DOWN);
        main.UpdatePlayerInfo("r1 Hero 6 2 S2 90 3 Guild 1700000000");
        Host.settle();
        // One code per report, in call order. The third, sent while "http_url" is DOWN, differs
        // from the two that reached the server.
        assertEquals(Arrays.asList(41, 41, 42), codes);
        StringBuilder sent = new StringBuilder();
        // One digit per logged request containing isNewRole. "100" means only the CreateRole
        // request carried isNewRole=1, and the failed third request is logged too.
        ShadowLog.getLogsForTag("fenteria").stream().filter(l -> l.msg.contains("isNewRole"))
                .forEach(l -> sent.append(l.msg.contains("isNewRole=1") ? 1 : 0));
        assertEquals("100", sent.toString());
    }

    @Test
    public void levelUp() {
        open(true);
        List<String> events = new ArrayList<>();
        // Each of these ten levels yields one "level<n>" event on both Facebook and AppsFlyer;
        // levels 3 and 21 and a map without a level yield none. All twelve UpdateLevel calls still
        // give code 39, and the map without a level gives 40.
        for (int level : new int[]{2, 7, 20, 40, 73, 100, 126, 140, 160, 180}) {
            main.UpdateLevel(level);
            events.add("level" + level);
        }
        main.UpdateLevel(3);
        main.UpdateLevel(21);
        Map<String, String> noLevel = new HashMap<>();
        FenteRiaSDKPlatform.getInstance().onRoleLevelUpgrade(noLevel);
        assertEquals(events, AppEventsLogger.events);
        assertEquals(events, AppsFlyerLib.events);
        assertEquals(Collections.nCopies(12, 39), codes.subList(0, 12));
        assertEquals(Arrays.asList(40), codes.subList(12, 13));
    }

    @Test
    public void sendEvent() {
        open(true);
        // Event names are mapped before logging: "CreateRole" becomes "Create Role" and
        // "BeginToSeek" becomes "Begin to seek", while "Login" and "TutorialDone" pass unchanged.
        for (String name : new String[]{"Login", "CreateRole", "BeginToSeek", "TutorialDone"}) {
            main.SendEvent(name);
        }
        List<String> events = Arrays.asList("Login", "Create Role", "Begin to seek", "TutorialDone");
        assertEquals(events, AppEventsLogger.events);
        assertEquals(events, AppsFlyerLib.events);
        // "ChangeName:Neo" logs a request with roleName=Neo, sent once with the server reachable
        // and once to DOWN. Codes are sorted first, so only which four codes arrived matters, not
        // their order.
        main.SendEvent("ChangeName:Neo");
        Host.settle();
        SPUtils.putString("http_url", DOWN);
        main.SendEvent("ChangeName:Neo");
        Host.settle();
        Collections.sort(codes);
        assertEquals(Arrays.asList(37, 38, 41, 42), codes);
        assertTrue(ShadowLog.getLogsForTag("fenteria").stream().anyMatch(l -> l.msg.contains("roleName=Neo")));
    }
}
