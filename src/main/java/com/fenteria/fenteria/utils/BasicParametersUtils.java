package com.fenteria.fenteria.utils;

/**
 * Keys and ids of the outside services. These are placeholders: put the real values here before a
 * release. Not final, so a test can put in a key of its own.
 */
public class BasicParametersUtils {

    //Google Play 许可公钥（校验购买签名）
    public static String base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

    //服务器RSA公钥（加密提交的购买数据）
    public static String publicKeyStr = "YOUR_SERVER_RSA_PUBLIC_KEY";

    //Google 登录 OAuth client id
    public static String GoogleSignInId = "YOUR_GOOGLE_SIGN_IN_CLIENT_ID";
}
