/*
 * Robolectric tests of MDialog.Builder's layout rules and of the update prompt that
 * FenteRiaSDKPlatform.getVersion shows over MainActivity. The first test builds dialogs on a
 * LoginActivity and reads their views by id. The second calls getVersion against the stored
 * server, then against a JDK HttpServer whose reply it changes between calls. It checks the dialog
 * on top, the market intent and the listener codes.
 */
package com.fenteria.fenteria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.activity.LoginActivity;
import com.fenteria.fenteria.richsdk.FenteRiaSDKListener;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.sun.net.httpserver.HttpServer;
import com.zt.fcj.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MDialogTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Visibility of the view with that id; a dialog without that view makes this throw
     * NullPointerException.
     */
    private static int shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void buttonRules() {
        Activity a = Host.open(LoginActivity.class, null);
        // Rules traced below. With no positive button, only the negative shows; isNega(false)
        // hides the negative. Type 1 hides the whole button bar and its line. A content view
        // becomes the only child of ll_message, and the message text view is removed. A list of
        // messages is joined with "\n".
        MDialog d = new MDialog.Builder(a, "t", "m").create();
        assertEquals(View.GONE, shown(d, R.id.positiveButton));
        assertEquals(View.VISIBLE, shown(d, R.id.negativeButton));
        d = new MDialog.Builder(a, "t", "m").setPositiveButton("ok", null).isNega(false).create();
        assertEquals(View.VISIBLE, shown(d, R.id.positiveButton));
        assertEquals(View.GONE, shown(d, R.id.negativeButton));
        d = new MDialog.Builder(a, "m").setPositiveButton("ok", null).setType(1).create();
        assertEquals(View.GONE, shown(d, R.id.ll_bottom_btn));
        assertEquals(View.GONE, shown(d, R.id.v_bottom_line));
        View content = new View(a);
        d = new MDialog.Builder(a, "t", "m").setContentView(content).create();
        ViewGroup message = d.findViewById(R.id.ll_message);
        assertEquals(1, message.getChildCount());
        assertSame(content, message.getChildAt(0));
        assertNull(d.findViewById(R.id.message));
        d = new MDialog.Builder(a, "t", Arrays.asList("one", "two")).create();
        assertEquals("one\ntwo", ((TextView) d.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void updateDialogFromGetVersion() throws Exception {
        MainActivity main = Host.open(MainActivity.class, null);
        Host.settle();
        List<Integer> codes = new ArrayList<>();
        FenteRiaSDKPlatform.getInstance().setListener((FenteRiaSDKListener) (code, map) -> codes.add(code));
        FenteRiaSDKPlatform.getInstance().getVersion(main);
        Host.settle();
        Dialog d = Host.dialog();
        assertEquals(MyApp.getStr(R.string.str_download_google), ((TextView) d.findViewById(R.id.title)).getText().toString());
        TextView later = d.findViewById(R.id.negativeButton);
        assertEquals(MyApp.getStr(R.string.str_talk_about_it_later), later.getText().toString());
        // Choosing "later" closes the prompt and gives the listener code 34.
        later.performClick();
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList(34), codes);
        FenteRiaSDKPlatform.getInstance().getVersion(main);
        Host.settle();
        // The positive button opens the store page for this package through a market: URI.
        Host.dialog().findViewById(R.id.positiveButton).performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());

        // Port 0 lets the system pick a free port. The reply sits in a one-element array, so the
        // handler lambda serves whatever the test stores next.
        String[] answer = {"{\"code\":0,\"data\":{\"must\":2}}"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", e -> {
            // The content length is the byte count, which for non-ASCII text differs from the
            // string length.
            byte[] body = answer[0].getBytes();
            e.sendResponseHeaders(200, body.length);
            e.getResponseBody().write(body);
            e.close();
        });
        server.start();
        SPUtils.putString("http_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        FenteRiaSDKPlatform.getInstance().getVersion(main);
        Host.settle();
        // With "must" set to 2 only the positive button is shown, so the prompt cannot be put off.
        assertEquals(View.VISIBLE, shown(Host.dialog(), R.id.positiveButton));
        assertEquals(View.GONE, shown(Host.dialog(), R.id.negativeButton));
        // Next come a reply with no data, then a stopped server and port 1; no dialog is checked
        // for these. Over all five getVersion calls the listener has received three codes, all 34.
        answer[0] = "{\"code\":0}";
        FenteRiaSDKPlatform.getInstance().getVersion(main);
        Host.settle();
        server.stop(0);
        SPUtils.putString("http_url", "http://127.0.0.1:1/");
        FenteRiaSDKPlatform.getInstance().getVersion(main);
        Host.settle();
        assertEquals(Arrays.asList(34, 34, 34), codes);
    }
}
