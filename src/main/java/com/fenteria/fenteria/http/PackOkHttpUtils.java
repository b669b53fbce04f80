/*
 * Sends form requests to the game server through the OkHttpUtils wrapper, parses each reply into a
 * bean and reports the outcome to a caller's listener. Every request first passes its map through
 * getParamsMap, which adds shared device and session fields to that same map. postHttp and postPay
 * prefix a relative path with a stored "http_url" or ApiConfig.API_URL, while getHttp uses the URL
 * as given. postPay submits a Google purchase, caches the order locally when the request fails and
 * resubmits it on a 10-second timer, up to three more times.
 */
package com.fenteria.fenteria.http;

import android.content.Context;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.GooglePayBean;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.entity.PaySpPutBean;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.JsonUtils;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.MyToast;
import com.fenteria.fenteria.utils.NewDialogUtils;
import com.fenteria.fenteria.utils.SPUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;

public class PackOkHttpUtils {

    /**
     * Callback for one request. onSuccess runs only when the parsed bean has code 0. Every failure
     * path passes an empty string to onError, so callers cannot tell failure causes apart from the
     * argument.
     */
    public interface HttpCallBackListener<T> {
        void onSuccess(T bean, String json) throws JSONException;

        void onError(String exception);
    }

    /**
     * Adds the common fields to the caller's map in place and returns that same map, so the
     * caller's map and the returned one are one object. Keys already present under these names are
     * overwritten. The map must not be null. Token, phone model and system version are read from
     * SPUtils on each call, so they reflect whatever was stored last.
     */
    public static Map<String, String> getParamsMap(Map<String, String> map) {

        map.put("versionNo", "1.0.4");
        map.put("token", SPUtils.getToken());
        map.put("deviceType", "0");
        map.put("lang", "zh_TW");
        map.put("appId", "20190816");
        map.put("phoneModel", SPUtils.getString("phoneModel"));
        map.put("mobileSysVersion", SPUtils.getString("mobileSysVersion"));
        map.put("platformCode", "02");
        MLog.e("--onMap--" + map.toString());
        return map;
    }

    /**
     * Get请求
     *
     * @param url
     * @param isDialog
     * @param params
     * @param listener
     */
    public static <T extends HttpBaseBean> void getHttp(final Context context, final Class<T> clas, final String url, final boolean isDialog, Map<String, String> params, HttpCallBackListener listener) {
        // The loading dialog is shown only when isDialog is set, but the callbacks below dismiss
        // it either way.
        if (isDialog) {
            NewDialogUtils.setNewDialog();
        }

        MLog.e("--urlEnd--" + url);

        // After this call paramsHttp and params refer to the same map, which is why the later
        // branches can report either one.
        final Map<String, String> paramsHttp = getParamsMap(params);

        // The URL is used unchanged here, so callers of getHttp pass a full address rather than a
        // path relative to the API base.
        OkHttpUtils.get()
                .url(url)  //http请求地址
                .params(paramsHttp)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Reached when no response body is delivered. The listener is told before
                        // the dialog closes, and the network toast appears only for dialog
                        // requests.
                        listener.onError("");
                        NewDialogUtils.dismissNewDialog();
                        MLog.e(getClass().getSimpleName(), "--onError--" + e.getMessage());
                        if (paramsHttp != null) {
                            // The request parameters are attached to the crash report as user data
                            // before the exception is posted, so the report carries them.
                            CrashReport.putUserData(context, "--onError--", paramsHttp.toString());
                            CrashReport.postCatchedException(new Throwable("--onError--" + e.getMessage()));
                        }

                        if (isDialog) {
                            MyToast.showMessage(MyApp.getStr(R.string.str_no_network_down_toast));
                        }
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        NewDialogUtils.dismissNewDialog();
                        MLog.e(getClass().getSimpleName(), "--onResponse--" + response);
                        try {
                            // Parses the body into the caller's bean class. T extends HttpBaseBean
                            // so that code and msg are available.
                            final T t = JsonUtils.fromJson(response, clas);
                            // Code 0 is the only success value. Any other code takes the error
                            // branch even though the HTTP exchange itself succeeded.
                            if (t.getCode() == 0) {
                                listener.onSuccess(t, response);
                            } else {
                                if (isDialog) {
                                    // Code 100004 gets no toast, but the listener still receives
                                    // onError for it. With isDialog false, no toast is shown for
                                    // any code.
                                    if (t.getCode() != 100004) {
                                        // Falls back to an empty message when the server sent
                                        // none.
                                        MyToast.showMessage((t != null && !MStringUtils.isNullOrEmpty(t.getMsg())) ?
                                                t.getMsg() : "");
                                    }
                                }

                                if (params != null) {
                                    CrashReport.putUserData(context, "onMap", params.toString());
                                    CrashReport.postCatchedException(new Throwable(response));
                                }
                                listener.onError("");
                            }
                        } catch (Exception e) {
                            if (params != null) {
                                CrashReport.putUserData(context, "--onError--", params.toString());
                                CrashReport.postCatchedException(new Throwable("--onError--" + e.getMessage()));
                            }
                            listener.onError("");
                            MLog.e(getClass().getSimpleName(), "--Exception--" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * post请求
     *
     * @param url
     * @param isDialog
     * @param map
     * @param listener
     */
    public static <T extends HttpBaseBean> void postHttp(final Context context, final Class<T> clas, final String url, final boolean isDialog, final Map<String, String> map, final HttpCallBackListener listener) {
        if (isDialog) {
            NewDialogUtils.setNewDialog();
        }

        //获取token、渠道、包、包版本等参数
        final Map<String, String> paramsHttp = getParamsMap(map);

        // A non-empty "http_url" preference wins over ApiConfig.API_URL. For example, with nothing
        // stored, url "user/register" becomes API_URL + "user/register"; with a stored base it
        // becomes that base plus the same path. Neither branch adds a slash, so the base must end
        // with one.
        String urlEnd = "";
        if (MStringUtils.isNullOrEmpty(SPUtils.getString("http_url"))) {
            urlEnd = ApiConfig.API_URL + url;
        } else {
            urlEnd = SPUtils.getString("http_url") + url;
        }
        MLog.e("--urlEnd--" + urlEnd);
        OkHttpUtils.post()
                .url(urlEnd)  //http请求地址
                .params(paramsHttp)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listener.onError("");
                        NewDialogUtils.dismissNewDialog();
                        MLog.e(getClass().getSimpleName(), "--onError--" + e.getMessage());
                        if (paramsHttp != null) {
                            CrashReport.putUserData(context, "--onError--", paramsHttp.toString());
                            // Unlike getHttp, this failure report also carries the stored login
                            // name.
                            CrashReport.putUserData(context, "--loginName--", SPUtils.getString("loginName"));
                            CrashReport.postCatchedException(new Throwable("--onError--" + e.getMessage()));
                        }

                        if (isDialog) {
                            MyToast.showMessage(MyApp.getStr(R.string.str_no_network_down_toast));
                        }
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        NewDialogUtils.dismissNewDialog();
                        MLog.e(getClass().getSimpleName(), "--onResponse--" + response);
                        try {
                            final T t = JsonUtils.fromJson(response, clas);
                            if (t.getCode() == 0) {
                                listener.onSuccess(t, response);
                            } else {
                                if (isDialog) {
                                    if (t.getCode() != 100004) {
                                        MyToast.showMessage((t != null && !MStringUtils.isNullOrEmpty(t.getMsg())) ?
                                                t.getMsg() : "");
                                    }
                                }

                                if (paramsHttp != null) {
                                    CrashReport.putUserData(context, "onMap", paramsHttp.toString());
                                    CrashReport.postCatchedException(new Throwable(response));
                                }
                                listener.onError("");
                            }
                        } catch (Exception e) {
                            if (paramsHttp != null) {
                                CrashReport.putUserData(context, "--onError--", paramsHttp.toString());
                                CrashReport.postCatchedException(new Throwable("--onError--" + e.getMessage()));
                            }
                            listener.onError("");
                            MLog.e(getClass().getSimpleName(), "--Exception--" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * 谷歌充值回调，提交订单信息
     *
     * @param type
     * @param map
     * @param listener
     */
    public static <T extends HttpBaseBean> void postPay(final Context context, final Class<T> clas, final String url, final int type, final Map<String, String> map, final HttpCallBackListener listener) {
        // type counts attempts. 0 is the first call from the purchase flow, and 1 to 3 are the
        // timed resubmissions scheduled from onError. Only the first attempt shows the loading
        // dialog.
        if (type == 0) {
            NewDialogUtils.setNewDialog();
        }

        // The Google order number is taken out of the map so it is not sent with the form. It is
        // still kept here as the cache key for the local pay map.
        final String orderNoGoogle = map.get("orderNoGoogle");
        map.remove("orderNoGoogle");
        MLog.e("--orderNoGoogle--" + orderNoGoogle);

        //获取token、渠道、包、包版本等参数
        final Map<String, String> paramsHttp = getParamsMap(map);

        // The base URL is chosen the same way as in postHttp: a stored "http_url" first, otherwise
        // ApiConfig.API_URL.
        String urlEnd = "";
        if (MStringUtils.isNullOrEmpty(SPUtils.getString("http_url"))) {
            urlEnd = ApiConfig.API_URL + url;
        } else {
            urlEnd = SPUtils.getString("http_url") + url;
        }
        MLog.e("--urlEnd--" + urlEnd);
        ((PostFormBuilder) OkHttpUtils.post()
                .url(urlEnd)  //http请求地址
        ).params(paramsHttp)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // This callback neither notifies the listener nor shows a toast directly.
                        // On the first attempt both happen later, inside the timer task.
                        NewDialogUtils.dismissNewDialog();
                        MLog.e("--onError--" + e.getMessage());

                        //提交失败时缓存订单并延时再次提交
                        if (paramsHttp != null) {
                            // Reports the order number, login name, sign data and Google order
                            // number before caching, so a failed submission can be matched to the
                            // player.
                            CrashReport.putUserData(MyApp.getAppContext(), "orderNo", paramsHttp.get("orderNo"));
                            CrashReport.putUserData(MyApp.getAppContext(), "loginName", SPUtils.getString("loginName"));
                            CrashReport.putUserData(MyApp.getAppContext(), "entrySignData", paramsHttp.get("entrySignData"));
                            CrashReport.putUserData(MyApp.getAppContext(), "orderNoGoogle", orderNoGoogle);
                            CrashReport.postCatchedException(new Throwable(paramsHttp.get("orderNo") + SPUtils.getString("loginName")));

                            //把订单信息缓存到本地
                            paramsHttp.put("orderNoGoogle", orderNoGoogle);
                            // paramsHttp is the caller's map, so putting orderNoGoogle back on the
                            // line above restores it in map as well, and the retry reads and
                            // removes it again. The cached entry is keyed by orderNoGoogle and
                            // holds the whole form as JSON. removePayMap in onResponse deletes it
                            // once any reply arrives.
                            SPUtils.addPayMap(new PaySpPutBean(orderNoGoogle, JsonUtils.toJson(paramsHttp)));

                            // Runs once about 10 seconds later on the Timer's own thread. Failures
                            // step type 0→1→2→3. A failure at type 3 still schedules a task, but
                            // no branch matches it, so resubmission stops after three retries.
                            // Only the step from type 0 shows the toast and calls onError.
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() { // 任务代码
                                    if (type == 0) {

                                        MyToast.showMessage(MyApp.getStr(R.string.str_no_network_down_toast));
                                        listener.onError("");

                                        // Resubmits with the same map, which by now holds the
                                        // common fields and orderNoGoogle again, so the next
                                        // attempt caches under the same key.
                                        PackOkHttpUtils.postPay(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.DO_GOOGLE_PAY, 1, map, listener);
                                    } else if (type == 1) {

                                        PackOkHttpUtils.postPay(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.DO_GOOGLE_PAY, 2, map, listener);
                                    } else if (type == 2) {

                                        PackOkHttpUtils.postPay(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.DO_GOOGLE_PAY, 3, map, listener);
                                    }
                                }
                            };
                            // A new Timer is created for each failure, and schedule runs the task
                            // once after 10000 ms.
                            Timer timer = new Timer();
                            timer.schedule(task, 10000L);
                        }
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        NewDialogUtils.dismissNewDialog();
                        MLog.e("--onResponse--" + response);
                        try {
                            // The cached order is dropped as soon as any body arrives, before
                            // parsing and whatever the result code. Only transport failures
                            // therefore leave an entry in the pay map.
                            SPUtils.removePayMap(orderNoGoogle);

                            final GooglePayBean bean = JsonUtils.fromJson(response, GooglePayBean.class);
                            // Only the first attempt acts on the response. For retries, a reply
                            // only clears the cache and the listener is never called.
                            if (type == 0) {
                                if (bean.getCode() == 0) {
                                    listener.onSuccess(bean, response);

                                    //如果订单充值状态有变动，进行af打点，af付费事件
                                    if (bean.getResult() == 1) {
                                        // The purchase event fires only when result is 1. Revenue
                                        // is sent as a string of the amount, and quantity is fixed
                                        // at 1 per order.
                                        Map<String, Object> eventValue = new HashMap<String, Object>();
                                        eventValue.put("af_revenue", String.valueOf(bean.getAmount()));
                                        eventValue.put("af_currency", bean.getCurrency());
                                        eventValue.put("af_quantity", 1);
                                        eventValue.put("af_content_id", bean.getProductId());
                                        FenteRiaSDKPlatform.getInstance().setAfEvent("af_purchase", eventValue);
                                    }

                                    //如果购买的是月卡，打点
                                    if (bean.getIsMonthCard() == 1) {
                                        // For a month card, the event name comes from the server's
                                        // monthSuffix. It is sent only when non-empty, with no
                                        // values attached.
                                        MLog.e("getIsMonthCard");
                                        if (!MStringUtils.isNullOrEmpty(bean.getMonthSuffix()))
                                        {
                                            MLog.e(bean.getMonthSuffix());
                                            FenteRiaSDKPlatform.getInstance().setAfEvent(bean.getMonthSuffix(), null);
                                        }
                                    }
                                } else {
                                    //如果错误是第一次进来，toast提示，第二进来不提示
                                    if (type == 0) {
                                        // As in the other requests, code 100004 produces no toast,
                                        // while other codes show the server's message or an empty
                                        // one.
                                        if (bean.getCode() != 100004) {
                                            MyToast.showMessage((bean != null && !MStringUtils.isNullOrEmpty(bean.getMsg())) ?
                                                    bean.getMsg() : "");
                                        }
                                    }

                                    // The server's rejection is reported to the listener, and the
                                    // reply is posted to crash reporting along with the form. The
                                    // order is not re-queued, because its cache entry was already
                                    // removed above.
                                    listener.onError("");
                                    if (paramsHttp != null) {
                                        CrashReport.putUserData(context, "onMap", paramsHttp.toString());
                                        CrashReport.postCatchedException(new Throwable(response));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure notifies the listener only on the first attempt, in
                            // line with retries staying silent.
                            if (type == 0) {
                                listener.onError("");
                            }
                            // map is the same object as paramsHttp here, so the report includes
                            // the common fields too.
                            if (map != null) {
                                CrashReport.putUserData(context, "onMap", map.toString());
                                CrashReport.postCatchedException(new Throwable(e.getMessage()));
                            }
                            MLog.e(getClass().getSimpleName(), "--Exception--" + e.getMessage());
                        }
                    }
                });
    }
}
