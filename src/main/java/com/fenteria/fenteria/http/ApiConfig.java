package com.fenteria.fenteria.http;

/**
 * Endpoint paths are relative. postHttp and postPay append them to API_URL, or to the saved
 * "http_url" when one is set. getHttp uses its url argument unchanged.
 */
public class ApiConfig {
    //接口头
    public static final String API_URL = System.getProperty("fenteria.host", "https://api.gameserver.example/");//对接服
    /**
     * A complete URL, unlike the relative paths below. Both take their base from the system
     * property "fenteria.host" when it is set (the local server stand-in sets it).
     */
    public static final String CDN_INIT = System.getProperty("fenteria.host", "https://cdn.gameserver.example/") + "sdk/init.json";

    public static final String SYS_INIT = "sys/init";                        //初始动态配置接口
    public static final String USER_LOGIN_INIT = "user/loginInit";           //登陆信息获取
    public static final String SYS_GETVERSION = "sys/getVersion";            //动态获取后台配置信息
    public static final String USER_CREATELOGIN = "user/createUser";         //游客登陆接口
    public static final String USER_FBLOGIN = "user/fbLogin";                //facebook登陆接口
    public static final String USER_REGISTER = "user/register";              //注册接口
    public static final String USER_GETVERIFYCODE = "user/getVerifyCode";    //获取验证码接口
    public static final String USER_BINDINGCHECK = "user/bindingCheck";      //账户绑定前检查接口
    public static final String USER_SETTING_INFO = "user/settingUserInfo";   //设置信息接口
    public static final String USER_UPDATEPASSWORD = "user/updatePassword";  //修改密码接口
    public static final String USER_UPDATEROLENAME = "user/updateRoleName";  //修改角色名接口
    public static final String USER_DOFBSHARE = "user/doFbShare";            //分享接口
    public static final String USER_GETSHARE = "user/getShare";              //分享提现接口
    public static final String USER_BINDING = "user/binding";                //绑定接口
    public static final String USER_GETUSERINFO = "user/getUserInfo";        //用户资料接口
    public static final String USER_LOGINOUT = "user/loginOut";              //退出登陆接口
    public static final String USER_PLATFORMLOGIN = "user/platformLogin";    //平台登陆接口
    public static final String USER_TOURISTLOGIN = "user/touristLogin";      //游客登陆接口
    public static final String USER_GOOGLELOGIN = "user/googleLogin";        //google登陆接口


    public static final String ACTIVITY_GETALLACTIVITYS = "activity/getAllActivitys";//活动列表接口
    public static final String ACTIVITY_TOINVITATION = "activity/toInvitation";//邮箱邀请接口
    public static final String ACTIVITY_TOSHARE = "activity/toShare";//手机邀请接口

    public static final String ORDER_GET_ORDERNO = "order/getOrderNo";       //获取订单编号
    /**
     * postPay retries always post to this path, whatever url the first call used.
     */
    public static final String DO_GOOGLE_PAY = "order/doGooglePay";       //GPP充值完成后提交订单
}
