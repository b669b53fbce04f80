/*
 * Robolectric tests of Google Play billing started from the game's Pay call. Three cases are
 * covered: a payment cancelled and later confirmed by the purchase check, an order-number request
 * that fails before the store is reached, and a purchase with a forged signature. The fourth
 * space-separated field of the Pay string is the SKU, and the order number is sent to the store as
 * the developer payload. Results are read from listener codes, Unity messages, AppsFlyer events
 * and the msg: lines logged under the tag lylx.
 */
package com.fenteria.fenteria.googlepayutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.fenteria.fenteria.richsdk.FenteRiaSDKListener;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.SPUtils;
import com.unity3d.player.UnityPlayer;
import com.zt.fcj.MainActivity;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import host.GameServer;
import host.Host;
import host.PlayStore;

@RunWith(RobolectricTestRunner.class)
public class GooglePayUtilsTest {
    /**
     * Codes received by the listener once listen() has installed it. Tests that never call it
     * leave the list empty.
     */
    private final List<Integer> codes = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() {
        Host.start();
        main = Host.open(MainActivity.class, null);
        Host.settle();
    }

    private void listen() {
        FenteRiaSDKPlatform.getInstance().setListener((FenteRiaSDKListener) (code, map) -> codes.add(code));
    }

    /**
     * Starts a payment and checks what reached the store: the SKU, and a payload of FT followed by
     * digits that also appears as developerPayload in the request. Returns that payload as the
     * order number.
     */
    private String pay() {
        main.Pay("a r1 ext com.gem60 60");
        Host.settle();
        assertEquals("com.gem60", PlayStore.lastSku);
        assertEquals(GooglePayUtils.RC_REQUEST, Host.requestCode);
        assertEquals(PlayStore.lastPayload, Host.requested.getStringExtra("developerPayload"));
        assertTrue(PlayStore.lastPayload.matches("FT\\d+"));
        return PlayStore.lastPayload;
    }

    /**
     * Builds a purchase record for com.gem60 whose payload is the given order number, with a fixed
     * Base64 signature.
     */
    private static Purchase purchase(String payload) throws JSONException {
        return new Purchase("inapp", "{\"orderId\":\"GPA.1\",\"productId\":\"com.gem60\",\"developerPayload\":\""
                + payload + "\",\"purchaseToken\":\"pt\"}", "c2lnbmF0dXJl");
    }

    /**
     * Keeps the part of each lylx log line before its first tab, and only the parts that start
     * with msg:, in the order they were logged.
     */
    private static List<String> said() {
        return ShadowLog.getLogsForTag("lylx").stream().map(l -> l.msg.split("\t")[0])
                .filter(m -> m.startsWith("msg:")).collect(Collectors.toList());
    }

    @Test
    public void payEndsUnpaidThenPaidBehindTheCheck() throws JSONException {
        String orderNo = pay();
        ShadowLog.clear();
        // Cancelling the store screen logs the failure callback and nothing else.
        Host.result(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("msg:支付失败回调"), said());

        // behind the purchase check: the store took the money for this order
        GameServer.markPaid(orderNo);
        ShadowLog.clear();
        // The check on a purchase for the paid order ends in success: the success callback, PaySuc
        // sent to Unity, and an af_purchase event.
        GooglePayUtils.verifyDeveloperPayload(purchase(orderNo));
        Host.settle();
        // no server key here: the encryption fails and logs 8 first
        assertEquals(Arrays.asList("msg:支付失败回调", "msg:支付成功回调"), said());
        assertEquals("SDKInterface.OnMessage 0;PaySuc", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
        assertTrue(AppsFlyerLib.events.contains("af_purchase"));
        // The billing helper is cleared once the flow ends.
        assertTrue(GooglePayUtils.isHelperNull());
    }

    @Test
    public void orderNumberFailureEndsInFailure() {
        listen();
        SPUtils.putString("http_url", "http://127.0.0.1:1/");
        main.Pay("a r1 ext com.gem60 60");
        Host.settle();
        assertEquals(Arrays.asList(8), codes);
        assertTrue(GooglePayUtils.isHelperNull());
        assertNull(PlayStore.lastPayload);
    }

    @Test
    public void forgedPurchaseIsRefused() {
        String orderNo = pay();
        GameServer.markPaid(orderNo);
        listen();
        // A signature that does not match the purchase data is refused even though the server
        // marked the order paid. The listener gets 8 and no purchase event is logged.
        Host.result(Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.2\",\"productId\":\"com.gem60\",\"developerPayload\":\"" + orderNo + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk"));
        assertEquals(Arrays.asList(8), codes);
        assertTrue(AppsFlyerLib.events.isEmpty());
    }
}
