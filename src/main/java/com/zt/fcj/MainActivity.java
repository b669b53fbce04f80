/*
 * Connects the Unity game to the FenteRiaSDKPlatform singleton. onCreate registers a listener that
 * turns SDK result codes into log lines, toasts and U3DInterface messages back to Unity, then
 * initialises the SDK. The overridden CommonBaseActivity entry points (login, logout, pay, role
 * updates) post SDK calls to the UI thread, building request maps from role fields inherited from
 * the base class, so whatever those fields hold at run time is what the SDK receives. Lifecycle
 * callbacks are also forwarded to SPluginWrapper.
 */
package com.zt.fcj;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenteria.fenteria.richsdk.FenteRiaSDKListener;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.richsdk.SPluginWrapper;
import com.unity3d.player.UnityPlayer;
import com.lanbevex.sstx.CommonBaseActivity;
import com.lanbevex.sstx.MessageType;
import com.lanbevex.sstx.U3DInterface;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends CommonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SPluginWrapper.onCreate(this);

        // Codes with no case leave msg null, so only the final log line runs for them; codes 3,
        // 31, 7 and 35 also notify Unity, and 33 finishes this activity.
        FenteRiaSDKPlatform.getInstance().setListener((FenteRiaSDKListener) (code, data) -> {
            String msg = null;
            switch (code) {
                case 1:
                    msg = "初始化成功回调";
                    break;
                case 2:
                    msg = "初始化失败回调";
                    break;
                case 3:
                    msg = "登录成功回调";
                    // Builds a query-style string: loginName "u1", token "t" and platform "p" give
                    // "r=ztft&loginUser=u1&token=t&platform=p", and a missing key appears as
                    // "null".
                    String paramStr = "r=ztft&loginUser=" + data.get("loginName") + "&token=" +
                            data.get("token") + "&platform=" + data.get("platform");
                    U3DInterface.SendMessage(MessageType.ON_LOGIN, paramStr);
                    break;
                case 4:
                    msg = "登录失败回调";
                    break;
                case 31:
                    // Unity receives the ON_LOGOUT ordinal followed by ";null", since msg is null.
                    U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);
                    msg = "账号退出成功回调";
                    break;
                case 32:
                    msg = "帳号退出失败回调";
                    break;
                case 33:
                    // Closes this activity; Unity gets no message for this code.
                    finish();
                    msg = "退出游戏";
                    break;
                case 34:
                    msg = "不需要升級";
                    break;
                case 7:
                    msg = "支付成功回调";
                    U3DInterface.SendMessage(MessageType.ON_NOTIFICATION, "PaySuc");
                    break;
                case 8:
                    msg = "支付失败回调";
                    break;
                case 49:
                    msg = "不允许绑定";
                    break;
                case 45:
                    msg = "绑定facebook成功回调";
                    break;
                case 47:
                    msg = "绑定google成功回调";
                    break;
                case 46:
                    msg = "绑定失败回调";
                    break;

                case 35:
                    U3DInterface.SendMessage(MessageType.ON_NOTIFICATION, "ShareSuc");
                    msg = "分享成功";
                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                    break;
                case 36:
                    msg = "分享失敗";
                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                    break;

                case 37:
                    msg = "角色名稱修改成功回调";
                    break;
                case 38:
                    msg = "角色名稱修改失败回调";
                    break;
                case 39:
                    msg = "角色等级升级成功回调";
                    break;
                case 40:
                    msg = "角色等级升级失败回调";
                    break;
                case 41:
                    msg = "设置角色信息成功回调";
                    break;
                case 42:
                    msg = "设置角色信息失败回调";
                    break;
            }
            // Logs every callback, including unhandled codes (msg shown as "null") and a null data
            // map.
            Print("msg:" + msg + "\t result:" + (data != null ? data.toString() : null));
        });
        // The listener is registered before init, so any result init reports (codes 1 or 2)
        // already has a handler; the init map holds fixed identifiers as strings.
        Map<String, String> data = new HashMap<>();
        data.put("shortName", "100002");
        data.put("direction", "0");
        data.put("platformCode","02");//渠道标识

        FenteRiaSDKPlatform.getInstance().init(data);
    }

    @Override
    public void Login() {
        super.Login();
        // Posts the SDK call to the main thread of UnityPlayer.currentActivity instead of running
        // it on the caller's thread.
        UnityPlayer.currentActivity.runOnUiThread(() -> FenteRiaSDKPlatform.getInstance().doLogin());
    }

    @Override
    public void LoginOut() {
        super.LoginOut();
        UnityPlayer.currentActivity.runOnUiThread(() -> FenteRiaSDKPlatform.getInstance().loginOut());
    }

    @Override
    public void Pay(String info) {
        super.Pay(info);
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // info must hold at least five space-separated fields, or indexing throws
            // ArrayIndexOutOfBoundsException inside the posted Runnable. For "a b c d e":
            // extendInfo "c|b", productId "d", price "e", productName "e元寶".
            String[] params = info.split(" ");
            String extendInfo = params[2] + "|" + params[1];
            String productId = params[3];
            String productPrice = params[4];
            Map<String, String> data = new HashMap<>();
            data.put("productName", productPrice + "元寶");
            data.put("productId", productId);
            // The remaining values come from inherited role fields and are read when the Runnable
            // runs, not when Pay is called.
            data.put("zoneId", zoneId);//资源id
            data.put("roleId", roleId);//游戏角色的角色id
            data.put("extendInfo", extendInfo);//游戏请求apk自定义的信息。
            data.put("zoneName", zoneName);//资源name
            data.put("roleName", roleName);//角色名称
            data.put("roleLevel", roleLevel);//游戏角色的等级
            data.put("roleVipLevel", vip);// 角色VIP等级
            data.put("partyName", partyName);//联盟
            data.put("balance", balance);//钻石剩余
            FenteRiaSDKPlatform.getInstance().doPay(this, data);
        });
    }

    /**
     * 提交角色信息
     *
     * @param isNewRole "0":进入游戏；"1":创建角色
     */
    public void setRoleInfo(String isNewRole) {
        // Sends a snapshot of the inherited role fields plus the isNewRole flag: "0" from
        // UpdatePlayerInfo and the ChangeName event, "1" from CreateRole. It runs on whichever
        // thread calls it.
        Map<String, String> resourceInfo = new HashMap<>();
        resourceInfo.put("roleId", roleId);  //玩家的角色ID
        resourceInfo.put("roleName", roleName);//玩家的角色名
        resourceInfo.put("zoneId", zoneId);
        resourceInfo.put("zoneName", zoneName);
        resourceInfo.put("roleLevel", roleLevel); //玩家的角色等級
        resourceInfo.put("roleVipLevel", vip); // 角色VIP等级
        resourceInfo.put("partyName", partyName);//联盟
        resourceInfo.put("balance", balance);//钻石剩余
        resourceInfo.put("isNewRole", isNewRole);//0:进入游戏,1:创建角色
        FenteRiaSDKPlatform.getInstance().setRoleInfo(resourceInfo);
    }

    @Override
    public void UpdatePlayerInfo(String info) {
        // The info string goes only to super.UpdatePlayerInfo; the SDK receives the inherited
        // fields through setRoleInfo("0").
        super.UpdatePlayerInfo(info);
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            setRoleInfo("0");
        });
    }

    @Override
    public void UpdateLevel(int level) {
        super.UpdateLevel(level);
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // Sends the inherited roleLevel field; the level argument goes only to
            // super.UpdateLevel.
            Map<String, String> data = new HashMap<>();
            data.put("roleLevel", roleLevel);//游戏角色的等级 ：string类型的整数
            data.put("roleVipLevel", vip); //游戏角色的VIP等级
            data.put("roleId", roleId);//游戏角色的角色id
            data.put("zoneId", zoneId);   //资源id
            FenteRiaSDKPlatform.getInstance().onRoleLevelUpgrade(data);

        });
    }

    @Override
    public void CreateRole(String info) {
        super.CreateRole(info);
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // Reports a newly created role with isNewRole "1"; info goes only to the base class.
            setRoleInfo("1");
        });
    }

    /**
     * @param eventName 事件名称
     */
    public void SendEvent(String eventName) {
        // Runs on the caller's thread, unlike the overrides above. Names starting with
        // "ChangeName:" are handled first and return; other names map to a local code, -1 when
        // unknown, and that code picks the SDK call.
        Print("event:" + eventName);
        final int EventLogin = 0;
        final int EventCreateRole = 1;
        final int EventBeginToSeek = 2;
        final int EventBindOnAccount = 3;
        final int EventShareFacebook = 4;
        int event = -1;

        if (eventName.startsWith("ChangeName:")) {
            // String.replace removes every occurrence of the prefix, so "ChangeName:Bob" yields
            // "Bob".
            String changeNameStr = eventName.replace("ChangeName:", "");
            // The role snapshot goes out with the old roleName before onRoleNameUpdate carries the
            // new one; the inherited roleName field is not changed here.
            setRoleInfo("0");
            Map<String, String> data = new HashMap<>();
            data.put("roleId", roleId);//游戏角色的角色 id
            data.put("zoneId", zoneId);   //游戏角色的服务器id
            data.put("zoneName", zoneName);//游戏角色的服务器name
            data.put("roleName", changeNameStr);//角色名称
            FenteRiaSDKPlatform.getInstance().onRoleNameUpdate(data);
            return;
        } else {
            switch (eventName) {
                case "Login":
                    event = EventLogin;
                    break;
                case "CreateRole":
                    event = EventCreateRole;
                    break;
                case "BeginToSeek":
                    event = EventBeginToSeek;
                    break;
                case "BindOnAccount":
                    event = EventBindOnAccount;
                    break;
                case "ShareFacebook":
                    event = EventShareFacebook;
                    break;
                default:
                    break;
            }
        }
        // Known events send a fixed SDK event name that can differ from the incoming one
        // ("CreateRole" becomes "Create Role"), while BindOnAccount and ShareFacebook call other
        // SDK methods.
        switch (event) {
            case EventLogin:
                FenteRiaSDKPlatform.getInstance().setEvent("Login");
                break;
            case EventCreateRole:
                FenteRiaSDKPlatform.getInstance().setEvent("Create Role");
                break;
            case EventBeginToSeek:
                FenteRiaSDKPlatform.getInstance().setEvent("Begin to seek");
                break;
            case EventBindOnAccount:
                FenteRiaSDKPlatform.getInstance().bindAccount();
                break;
            case EventShareFacebook:
                Map<String, String> data = new HashMap<>();
                data.put("zoneId", zoneId);   //区id
                data.put("roleId", roleId);  //玩家的角色ID
                data.put("zoneName", zoneName);//服务器名
                data.put("roleName", roleName);//角色名
                data.put("shareCode", "1");   //分享组ID
                data.put("roleLevel", roleLevel); //游戏角色的等级
                data.put("roleVipLevel", vip);     //角色VIP等级
                data.put("partyName", partyName);//冒险团、战盟、公会
                FenteRiaSDKPlatform.getInstance().doShareIntegrated(data);
                break;
            default:
                // Unknown names (event still -1) go to setEvent unchanged, so "Tutorial" is sent
                // as "Tutorial".
                FenteRiaSDKPlatform.getInstance().setEvent(eventName);
                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Here and in the lifecycle methods below, super runs first and SPluginWrapper is called
        // after the base handler has returned.
        SPluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SPluginWrapper.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SPluginWrapper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SPluginWrapper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SPluginWrapper.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SPluginWrapper.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SPluginWrapper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean beFocus) {
        super.onWindowFocusChanged(beFocus);
        SPluginWrapper.onWindowFocusChanged(beFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SPluginWrapper.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Order reversed: the plugin is told before the base class tears the activity down.
        SPluginWrapper.onDestroy(this);
        super.onDestroy();
    }

}
