/*
 * Singleton facade that turns game requests into HTTP calls through PackOkHttpUtils and reports
 * each outcome as an integer code plus an optional string map to a registered listener. Login
 * state lives in SPUtils keys such as loginName, token, userId and http_url, so the login, logout
 * and request methods read and clear that store rather than fields of this class. init is the
 * expected first call: it replays stored unfinished Google payments, resolves the base URL from
 * the CDN endpoint when one is configured, then runs system init. Results go to one of three
 * listener slots (general, order, share), and a result whose slot is empty is dropped.
 */
package com.fenteria.fenteria.richsdk;

import android.app.Activity;
import android.content.DialogInterface;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.activity.BindAccountActivity;
import com.fenteria.fenteria.activity.FacebookIntegratedActivity;
import com.fenteria.fenteria.activity.LoginActivity;
import com.fenteria.fenteria.entity.AllActivitysBean;
import com.fenteria.fenteria.entity.BindAccountBean;
import com.fenteria.fenteria.entity.GetCdnban;
import com.fenteria.fenteria.entity.GetOrderNoBean;
import com.fenteria.fenteria.entity.GetShareBean;
import com.fenteria.fenteria.entity.GetVersionBean;
import com.fenteria.fenteria.entity.GooglePayBean;
import com.fenteria.fenteria.entity.HttpBaseBean;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.entity.LoginInitBean;
import com.fenteria.fenteria.entity.PaySpPutBean;
import com.fenteria.fenteria.entity.SysInitBean;
import com.fenteria.fenteria.googlepayutils.GooglePayUtils;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.utils.FaceBookUtils;
import com.fenteria.fenteria.utils.GoogleUtils;
import com.fenteria.fenteria.utils.JsonUtils;
import com.fenteria.fenteria.utils.MDialog;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The update dialog and the three listeners are instance fields, so every caller of getInstance
 * shares them and a later setListener call replaces an earlier one.
 */
public final class FenteRiaSDKPlatform {

    /**
     * Last update dialog built by dialogForUpdate; it is replaced on every version check that
     * returns data.
     */
    private MDialog mDialog;
    /**
     * volatile, so the double-checked lock in getInstance publishes a fully constructed object to
     * other threads.
     */
    private volatile static FenteRiaSDKPlatform instance;

    /**
     * 声明回调函数
     */
    private FenteRiaSDKListener fenteRiaSDKListener;

    /**
     * Receives share results through setShareBack.
     */
    private FenteRiaSDKShareListener fenteRiaSDKShareListener;

    /**
     * Receives order-number results through setOrderBack.
     */
    private FenteRiaSDKOrderListener fenteRiaOrderSDKListener;


    /**
     * Public, but the shared object comes from getInstance, and several methods below call
     * getInstance() rather than this, so results from those calls reach only the shared instance's
     * listener.
     */
    public FenteRiaSDKPlatform() {
    }

    /**
     * The unlocked null check avoids synchronizing once the instance exists; the second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static FenteRiaSDKPlatform getInstance() {
        if (instance == null) {
            synchronized (FenteRiaSDKPlatform.class) {
                if (instance == null) {
                    instance = new FenteRiaSDKPlatform();
                }
            }
        }
        return instance;
    }

    /**
     * Unfinished payments are replayed before anything else. With no CDN endpoint configured,
     * http_url is set to empty; otherwise the CDN reply's data becomes http_url when code is 0 and
     * data is non-empty, else a stored http_url is kept and only an empty one falls back to
     * ApiConfig.API_URL. System init runs on every path, including a CDN network error, so init
     * always ends in a 1 or 2 report from setSysInit.
     */
    public void init(final Map<String, String> map) {
        getUnfinishedOrder();
        //getCdnban
        if (MStringUtils.isNullOrEmpty(ApiConfig.CDN_INIT)) {
            SPUtils.putString("http_url", "");
            setSysInit(map);
        } else {
            PackOkHttpUtils.getHttp(MyApp.getAppContext(), GetCdnban.class, ApiConfig.CDN_INIT, true, map, new PackOkHttpUtils.HttpCallBackListener<GetCdnban>() {
                @Override
                public void onSuccess(GetCdnban bean, String msg) {
                    Map<String, String> mapSb = new HashMap<>();
                    mapSb.put("sandBoxMode", "1");
                    if (bean.getCode() == 0 && !MStringUtils.isNullOrEmpty(bean.getData())) {
                        SPUtils.putString("http_url", bean.getData());
                    } else {
                        if(MStringUtils.isNullOrEmpty(SPUtils.getString("http_url"))){
                            SPUtils.putString("http_url", ApiConfig.API_URL);
                        }
                    }
                    setSysInit(map);
                }

                @Override
                public void onError(String error) {
                    setSysInit(map);
                }
            });
        }

    }

    /**
     * Posts the caller's init map to SYS_INIT. Code 0 stores protocolUrl in SPUtils and reports 1;
     * any other code, or a network error, reports 2. Each report carries a new map holding
     * sandBoxMode set to 1.
     */
    private void setSysInit(Map<String, String> map) {
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), SysInitBean.class, ApiConfig.SYS_INIT, true, map, new PackOkHttpUtils.HttpCallBackListener<SysInitBean>() {
            @Override
            public void onSuccess(SysInitBean bean, String msg) {
                Map<String, String> map = new HashMap<>();
                map.put("sandBoxMode", "1");
                if (bean.getCode() == 0) {
                    SPUtils.putString("protocolUrl", bean.getProtocolUrl());
                    setCallBack(1, map);
                } else {
                    setCallBack(2, map);
                }
            }

            @Override
            public void onError(String error) {
                Map<String, String> map = new HashMap<>();
                map.put("sandBoxMode", "1");
                setCallBack(2, map);
            }
        });
    }

    /**
     * The same event name goes to Facebook app events, with the current top activity as the
     * logger's context, and to AppsFlyer with no attributes.
     */
    public void setEvent(final String event) {
        AppEventsLogger logger = AppEventsLogger.newLogger(MyApp.getAppContext().getTopActivity());
        logger.logEvent(event);
        setAfEvent(event, null);
    }

    public void setAfEvent(final String event, Map<String, Object> map) {
        AppsFlyerLib.getInstance().trackEvent(MyApp.getAppContext(), event, map);
    }


    /**
     * Sends an empty body to the version endpoint. Code 0 without data reports 34, the same code
     * the update dialog's negative button reports; code 0 with data builds the dialog and shows
     * it; a network error also reports 34; a non-zero code reports nothing.
     */
    public void getVersion(final Activity activity) {
        Map<String, String> map = new HashMap<>();
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), GetVersionBean.class, ApiConfig.SYS_GETVERSION, true, map, new PackOkHttpUtils.HttpCallBackListener<GetVersionBean>() {
            @Override
            public void onSuccess(GetVersionBean bean, String msg) {
                if (bean.getCode() == 0) {
                    if (bean.getData() == null) {
                        setCallBack(34, null);
                    } else {
                        // getMust is passed on as must and only decides which builder settings
                        // dialogForUpdate applies.
                        dialogForUpdate(activity, bean.getData().getMust());
                        if (mDialog != null) {
                            if (!mDialog.isShowing())
                                mDialog.show();
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                setCallBack(34, null);

            }
        });
    }

    /**
     * Builds the update dialog into mDialog but does not show it; getVersion does that. isGoogle
     * is a final true, so the positive button opens GoogleUtils.rateNow for the activity, while
     * the negative button dismisses the dialog and reports 34.
     */
    private void dialogForUpdate(final Activity activity, int must) {

        final boolean isGoogle = true;
        MLog.e("platformCode:02 isGoogle:" + isGoogle);

        String str = MyApp.getStr(R.string.str_download_google);


        MDialog.Builder builder = new MDialog.Builder(activity, str, "");
        builder.setPositiveButton(MyApp.getStr(R.string.str_update_immediately), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isGoogle) {
                    GoogleUtils.rateNow(activity);
                } else {
                    setCallBack(33, null);
                }
            }
        });
        builder.setNegativeButton(MyApp.getStr(R.string.str_talk_about_it_later),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setCallBack(34, null);
                    }
                });
        // must of 2 passes false to builder.isNega and any other value passes true;
        // setCancelable(false) is applied in both cases.
        if (must == 2) {
            builder.isNega(false);
            builder.setCancelable(false);
        } else {
            builder.isNega(true);
            builder.setCancelable(false);
        }
        mDialog = builder.create();
    }


    /**
     * Asks the server whether the stored loginName still has a session. Code 0 with lgFlag true
     * reports 3 with token, userId, loginName and platform, where platform is read from the type
     * key; lgFlag false, or a network error, opens LoginActivity; a non-zero code does nothing at
     * all.
     */
    public void loginInit() {
        Map<String, String> map = new HashMap<>();
        map.put("loginName", SPUtils.getString("loginName"));
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), LoginInitBean.class, ApiConfig.USER_LOGIN_INIT, true, map, new PackOkHttpUtils.HttpCallBackListener<LoginInitBean>() {
            @Override
            public void onSuccess(LoginInitBean bean, String msg) {
                if (bean.getCode() == 0) {
                    if (bean.getData().isLgFlag()) {
                        Map<String, String> map = new HashMap<>();
                        map.put("token", SPUtils.getString("token"));
                        map.put("userId", SPUtils.getString("userId"));
                        map.put("loginName", SPUtils.getString("loginName"));
                        map.put("platform", SPUtils.getString("type"));
                        setCallBack(3, map);
                    } else {
                        MyApp.getAppContext().startMyAppAct(LoginActivity.class);
                    }
                }

            }

            @Override
            public void onError(String error) {
                MyApp.getAppContext().startMyAppAct(LoginActivity.class);
            }
        });
    }

    /**
     * No stored loginName opens LoginActivity at once; otherwise loginInit checks the saved
     * session with the server first.
     */
    public void doLogin() {
        String loginName = SPUtils.getString("loginName");
        if (MStringUtils.isNullOrEmpty(loginName)) {
            MyApp.getAppContext().startMyAppAct(LoginActivity.class);
        } else {
            getInstance().loginInit();
        }

    }

    /**
     * Facebook and Google sessions are signed out before anything else. With a stored loginName
     * the server logout is requested first, and success and failure both clear user info and
     * restart login, so a failed request never blocks switching accounts.
     */
    public void changeAccount() {
        String loginName = SPUtils.getString("loginName");
        fbAndGpLoginOut();
        if (MStringUtils.isNullOrEmpty(loginName)) {
            SPUtils.clearUserInfo();
            doLogin();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("loginName", loginName);
            PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.USER_LOGINOUT, true, map, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
                @Override
                public void onSuccess(HttpBaseBean bean, String msg) {
                    SPUtils.clearUserInfo();
                    doLogin();
                }

                @Override
                public void onError(String error) {
                    SPUtils.clearUserInfo();
                    doLogin();
                }
            });
        }

    }

    /**
     * Signs out of Facebook and Google on any server reply, before the reply code is checked; only
     * code 0 with bgFlag true opens BindAccountActivity. A network error reports 49 and leaves
     * third-party sessions as they were.
     */
    public void bindAccount() {
        Map<String, String> map = new HashMap<>();
        map.put("loginName", SPUtils.getString("loginName"));
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), BindAccountBean.class, ApiConfig.USER_BINDINGCHECK, true, map, new PackOkHttpUtils.HttpCallBackListener<BindAccountBean>() {
            @Override
            public void onSuccess(BindAccountBean bean, String msg) {
                fbAndGpLoginOut();
                if (bean.getCode() == 0) {
                    if (bean.getData().isBgFlag()) {
                        MyApp.getAppContext().startMyAppAct(BindAccountActivity.class);
                    }
                }
            }

            @Override
            public void onError(String error) {
                getInstance().setCallBack(49, null);
            }
        });
    }

    /**
     * Adds loginName to the caller's map, which is changed in place, then uploads it. Code 0
     * reports 41 and a network error reports 42; a non-zero code reports nothing.
     */
    public void setRoleInfo(Map<String, String> map) {

        map.put("loginName", SPUtils.getString("loginName"));
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), LoginBean.class, ApiConfig.USER_SETTING_INFO, false, map, new PackOkHttpUtils.HttpCallBackListener<LoginBean>() {
            @Override
            public void onSuccess(LoginBean bean, String msg) {
                if (bean.getCode() == 0) {
                    setCallBack(41, null);
                }

            }

            @Override
            public void onError(String error) {
                setCallBack(42, null);
            }
        });
    }


    /**
     * Makes no network request. A missing or empty roleLevel reports 40; otherwise fixed milestone
     * levels log an event and 39 is reported either way.
     */
    public void onRoleLevelUpgrade(Map<String, String> map) {

        map.put("loginName", SPUtils.getString("loginName"));
        String roleLevel = map.get("roleLevel");
        if (MStringUtils.isNullOrEmpty(roleLevel)) {
            setCallBack(40, null);
        } else {
            // Plain string equality, so roleLevel 20 logs level20 to Facebook and AppsFlyer, while
            // 21 or 020 logs nothing.
            if (roleLevel.equals("2") || roleLevel.equals("7") || roleLevel.equals("20") || roleLevel.equals("40") || roleLevel.equals("73") || roleLevel.equals("100") || roleLevel.equals("126") || roleLevel.equals("140") || roleLevel.equals("160") || roleLevel.equals("180")) {
                getInstance().setEvent("level" + roleLevel);
            }
            setCallBack(39, null);
        }
    }

    /**
     * Adds loginName to the caller's map in place. Code 0 reports 37 and a network error reports
     * 38; a non-zero code reports nothing.
     */
    public void onRoleNameUpdate(Map<String, String> map) {

        map.put("loginName", SPUtils.getString("loginName"));

        PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.USER_UPDATEROLENAME, false, map, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
            @Override
            public void onSuccess(HttpBaseBean bean, String msg) {
                if (bean.getCode() == 0) {
                    setCallBack(37, null);
                }
            }

            @Override
            public void onError(String error) {
                setCallBack(38, null);
            }
        });
    }

    /**
     * Sends the caller's map with loginName added; the reply is passed to no listener.
     */
    public void getUserInfo(Map<String, String> map) {
        map.put("loginName", SPUtils.getString("loginName"));
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.USER_GETUSERINFO, false, map, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
            @Override
            public void onSuccess(HttpBaseBean bean, String msg) {
                bean.getCode();
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * The caller's map is the request body and is passed on unchanged to the Facebook share
     * together with the server's content and link. A network error reports 36; a non-zero code
     * reports nothing.
     */
    public void doShare(final Activity activity, final Map<String, String> shareMap) {
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), GetShareBean.class, ApiConfig.USER_GETSHARE, true, shareMap, new PackOkHttpUtils.HttpCallBackListener<GetShareBean>() {
            @Override
            public void onSuccess(GetShareBean bean, String msg) {
                if (bean.getCode() == 0) {
                    getInstance().setShare(activity, bean.getData().getContent(), bean.getData().getLinkUrl(),shareMap);
                }
            }

            @Override
            public void onError(String error) {
                setCallBack(36, null);
            }
        });
    }

    /**
     * Delegates the Facebook share to FaceBookUtils.setShareFaceBook.
     */
    public void setShare(final Activity activity, String content, String linkurl, Map<String, String> shareMap) {
        FaceBookUtils.getInstance().setShareFaceBook(activity, content, linkurl,shareMap);
    }

    /**
     * Same arguments as setShare, routed to FaceBookUtils.setShareActFaceBook instead.
     */
    public void setShareAct(final Activity activity, String content, String linkurl, Map<String, String> shareMap) {
        FaceBookUtils.getInstance().setShareActFaceBook(activity, content, linkurl,shareMap);
    }

    /**
     * General result channel used by most methods here; with no listener registered the result is
     * lost, so setListener should come before init or any request.
     */
    public void setCallBack(int code, final Map<String, String> map) {
        if (fenteRiaSDKListener != null) {
            fenteRiaSDKListener.onCallBack(code, map);
        }

    }

    /**
     * The three setListener overloads choose the slot by argument type, and each replaces the
     * previous listener of that type.
     */
    public void setListener(FenteRiaSDKListener listener) {
        fenteRiaSDKListener = listener;
    }

    /**
     * Order channel, used only for the order-number results of doGooglePay.
     */
    public void setOrderBack(int code, final Map<String, String> map) {
        if (fenteRiaOrderSDKListener != null) {
            fenteRiaOrderSDKListener.onCallBack(code, map);
        }
    }

    public void setListener(FenteRiaSDKOrderListener listener) {
        fenteRiaOrderSDKListener = listener;
    }


    public void setShareBack(int code, final Map<String, String> map) {
        if (fenteRiaSDKShareListener != null) {
            fenteRiaSDKShareListener.onCallBack(code, map);
        }
    }

    public void setListener(FenteRiaSDKShareListener listener) {
        fenteRiaSDKShareListener = listener;
    }

    /**
     * Same sequence as changeAccount, except that it ends by reporting 31 instead of restarting
     * login; 31 is reported whether or not the server call succeeds.
     */
    public void loginOut() {
        String loginName = SPUtils.getString("loginName");
        fbAndGpLoginOut();
        if (MStringUtils.isNullOrEmpty(loginName)) {
            SPUtils.clearUserInfo();
            setCallBack(31, null);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("loginName", loginName);
            PackOkHttpUtils.postHttp(MyApp.getAppContext(), HttpBaseBean.class, ApiConfig.USER_LOGINOUT, false, map, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
                @Override
                public void onSuccess(HttpBaseBean bean, String msg) {
                    SPUtils.clearUserInfo();
                    setCallBack(31, null);
                }

                @Override
                public void onError(String error) {
                    SPUtils.clearUserInfo();
                    setCallBack(31, null);

                }
            });
        }
    }


    /**
     * Each stored payment with a non-empty upload string is decoded from JSON into a map and
     * posted to order/doGooglePay with mode 1; entries with an empty string are skipped and every
     * reply is ignored here.
     */
    private void getUnfinishedOrder() {

        ArrayList<PaySpPutBean> list = SPUtils.getPayMapList();
        if (list == null || list.size() == 0) {
            return;
        }
        for (PaySpPutBean bean : list) {
            String str = bean.getUpMapStr();
            if (!MStringUtils.isNullOrEmpty(str)) {

                Map<String, String> map = JsonUtils.getMap(str);
                PackOkHttpUtils.postPay(MyApp.getAppContext(), HttpBaseBean.class, "order/doGooglePay", 1, map, new PackOkHttpUtils.HttpCallBackListener<HttpBaseBean>() {
                    @Override
                    public void onSuccess(HttpBaseBean bean, String msg) throws JSONException {

                    }

                    @Override
                    public void onError(String error) {
                    }
                });
            }
        }
    }


    public void doPay(final Activity activity, Map<String, String> map) {
        doGooglePay(map);
    }

    /**
     * Prepares Google billing for the product and adds payChannelCode 1 and loginName to the
     * caller's map before replaying unfinished orders and requesting a new order number. Code 0
     * reports 43 with orderId to the order listener; a network error closes billing and reports
     * 44; a non-zero code reports nothing and leaves billing open.
     */
    public void doGooglePay(Map<String, String> map) {
        GooglePayUtils.init();
        String productId = map.get("productId");
        GooglePayUtils.setSkuGas(productId);
        map.put("payChannelCode", "1");
        map.put("loginName", SPUtils.getString("loginName"));
        getUnfinishedOrder();
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), GetOrderNoBean.class, ApiConfig.ORDER_GET_ORDERNO, true, map, new PackOkHttpUtils.HttpCallBackListener<GetOrderNoBean>() {
            @Override
            public void onSuccess(GetOrderNoBean bean, String msg) throws JSONException {
                if (bean.getCode() == 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("orderId", bean.getOrderNo());
                    setOrderBack(43, map);
                }
            }

            @Override
            public void onError(String error) {
                GooglePayUtils.closeGoolePay();
                setOrderBack(44, null);
            }
        });
    }


    /**
     * Posts the purchase to order/doGooglePay with mode 0. Code 0 with result 1 reports 7; any
     * other result, any non-zero code, or a network error reports 8. Billing is closed on every
     * path.
     */
    public void payGooglePay(Map<String, String> map) {
        map.put("loginName", SPUtils.getString("loginName"));
        PackOkHttpUtils.postPay(MyApp.getAppContext(), GooglePayBean.class, "order/doGooglePay", 0, map, new PackOkHttpUtils.HttpCallBackListener<GooglePayBean>() {
            @Override
            public void onSuccess(GooglePayBean bean, String msg) throws JSONException {
                if (bean.getCode() == 0) {
                    if (bean.getResult() == 1) {
                        setCallBack(7, null);
                    } else {
                        setCallBack(8, null);
                    }
                } else {
                    setCallBack(8, null);
                }
                GooglePayUtils.closeGoolePay();
            }

            @Override
            public void onError(String error) {
                GooglePayUtils.closeGoolePay();
                setCallBack(8, null);
            }
        });
    }

    /**
     * Static so it can be called without the instance; signs out of Facebook first, then Google.
     */
    public static void fbAndGpLoginOut() {
        FaceBookUtils.getInstance().loginOut();
        GoogleUtils.getInstance().loginOut();
    }

    /**
     * Adds loginName to the share map in place. When the reply holds at least one activity,
     * FacebookIntegratedActivity is opened with the whole reply and the share map, each as a JSON
     * string; a network error reports 30, and an empty list does nothing.
     */
    public void doShareIntegrated(final Map<String, String> map_share) {
        map_share.put("loginName", SPUtils.getString("loginName"));
        PackOkHttpUtils.postHttp(MyApp.getAppContext(), AllActivitysBean.class, ApiConfig.ACTIVITY_GETALLACTIVITYS, true, map_share, new PackOkHttpUtils.HttpCallBackListener<AllActivitysBean>() {
            @Override
            public void onSuccess(AllActivitysBean bean, String msg) throws JSONException {
                if (bean.getData().size() > 0) {
                    MyApp.getAppContext().startMyAppActShare(FacebookIntegratedActivity.class,JsonUtils.toJson(bean),JsonUtils.toJson(map_share));
                }
            }

            @Override
            public void onError(String error) {
                setCallBack(30, null);
            }
        });
    }

}
