/*
 * Main SDK callback taking a code and a string map. FaceBookUtils calls setCallBack with a null
 * map.
 */
package com.fenteria.fenteria.richsdk;

import java.util.Map;

public interface FenteRiaSDKListener {
    void onCallBack(int code, Map<String, String> map);
}
