// The start: runs the app on Robolectric, its host here, launched as a launcher does, and plays Unity's
// part. Each stdin line is a public method of the running MainActivity and its one argument as Unity
// passes it (e.g. "Init", "UpdateLevel 20", "Pay 0 r1 ext com.gem60 60"), or one of:
//   click <view id> [n]         clicks that view (or its n-th child) on the top screen or its dialog
//   back                        presses back
//   say <words>                 what the microphone stand-in hears
//   result <code> [key=value …] returns a result to the last intent started for result
//                               (key "data" sets the intent's Uri; no pairs: no result intent)
// After each line it prints the SDK callbacks that MainActivity logged, the screen on top, and any dialog or toast text; the Unity stand-in prints
// what Unity receives, the other stand-ins what reaches them.
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.zt.fcj.MainActivity;
import com.zt.fcj.RequestPermissionsActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    private int seenToasts;
    private int seenLogs;

    @Test
    public void run() throws Exception {
        Host.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Host.open(RequestPermissionsActivity.class, launcher);
        Host.settle();
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("failed: " + (e.getCause() != null ? e.getCause() : e));
            }
            report();
        }
    }

    private void command(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : null;
        Dialog dialog = Host.dialog();
        switch (words[0]) {
            case "click":
                String[] target = arg.split(" ");
                View view = Host.view(id(target[0]));
                if (view == null) {
                    throw new IllegalArgumentException("no view " + arg + " on " + (dialog != null ? "the dialog" : "the screen"));
                }
                if (target.length > 1) {
                    view = ((ViewGroup) view).getChildAt(Integer.parseInt(target[1]));
                }
                view.performClick();
                break;
            case "back":
                KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                if (dialog != null) {
                    dialog.dispatchKeyEvent(down);
                    dialog.dispatchKeyEvent(up);
                } else {
                    Host.top().dispatchKeyEvent(down);
                    Host.top().dispatchKeyEvent(up);
                }
                break;
            case "say":
                SpeechRecognizer.hear(arg);
                break;
            case "result":
                String[] parts = arg.split(" ");
                Intent data = parts.length > 1 ? new Intent() : null;
                for (int i = 1; i < parts.length; i++) {
                    String[] pair = parts[i].split("=", 2);
                    if (pair[0].equals("data")) {
                        data.setData(Uri.parse(pair[1]));
                    } else {
                        data.putExtra(pair[0], pair[1]);
                    }
                }
                Host.result(Integer.parseInt(parts[0]), data);
                break;
            default:
                unity(words[0], arg);
        }
        Host.settle();
    }

    /** Calls a method of the running MainActivity as Unity does, and prints what it returns. */
    private void unity(String name, String arg) throws Exception {
        MainActivity main = null;
        for (int i = Host.screens.size() - 1; i >= 0 && main == null; i--) {
            Activity activity = Host.screens.get(i).get();
            main = activity instanceof MainActivity ? (MainActivity) activity : null;
        }
        if (main == null) {
            throw new IllegalStateException("MainActivity is not running");
        }
        int count = arg == null ? 0 : 1;
        for (Class<?> cls = main.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                Class<?>[] types = method.getParameterTypes();
                int given = types.length > 0 && types[0] == Context.class ? types.length - 1 : types.length;
                if (!method.getName().equals(name) || given != count) {
                    continue;
                }
                List<Object> values = new ArrayList<>();
                for (Class<?> type : types) {
                    values.add(type == Context.class ? main : type == int.class ? (Object) Integer.parseInt(arg) : arg);
                }
                method.setAccessible(true);
                Object result = method.invoke(main, values.toArray());
                if (method.getReturnType() != void.class) {
                    System.out.println("returned: " + result);
                }
                return;
            }
        }
        throw new IllegalArgumentException("MainActivity has no method " + name + " taking " + count + " argument(s)");
    }

    private static int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    private void report() {
        // MainActivity's listener logs each SDK callback as "msg:<what> result:<data>"
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("lylx");
        for (; seenLogs < logs.size(); seenLogs++) {
            if (logs.get(seenLogs).msg.startsWith("msg:")) {
                System.out.println("callback " + logs.get(seenLogs).msg);
            }
        }
        Activity top = Host.top();
        List<String> shown = new ArrayList<>();
        if (top != null) {
            texts(top.getWindow().getDecorView(), shown);
        }
        System.out.println("screen: " + (top == null ? "none" : top.getClass().getName()) + (shown.isEmpty() ? "" : " | " + String.join(" | ", shown)));
        Dialog dialog = Host.dialog();
        if (dialog != null) {
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            System.out.println("dialog: " + String.join(" | ", texts));
        }
        for (; seenToasts < ShadowToast.shownToastCount(); seenToasts++) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText() + (view.getId() > 0 ? " [" + name(view.getId()) + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String name(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return String.valueOf(id);
        }
    }
}
