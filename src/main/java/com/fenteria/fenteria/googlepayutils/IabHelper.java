/*
 * Drives the Google Play in-app billing service over a bound interface. startSetup binds the
 * service and checks support. The other calls read mService, which is set only when the connection
 * arrives. Inventory queries and consumes each run on a new thread and post their results to the
 * main thread. A purchase opens Play's buy screen and ends in handleActivityResult, which the
 * owning activity must call from onActivityResult. Only one async operation may be flagged at a
 * time, and starting a second throws IabAsyncInProgressException.
 */
package com.fenteria.fenteria.googlepayutils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * 通过 Google Play 应用内结算服务（第 3 版）完成设置、查询库存、购买和消耗。
 * 购买数据必须用 base64PublicKey 验证签名通过才算购买成功。
 */
public class IabHelper
{
    /**
     * A response of 0 means OK. The negative codes from -1001 on are made by this helper, never by
     * Play, so callers can tell the two sources apart.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Bundle and intent keys of the billing v3 protocol, plus the item type for in-app products,
     * which every call here uses.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    /**
     * Thrown by flagStartAsync when another operation is still flagged. When this happens, nothing
     * of the new operation has started.
     */
    public static class IabAsyncInProgressException extends Exception
    {
        public IabAsyncInProgressException(String message)
        {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    /**
     * Base64 X.509 RSA public key. verifyPurchase decodes and parses it again on each check.
     */
    private final String mSignatureBase64;
    /**
     * Carries results from the worker threads back to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * Set by disposeWhenFinished. A service connection that arrives after this is ignored.
     */
    private boolean mDisposed;
    /**
     * Assigned on connect, and nulled on disconnect or dispose. Queries and consumes capture it
     * once when they start.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Name of the flagged async operation, or null when idle. It is read and written only through
     * the synchronized flag methods.
     */
    private String mAsyncOperation;
    /**
     * The request code and listener of the purchase in flight. handleActivityResult accepts a
     * result only when both match.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey)
    {
        // Only the application context is kept, so the helper holds no activity. bindService and
        // unbindService both use this context.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable)
    {
        mDebugLog = enable;
    }

    private void logDebug(String msg)
    {
        if (mDebugLog)
            Log.d("IabHelper", msg);
    }

    /**
     * 绑定结算服务并检查是否支持应用内商品；结果在服务连上后交给 listener。
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        mServiceConn = new ServiceConnection()
        {
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // A connection that arrives after dispose is dropped without calling the listener.
                if (mDisposed)
                    return;
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try
                {
                    // Asks about API version 3 for in-app items. A non-zero answer becomes a
                    // failed result carrying the same code.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 not supported");
                }
                catch (RemoteException e)
                {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                logDebug("Setup: " + result);
                listener.onIabSetupFinished(result);
            }

            public void onServiceDisconnected(ComponentName name)
            {
                // Only the service reference is cleared here. The setup listener is not called
                // again.
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the service intent explicit and limits the bind to the Play Store
        // package.
        serviceIntent.setPackage("com.android.vending");
        // If binding cannot even start, the listener gets a failed result at once, on the caller's
        // thread, and no connection callback follows.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
    }

    /**
     * 解除绑定；已在后台运行的查询或消耗仍会把结果交给它们的 listener。
     */
    public void disposeWhenFinished()
    {
        // The flag is set before unbinding, so a late onServiceConnected sees it and returns.
        mDisposed = true;
        // Unbinding happens only if startSetup made a connection. A second call finds the
        // connection null and skips it.
        if (mServiceConn != null)
            mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        // Dropping the purchase listener makes any later handleActivityResult return false.
        mPurchaseListener = null;
    }

    /**
     * Synchronized, because worker threads clear the flag while the main thread sets it. For
     * example, with "refresh inventory" still flagged, a consume throws here and no thread is
     * started.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException
    {
        if (mAsyncOperation != null)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync()
    {
        mAsyncOperation = null;
    }

    /**
     * 在后台线程读取已拥有的商品（只收签名验证通过的），在主线程交给 listener。
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException
    {
        // Flagging comes first, so a refused start throws before any thread exists.
        flagStartAsync("refresh inventory");
        // The service is captured now, so a dispose during the query does not change which service
        // the thread calls.
        final IInAppBillingService service = mService;
        new Thread(() ->
        {
            Inventory inv = new Inventory();
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            try
            {
                // A null continuation token asks for the first page of owned items.
                Bundle owned = service.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                int response = owned.getInt(RESPONSE_CODE);
                if (response != BILLING_RESPONSE_RESULT_OK)
                {
                    result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                else
                {
                    // The two lists are paired by index: the i-th signature belongs to the i-th
                    // purchase JSON.
                    ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                    ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                    for (int i = 0; i < dataList.size(); i++)
                    {
                        // An item whose signature fails is logged and left out of the inventory.
                        if (verifyPurchase(dataList.get(i), signatureList.get(i)))
                            inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                        else
                            logDebug("Purchase signature verification FAILED, not added: " + dataList.get(i));
                    }
                }
            }
            catch (RemoteException e)
            {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            }
            catch (JSONException e)
            {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
            // The flag is cleared on the worker thread before posting, so the listener may start
            // the next operation, for example a consume.
            flagEndAsync();
            final IabResult done = result;
            // The listener always runs on the main thread, even on failure, with an inventory that
            // may be partly filled or empty.
            mMainHandler.post(() -> listener.onQueryInventoryFinished(done, inv));
        }).start();
    }

    /**
     * 向结算服务要购买界面（developerPayload 随购买返回）并以 requestCode 启动它；
     * 结果经 Activity.onActivityResult 交给 handleActivityResult。
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException
    {
        // While the buy screen is open, the flag blocks queries and consumes as well as other
        // purchases.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try
        {
            logDebug("Constructing buy intent for " + sku + ", payload " + extraData);
            // extraData becomes the developer payload that comes back inside the purchase JSON.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK)
            {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // The code and listener are stored before the buy screen starts, because the
                // result comes back later through handleActivityResult.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // On success this returns with the operation still flagged. Only
                // handleActivityResult clears it.
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        }
        catch (IntentSender.SendIntentException e)
        {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        }
        catch (RemoteException e)
        {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // On any failure the flag is cleared and the listener hears the result at once, on the
        // caller's thread, with a null purchase.
        mPurchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * 处理购买界面的结果；不是本次购买的 requestCode 返回 false。
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A foreign request code, or no pending purchase, returns false and leaves the flag
        // untouched, so the caller can handle the result itself.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is taken and cleared first, so a repeated result with the same code returns
        // false.
        mPurchaseListener = null;
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_CANCELED)
        {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        }
        else if (data == null)
        {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        }
        else
        {
            // A missing RESPONSE_CODE counts as OK, so only an explicit non-zero code from Play is
            // treated as an error.
            int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK)
            {
                // For example, RESULT_OK with response 5 reports 5. Another resultCode with
                // response 0 reports IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
                result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Problem purchasing item.");
            }
            else if (purchaseData == null || dataSignature == null)
            {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
            }
            else
            {
                try
                {
                    // The purchase is built before the check, so a failed check still hands the
                    // parsed purchase to the listener along with the failure code.
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                    if (verifyPurchase(purchaseData, dataSignature))
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    else
                        result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                }
                catch (JSONException e)
                {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase result: " + result);
        // Runs on the caller's thread, normally inside onActivityResult.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * 在后台线程消耗该购买，在主线程交给 listener。
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException
    {
        // Same single-operation rule as queries: the flag is taken before the thread starts.
        flagStartAsync("consume");
        final IInAppBillingService service = mService;
        new Thread(() ->
        {
            IabResult result;
            try
            {
                // Consumption is keyed by the purchase token read from the purchase JSON. The
                // response code is passed through as given.
                int response = service.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
            }
            catch (RemoteException e)
            {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
            }
            // The flag is cleared before posting, so the listener may start another operation.
            flagEndAsync();
            final IabResult done = result;
            mMainHandler.post(() -> listener.onConsumeFinished(purchase, done));
        }).start();
    }

    /**
     * SHA1withRSA 验证购买数据的签名；公钥（Base64 的 X.509）无法解析或签名不符都算失败。
     */
    private boolean verifyPurchase(String signedData, String signature)
    {
        try
        {
            // The key is decoded and parsed on every call. A bad key throws into the catch, so
            // every purchase then fails.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(keySpec));
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            // The signature is checked over the UTF-8 bytes of the exact JSON string. Any change
            // to that string makes the check fail.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            logDebug("Signature verification failed: " + e);
            return false;
        }
    }
}
