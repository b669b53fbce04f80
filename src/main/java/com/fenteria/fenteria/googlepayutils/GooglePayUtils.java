/*
 * Drives Google Play in-app purchases for one configurable SKU through a shared static IabHelper,
 * and reports outcomes to the FenteRiaSDKPlatform singleton. init builds the helper once. When
 * setup succeeds, it registers a receiver for purchase-update broadcasts and queries inventory. It
 * also registers a platform listener whose code 43 launches a purchase for the SKU given to
 * setSkuGas. Returned or already owned purchases pass through verifyDeveloperPayload, which
 * forwards order data to the platform via payGooglePay before they are consumed, and failures
 * along the way send platform callback code 8. closeGoolePay tears down the receiver and the
 * helper so that init can run again.
 */
package com.fenteria.fenteria.googlepayutils;

import android.content.IntentFilter;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.entity.SignatureBean;
import com.fenteria.fenteria.richsdk.FenteRiaSDKOrderListener;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.BasicParametersUtils;
import com.fenteria.fenteria.utils.JsonUtils;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.RSAUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

/**
 * @类名: GooglePayUtils
 */

public class GooglePayUtils
{
    /**
     * Empty until setSkuGas is called; every launch, inventory lookup and SKU comparison reads the
     * current value, so it should be set before code 43 arrives.
     */
    private static String SKU_GAS = "";
    static final int RC_REQUEST = 10001; // 请求代码，当我们可以使用我们自己的请求代码时

    /**
     * Shared by all the listeners below; closeGoolePay sets it to null, which is why each
     * asynchronous callback checks for null before using it.
     */
    private static IabHelper mHelper;
    static IabBroadcastReceiver mBroadcastReceiver;




    public static void init()
    {
        // Makes init idempotent: a second call while a helper exists keeps the existing helper,
        // receiver and platform listener.
        if (mHelper != null)
            return;
        mHelper = new IabHelper(MyApp.getAppContext(), BasicParametersUtils.base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        MLog.e("开始设置。");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                MLog.e("Setup finished.");
                if (!result.isSuccess())
                {
                    return;
                }
                // Setup finishes asynchronously, so closeGoolePay may have cleared the helper in
                // the meantime.
                if (mHelper == null)
                    return;
                // Each purchase-update broadcast triggers a fresh inventory query, so an owned
                // SKU_GAS purchase seen later still reaches the consume path.
                mBroadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener()
                {
                    public void receivedBroadcast()
                    {
                        MLog.e("收到广播通知。 查询库存。");
                        try
                        {
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        }
                        catch (IabHelper.IabAsyncInProgressException e)
                        {
                            MLog.e("查询库存时出错。 另一个异步操作正在进行中。");
                        }
                    }
                });
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                MyApp.getAppContext().registerReceiver(mBroadcastReceiver, broadcastFilter);
                MLog.e("安装成功。查询库存");
                try
                {
                    // The first query, run right after setup, picks up any unconsumed SKU_GAS
                    // purchase before new purchases are launched.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    MLog.e("查询库存时出错。 另一个异步操作正在进行中。");
                }
            }
        });
        // Registered as soon as startSetup returns, without waiting for setup to finish.
        FenteRiaSDKPlatform.getInstance().setListener(new FenteRiaSDKOrderListener()
        {
            @Override
            public void onCallBack(int callBackCode, Map<String, String> map)
            {
                switch (callBackCode)
                {
                    case 43:
                        // Example: a map with orderId "A1" launches the flow for SKU_GAS with "A1"
                        // as extra data, and isSuccess later reads the purchase's developer
                        // payload into orderNo and extendInfo.
                        String orderNoSky = map.get("orderId");
                        try
                        {
                            // Launch throws if another async operation is still running; the caller
                            // then hears of the failed purchase.
                            mHelper.launchPurchaseFlow(MyApp.getAppContext().getTopActivity(), SKU_GAS, RC_REQUEST, mPurchaseFinishedListener, orderNoSky);
                        }
                        catch (IabHelper.IabAsyncInProgressException e)
                        {
                            FenteRiaSDKPlatform.getInstance().setCallBack(8, null);
                            MLog.e("启动购买流程时出错。 另一个异步操作正在进行中。");
                        }
                        break;
                    case 44:

                        // Code 44 only answers with callback 8; no billing call is made.
                        FenteRiaSDKPlatform.getInstance().setCallBack(8, null);
                        break;

                }

            }
        });
    }

    public static void setSkuGas(String skuGas)
    {
        SKU_GAS = skuGas;
    }

    public static boolean isHelperNull()
    {
        return mHelper == null;
    }

    public static IabHelper getHelper()
    {
        return mHelper;
    }


    //查询商品列表 并校验时候还有库存
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        //校验库存完成，去消耗
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            MLog.e("查询库存已完成。");
            // A null helper means closeGoolePay ran while the query was pending; this is reported
            // with callback 8.
            if (mHelper == null)
            {
                FenteRiaSDKPlatform.getInstance().setCallBack(8, null);
                MLog.e("Failed to query inventory: " + result);
                return;
            }
            if (result.isFailure())
            {
                FenteRiaSDKPlatform.getInstance().setCallBack(8, null);
                MLog.e("无法查询库存： " + result);
                return;
            }
            MLog.e("查询库存成功。");
            // Only a purchase of the current SKU_GAS is considered; if none is owned, the method
            // ends without any platform callback.
            Purchase gasPurchase = inventory.getPurchase(SKU_GAS);
            //存在需要消耗的商品
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase))
            {
                // The verifyDeveloperPayload check above has a side effect. With a non-empty
                // payload it sends the order to the platform via payGooglePay before consumption
                // starts; an empty payload sends callback 8 and skips consumption.
                MLog.e("我们有SKU。 消费它。");
                try
                {
                    mHelper.consumeAsync(inventory.getPurchase(SKU_GAS), mConsumeFinishedListener);
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    FenteRiaSDKPlatform.getInstance().setCallBack(8, null);
                    MLog.e("消耗SKU时出错。 另一个异步操作正在进行中。");

                }
            }
        }
    };

    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            MLog.e("Purchase finished: " + result + ", purchase: " + purchase);
            // Same null guard as the inventory listener, since the purchase may finish after
            // closeGoolePay.
            if (mHelper == null)
            {
                FenteRiaSDKPlatform.getInstance().setCallBack(8, null);
                MLog.e("Error mHelper: null");
                return;
            }

            // Every failure ends in callback 8, including the response codes that first trigger a
            // consume of the returned purchase.
            if (result.isFailure())
            {


                // 错误码为 -1003 或 7 时，直接消耗掉该商品
                if (result.getResponse() == -1003 || result.getResponse() == 7)
                {
                    // Consumes only when the returned purchase's SKU equals SKU_GAS; if the helper
                    // is busy, the trace is printed and callback 8 below is still sent.
                    if (purchase.getSku().equals(SKU_GAS))
                    {
                        try
                        {
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        }
                        catch (IabHelper.IabAsyncInProgressException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
                FenteRiaSDKPlatform.getInstance().setCallBack(8, null);
                MLog.e("Error purchasing: " + result.toString());
                return;
            }
            else if (!verifyDeveloperPayload(purchase))
            {
                // Only an empty developer payload leads here, since isSuccess returns false in
                // that case alone.
                MLog.e("购买错误。 真实性验证失败。");
                FenteRiaSDKPlatform.getInstance().setCallBack(8, null);
                return;
            }
            MLog.e("Purchase successful.");
            // By now verifyDeveloperPayload has already forwarded the order to the platform;
            // consumption follows only for SKU_GAS, and a purchase of any other SKU is left
            // unconsumed.
            if (purchase.getSku().equals(SKU_GAS))
            {
                MLog.e("购买是SKU。 开始消耗。");

                try
                {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    // A busy helper leaves the purchase unconsumed and sends callback 8, even
                    // though payGooglePay was already called.
                    FenteRiaSDKPlatform.getInstance().setCallBack(8, null);
                }
            }
        }
    };

    //消耗完成回调，只记录日志
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            MLog.e("Consumption finished. Purchase: " + purchase + ", result: " + result);
            // Nothing follows the null check, so consumption results, successful or not, produce
            // no platform callback.
            if (mHelper == null) return;

        }
    };


    /**
     * Delegates to isSuccess after logging the purchase; the boolean it returns decides whether
     * either listener goes on to consume.
     */
    static boolean verifyDeveloperPayload(Purchase p) //判断支付是否完成
    {
        p.getDeveloperPayload();
        MLog.e("googlepay","verifyDeveloperPayload:"+p.toString());
        return isSuccess(p);
    }

    /**
     * Builds the request map for payGooglePay. orderNo and extendInfo both carry the developer
     * payload, and orderNoGoogle the Play order id. entrySignData holds the RSA-encrypted JSON of
     * the purchase's original JSON and signature.
     */
    private static boolean isSuccess(Purchase p)
    {
        Map<String, String> map = new HashMap<>();

        // A null or empty payload sends callback 8 and returns false without calling payGooglePay.
        if (MStringUtils.isNullOrEmpty(p.getDeveloperPayload()))
        {
            FenteRiaSDKPlatform.getInstance().setCallBack(8, null);
            return false;
        }

        map.put("orderNo", p.getDeveloperPayload());
        map.put("orderNoGoogle", p.getOrderId());
        SignatureBean signatureBean = new SignatureBean(p.getOriginalJson(), p.getSignature());
        try
        {
            // The encrypted bytes are turned into a String using the platform default charset.
            map.put("entrySignData", new String(RSAUtil.encryPublicData(JsonUtils.toJson(signatureBean), BasicParametersUtils.publicKeyStr)));
            MLog.e("RSA==", JsonUtils.toJson(signatureBean));
        }
        catch (Exception e)
        {
            // If encryption throws, entrySignData is left out of the map, and callback 8 is sent
            // with the error reported to Bugly; execution still continues to payGooglePay, and
            // true is returned.
            e.printStackTrace();
            FenteRiaSDKPlatform.getInstance().setCallBack(8, null);
            CrashReport.postCatchedException(new Throwable("entrySignData"));
        }

        map.put("extendInfo", p.getDeveloperPayload());

        FenteRiaSDKPlatform.getInstance().payGooglePay(map);
        return true;
    }

    public static void closeGoolePay()
    {
        // The receiver is unregistered before the helper is disposed, and both fields are nulled
        // so a later init rebuilds everything; any exception here is swallowed.
        try
        {
            if (mBroadcastReceiver != null)
            {
                MyApp.getAppContext().unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
            MLog.e("Destroying helper.");
            if (mHelper != null)
            {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
        }catch (Exception e)
        {

        }

    }
}
