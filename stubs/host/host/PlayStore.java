// Stand-in for the device's Play Store billing service (in-app billing, version 3). It answers unpaid:
// in-app items are supported, nothing is owned, every sku gets a buy intent, but no purchase completes
// here: the buy intent's answer comes from whoever answers the started intent (the user of the start,
// or a test), and without Play's signature no purchase data passes the app's check.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;

public class PlayStore extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;

    /** The sku and developer payload of the last buy intent asked for. */
    public static String lastSku;
    public static String lastPayload;

    private final Application app;

    private PlayStore(Application app) {
        this.app = app;
    }

    /** Registers the stand-in as the service the billing BIND intent reaches on this device. */
    public static void install(Application app) {
        lastSku = null;
        lastPayload = null;
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ShadowApplication device = shadowOf(app);
        device.setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayStore.class.getName()), new PlayStore(app));
        // Connected before bindService returns: the app's setup and inventory query start before
        // its order request, so the purchase flow never meets the query still running.
        device.setBindServiceCallsOnServiceConnectedDirectly(true);
        // the store app also opens market:// links
        ComponentName store = new ComponentName("com.android.vending", "Store");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        lastSku = sku;
        lastPayload = developerPayload;
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(app, 0, buy, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return OK;
    }
}
