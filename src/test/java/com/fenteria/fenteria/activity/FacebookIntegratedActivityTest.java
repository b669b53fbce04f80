/*
 * Robolectric test that opens the game's main activity, sends a ShareFacebook event, and checks
 * three things: the activity list that appears, the share request started from its second row, and
 * the codes that reach the SDK listeners. Share results go to the share listener, which reports 35
 * for OK and 36 for cancel. A failed activity request reaches the general listener as 30.
 */
package com.fenteria.fenteria.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenteria.fenteria.R;
import com.fenteria.fenteria.richsdk.FenteRiaSDKListener;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.richsdk.FenteRiaSDKShareListener;
import com.fenteria.fenteria.utils.SPUtils;
import com.zt.fcj.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.GameServer;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FacebookIntegratedActivityTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void activitiesListedAndShareResultReachesShareListener() {
        MainActivity main = Host.open(MainActivity.class, null);
        Host.settle();
        List<Integer> codes = new ArrayList<>();
        // Share-listener codes are kept as given and general-listener codes are negated, so one
        // list shows which listener fired and in what order.
        FenteRiaSDKPlatform.getInstance().setListener((FenteRiaSDKShareListener) (code, map) -> codes.add(code));
        FenteRiaSDKPlatform.getInstance().setListener((FenteRiaSDKListener) (code, map) -> codes.add(-code));
        main.SendEvent("ShareFacebook");
        Host.settle();
        LinearLayout list = Host.top().findViewById(R.id.ll_activitys);
        // The list holds two rows, and the second one is the share activity clicked below.
        assertEquals(2, list.getChildCount());
        assertEquals("Share and win\nShare with friends on Facebook", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        Host.settle();
        assertTrue(Host.requester instanceof FacebookIntegratedActivity);
        // The shared link is the test server's base address followed by activity/2, and the row's
        // description is passed as the quote.
        assertEquals(GameServer.start() + "activity/2", Host.requested.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Share with friends on Facebook", Host.requested.getStringExtra("quote"));
        // An OK result followed by a cancelled one gives 35 and then 36 on the share listener.
        Host.result(Activity.RESULT_OK, null);
        Host.result(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(35, 36), codes);

        SPUtils.putString("http_url", "http://127.0.0.1:1/");
        main.SendEvent("ShareFacebook");
        Host.settle();
        assertEquals(Arrays.asList(35, 36, -30), codes);
    }
}
