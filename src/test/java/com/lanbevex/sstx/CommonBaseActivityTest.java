/*
 * Robolectric tests of the CommonBaseActivity features reached through MainActivity. They cover
 * the splash screen, the network, battery and device reports to Unity, and the exit and popup
 * dialogs. They also cover camera and album pictures cropped into a head icon, opening an APK,
 * speech recognition and a few helpers. open() launches MainActivity and clears
 * UnityPlayer.messages, so each test sees only what its own calls send. Network state is set with
 * net() before a query or a CONNECTIVITY_ACTION broadcast, and battery state through
 * ACTION_BATTERY_CHANGED broadcasts.
 */
package com.lanbevex.sstx;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_NR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.unity3d.player.UnityPlayer;
import com.zt.fcj.MainActivity;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommonBaseActivityTest {

    /**
     * Prefix of each OnMessage call. The number after it matches a MessageType ordinal: 1 is
     * ON_CHANGE_NET_STATE, 3 ON_GET_PHONE_INFO, 4 ON_LOGOUT, 5 ON_CLICK_RETRY, 8
     * ON_BATTERY_LVLCHANGE and 9 ON_PICTURE_STATE.
     */
    private static final String U = "SDKInterface.OnMessage ";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private MainActivity main;

    @Before
    public void setUp() {
        Host.start();
    }

    private MainActivity open() {
        main = Host.open(MainActivity.class, null);
        Host.settle();
        UnityPlayer.messages.clear();
        return main;
    }

    private String last() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    /**
     * Makes a connected network of this type and subtype the active one. The activity sees it only
     * on its next query or after a connectivity broadcast.
     */
    private void net(int type, int subtype) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void splashShowsBlackThenStartsBase() {
        CommonSplashActivity splash = Host.open(CommonSplashActivity.class, null);
        // Right after creation, the splash shows a black background and has started nothing. After
        // settling, CommonBaseActivity is the only screen, so the splash finished itself.
        assertEquals(Color.BLACK, ((ColorDrawable) shadowOf(splash).getContentView().getBackground()).getColor());
        assertNull(shadowOf(app).peekNextStartedActivity());
        Host.settle();
        assertEquals(CommonBaseActivity.class, Host.top().getClass());
        assertEquals(1, Host.screens.size());
    }

    @Test
    public void initSendsDeviceInfoThenNetworkChanges() {
        open();
        net(TYPE_MOBILE, NETWORK_TYPE_LTE);
        // Init sends the network state, the battery text and then the device info, whose fields
        // are joined with "~", starting with model, release and MAC.
        main.Init();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        net(TYPE_WIFI, 0);
        // Two broadcasts with Wi-Fi active send "1;wifi" only once, so an unchanged state is not
        // reported again; losing the network sends "1;null".
        app.sendBroadcast(change);
        Host.settle();
        app.sendBroadcast(change);
        Host.settle();
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        Host.settle();
        assertEquals(Arrays.asList(U + "1;4g", U + "8;The phone's battery level is[80] ",
                U + "3;" + Build.MODEL + "~" + Build.VERSION.RELEASE + "~" + main.MAC
                        + "~2048~860000000000001~860000000000001", U + "1;wifi", U + "1;null"),
                UnityPlayer.messages);
    }

    /**
     * Broadcasts a battery state, idles the main looper so the receiver takes it in, then calls
     * Init. The battery text is the second-to-last message because the device info follows it, and
     * its fixed start is cut off.
     */
    private String battery(int level, int scale, int status, int health) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
                .putExtra("scale", scale).putExtra("status", status).putExtra("health", health));
        ShadowLooper.idleMainLooper();
        main.Init();
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 2).replace(U + "8;The phone", "");
    }

    @Test
    public void batteryTextFollowsHealthStatusAndLevel() {
        open();
        // Health 3 wins over any status. The shown level is level*100/scale, so 10 of 50 gives 20.
        // While charging, 20 is flagged low and 84 is not, and 85 becomes "will be fully charged".
        // A scale of 0 gives -1.
        assertEquals("'s battery feels very hot! ", battery(50, 100, 2, 3));
        assertEquals("no battery. ", battery(50, 100, 1, 2));
        assertEquals("'s battery is charging, battery level is low[20] ", battery(10, 50, 2, 2));
        assertEquals("'s battery is charging.[84] ", battery(84, 100, 2, 2));
        assertEquals("'s battery will be fully charged. ", battery(85, 100, 2, 2));
        assertEquals(" needs charging right away. ", battery(0, 100, 3, 2));
        assertEquals(" is about ready to be recharged, battery level is low[33] ", battery(33, 100, 4, 2));
        assertEquals("'s battery level is[-1] ", battery(50, 0, 3, 2));
        assertEquals(" is fully charged. ", battery(100, 100, 5, 2));
        assertEquals("'s battery is indescribable! ", battery(50, 100, 6, 2));
    }

    @Test
    public void netStateNamesTheActiveNetwork() {
        open();
        net(TYPE_WIFI, 0);
        // GetNetState both returns the name and sends it to Unity. LTE maps to 4g, HSDPA to 3g and
        // EDGE to 2g, while NR, like no network at all, gives "null".
        assertEquals("wifi", main.GetNetState());
        assertEquals(U + "1;wifi", last());
        net(TYPE_MOBILE, NETWORK_TYPE_LTE);
        assertEquals("4g", main.GetNetState());
        net(TYPE_MOBILE, NETWORK_TYPE_HSDPA);
        assertEquals("3g", main.GetNetState());
        net(TYPE_MOBILE, NETWORK_TYPE_EDGE);
        assertEquals("2g", main.GetNetState());
        net(TYPE_MOBILE, NETWORK_TYPE_NR);
        assertEquals("null", main.GetNetState());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("null", main.GetNetState());
        assertEquals(U + "1;null", last());
    }

    @Test
    public void exitShowsOneDialogAndCancelClosesIt() {
        open();
        // A second Exit while the dialog is up reuses it; after cancelling, the next Exit builds a
        // new one.
        main.Exit();
        AlertDialog exit = (AlertDialog) Host.dialog();
        assertEquals("退出", shadowOf(exit).getTitle());
        assertEquals("确定要退出游戏吗?", shadowOf(exit).getMessage());
        main.Exit();
        assertSame(exit, Host.dialog());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertNull(Host.dialog());
        main.Exit();
        assertNotNull(Host.dialog());
        assertNotSame(exit, Host.dialog());
    }

    @Test
    public void popupShowsMessageAndOptionClickTellsUnity() {
        open();
        // The argument is split at the space: the first part labels the positive button and the
        // second is the message. Clicking the button dismisses the dialog and sends "5;" with an
        // empty payload.
        main.PopupDialog("重試 網絡異常");
        AlertDialog popup = (AlertDialog) Host.dialog();
        assertEquals("提示", shadowOf(popup).getTitle());
        assertEquals("網絡異常", shadowOf(popup).getMessage());
        assertEquals("重試", popup.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, popup.getWindow().getAttributes().type);
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList(U + "5;"), UnityPlayer.messages);
    }

    @Test
    public void showCenterSendsLogoutByOrdinal() {
        open();
        // ShowCenter sends "4;null". The enum order is pinned here because the ordinals are what
        // Unity receives; inserting or moving a value would renumber the messages.
        main.ShowCenter();
        assertEquals(Arrays.asList(U + "4;null"), UnityPlayer.messages);
        assertEquals("[ON_NOTIFICATION, ON_CHANGE_NET_STATE, ON_LOGIN, ON_GET_PHONE_INFO, ON_LOGOUT, ON_CLICK_RETRY, "
                + "ON_CHANGE_USER, ON_WIFI_LVLCHANGE, ON_BATTERY_LVLCHANGE, ON_PICTURE_STATE]",
                Arrays.toString(MessageType.values()));
    }

    /**
     * The crop request must target the given file, ask for a 1:1 crop of 200 by 200 pixels and
     * write it to headIcon.jpg.
     */
    private void assertCrop(String picture) {
        Intent crop = Host.requested;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertTrue(crop.getData().getPath().endsWith("/" + picture));
        assertEquals("1 1 200 200", crop.getIntExtra("aspectX", 0) + " " + crop.getIntExtra("aspectY", 0)
                + " " + crop.getIntExtra("outputX", 0) + " " + crop.getIntExtra("outputY", 0));
        assertEquals("headIcon.jpg", ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
    }

    @Test
    public void cameraAndAlbumPicturesAreCroppedForUnity() {
        open();
        main.OpenCamera();
        Host.settle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Host.requested.getAction());
        // the process was restarted while the camera was up, and the camera returns no intent
        ReflectionHelpers.setStaticField(CameraUtil.class, "takePath", null);
        // With no intent and no saved path, the camera result is still cropped from temp.jpg.
        Host.result(Activity.RESULT_OK, null);
        assertCrop("temp.jpg");
        main.OpenAlbum();
        Host.settle();
        assertEquals(Intent.ACTION_PICK, Host.requested.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Host.requested.getData());
        // An album URI ending in "gone" is answered by opening the picker again instead of
        // cropping. The one ending in 7 is cropped as "7.jpg", and nothing reaches Unity until the
        // crop result arrives.
        Host.result(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/gone")));
        assertEquals(Intent.ACTION_PICK, Host.requested.getAction());
        Host.result(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertCrop("7.jpg");
        assertTrue(UnityPlayer.messages.isEmpty());
        // Even with cropFile cleared, the crop result sends "9;" with the absolute path of
        // headIcon.jpg in the external files directory.
        ReflectionHelpers.setStaticField(CameraUtil.class, "cropFile", null);
        Host.result(Activity.RESULT_OK, null);
        File icon = new File(main.getExternalFilesDir(null), "headIcon.jpg");
        assertEquals(Arrays.asList(U + "9;" + icon.getAbsolutePath()), UnityPlayer.messages);
    }

    @Test
    public void openApkViewsArchiveAndAsksInstallPermission() {
        open();
        File apk = new File(main.getExternalFilesDir(null), "update.apk");
        // The APK is opened through a FileProvider URI, whose authority is the package name plus
        // ".provider", with the package-archive MIME type. Without install permission,
        // REQUEST_INSTALL_PACKAGES is asked with request code 64. Once installs are allowed, the
        // view intent is started again and no new request is made, as the unchanged last request
        // shows.
        main.OpenAPK(apk.getPath());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".provider", apk), view.getData());
        assertEquals("application/vnd.android.package-archive", view.getType());
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(64, asked.requestCode);
        assertEquals(Manifest.permission.REQUEST_INSTALL_PACKAGES, asked.requestedPermissions[0]);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        main.OpenAPK(apk.getPath());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void speechSendsWholeTextOnceOrError() throws Exception {
        open();
        // Three sessions in a row. Each heard text is sent once when speaking stops, and a session
        // with nothing heard sends an error text starting with "&" instead.
        main.onBeginSpeaking();
        SpeechRecognizer.hear("open the gate");
        main.onStopSpeaking();
        main.onBeginSpeaking();
        main.onStopSpeaking();
        main.onBeginSpeaking();
        SpeechRecognizer.hear("hi");
        main.onStopSpeaking();
        Host.settle();
        String s = "SDKInterface.SpeechRecognition ";
        assertEquals(Arrays.asList(s + "open the gate", s + "&No speech was heard. (error code 10118)", s + "hi"),
                UnityPlayer.messages);
        // The private mIat recognizer is read by reflection to check that it returns JSON results
        // in zh_cn with the mandarin accent.
        Field field = CommonBaseActivity.class.getDeclaredField("mIat");
        field.setAccessible(true);
        SpeechRecognizer iat = (SpeechRecognizer) field.get(main);
        assertEquals("json zh_cn mandarin", iat.getParameter(SpeechConstant.RESULT_TYPE) + " "
                + iat.getParameter(SpeechConstant.LANGUAGE) + " " + iat.getParameter(SpeechConstant.ACCENT));
    }

    @Test
    public void jsonParserJoinsFirstCandidateOfEachWord() {
        // The first candidate "w" of each "ws" entry is joined, so "金天" is skipped; text that is
        // not JSON yields "".
        assertEquals("今天天氣好", JsonParser.parseIatResult("{\"sn\":1,\"ls\":true,\"ws\":["
                + "{\"cw\":[{\"w\":\"今天\"},{\"w\":\"金天\"}]},{\"cw\":[{\"w\":\"天氣\"}]},{\"cw\":[{\"w\":\"好\"}]}]}"));
        assertEquals("", JsonParser.parseIatResult("not json"));
    }

    @Test
    public void gameHelpers() {
        open();
        // A missing asset reads as "". The manifest meta-data "channel" is "googleplay", and an
        // absent key gives null. setClipboard makes the text the primary clip.
        assertEquals("", main.getFromAssets("missing.txt"));
        assertEquals("googleplay", CommonBaseActivity.getManifestMeta(main, "channel"));
        assertNull(CommonBaseActivity.getManifestMeta(main, "missing.key"));
        main.setClipboard("code 42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
