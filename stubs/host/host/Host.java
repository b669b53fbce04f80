// Stand-in for the device that hosts the app: on Robolectric it starts the game-server and Play Store
// stand-ins, grants what the permission gate asks for, opens each screen of this app that the app starts,
// closes finished ones, and lets the main looper and the network settle. Used by the start and the tests.
package host;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.fenteria.fenteria.googlepayutils.GooglePayUtils;
import com.fenteria.fenteria.utils.MViewUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.unity3d.player.UnityPlayer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    /** The screens the host has opened, bottom first. */
    public static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** The last intent started for result: who asked, its request code and the intent. */
    public static Activity requester;
    public static int requestCode;
    public static Intent requested;
    private static final List<ShadowActivity.IntentSenderRequest> senders = new ArrayList<>();

    /** Starts the stand-ins and grants the permissions the gate asks for. */
    public static void start() {
        GameServer.start();
        // a fresh device for each run: nothing is left from an earlier one
        screens.clear();
        senders.clear();
        requester = null;
        UnityPlayer.messages.clear();
        AppEventsLogger.events.clear();
        AppsFlyerLib.events.clear();
        LoginManager.loggedOut = false;
        GoogleSignInClient.signedOut = false;
        // the app's process starts anew: its billing receiver belonged to the last one
        ReflectionHelpers.setStaticField(GooglePayUtils.class, "mBroadcastReceiver", null);
        GooglePayUtils.closeGoolePay();
        ReflectionHelpers.setStaticField(MViewUtils.class, "lastClickTime", -1000L);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 2048L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("scale", 100).putExtra("status", 3));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        PlayStore.install(app);
        Robolectric.setupContentProvider(Gallery.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens a screen as the system would and returns it. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        Activity below = top();
        if (below != null) {
            screen(below).pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    public static Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** Runs the main looper until the network is quiet, following the screens the app starts and ends. */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        for (int quiet = 0, i = 0; quiet < 3 && i < 1000; i++) {
            looper.idle();
            follow();
            if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0) {
                quiet = 0;
            } else {
                looper.runToEndOfTasks();
                quiet++;
            }
            sleep();
        }
        // the person at the screen is slower than a fast click
        looper.idleFor(Duration.ofSeconds(1));
    }

    /** Returns a result to the last intent started for result, as the other app would. */
    public static void result(int resultCode, Intent data) {
        Uri output = requested.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (resultCode == Activity.RESULT_OK && output != null) {
            // the crop app writes its picture where it was asked to
            write(output);
        }
        shadowOf(requester).callOnActivityResult(requestCode, resultCode, data);
        settle();
    }

    /** The view with this id on the dialog now showing, else on the top screen; null if none. */
    public static View view(int id) {
        Dialog dialog = dialog();
        return dialog != null ? dialog.findViewById(id) : top().findViewById(id);
    }

    /** The dialog now showing, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void follow() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult forResult;
        // the device keeps one list of them: the screen on top is the one that asked
        while (top() != null && (forResult = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            if (forResult.requestCode >= 0) {
                asked(top(), forResult.requestCode, forResult.intent);
            }
        }
        for (ActivityController<? extends Activity> controller : screens) {
            ShadowActivity shadow = shadowOf(controller.get());
            ShadowActivity.IntentSenderRequest sender = shadow.getLastIntentSenderRequest();
            if (sender != null && !senders.contains(sender)) {
                senders.add(sender);
                asked(controller.get(), sender.requestCode,
                        shadowOf(((RoboIntentSender) sender.intentSender).getPendingIntent()).getSavedIntent());
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                try {
                    open(Class.forName(component.getClassName()).asSubclass(Activity.class), intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                System.out.println("other app: " + intent.toUri(0));
            }
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = screens.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == screens.size() - 1;
                screens.remove(i);
                controller.pause().stop().destroy();
                if (wasTop && !screens.isEmpty() && !top().isFinishing()) {
                    screen(top()).restart().start().resume();
                }
            }
        }
    }

    private static void asked(Activity activity, int code, Intent intent) {
        boolean again = requested != null && requestCode == code && requested.filterEquals(intent);
        requester = activity;
        requestCode = code;
        requested = intent;
        if (!again) {
            System.out.println("asked for result " + code + ": " + intent.toUri(0));
        }
    }

    private static ActivityController<? extends Activity> screen(Activity activity) {
        for (ActivityController<? extends Activity> controller : screens) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new IllegalStateException("not a screen: " + activity);
    }

    private static void write(Uri output) {
        try {
            if ("file".equals(output.getScheme())) {
                new FileOutputStream(output.getPath()).close();
            }
        } catch (Exception e) {
            System.out.println("could not write " + output + ": " + e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Stand-in for the device's media store: a picked image id resolves to a file in the app's files; other items have no row. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = new File(getContext().getExternalFilesDir(null), uri.getLastPathSegment() + ".jpg");
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getLastPathSegment().matches("\\d+")) {
                cursor.addRow(new Object[]{file.getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
