/*
 * Bridges a Unity game to Android services. The activity collects device, network and battery
 * details and pushes them to the game through U3DInterface.SendMessage. It stores role data that
 * the game sends as space-separated strings, shows exit and retry dialogs on the UI thread, and
 * runs cloud speech dictation whose partial results are merged and returned through
 * U3DInterface.Call. onCreate must run first: it registers the battery receiver, reads the device
 * ID, and creates the recognizer and preferences that the speech methods use. Init then sends the
 * first network and phone reports and registers the connectivity receiver, which onDestroy
 * unregisters.
 */
package com.lanbevex.sstx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.sunflower.FlowerCollector;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CommonBaseActivity extends UnityPlayerActivity implements ISDK {
	
	/**
	 * isDebug is static and true, so Print logs every message under the tag "lylx"; setting it
	 * false silences all Print output at once.
	 */
	private static boolean isDebug = true;
	// --------- 额外字段 -----------------
	public String IMEI;

	public String roleId = "0"; // 角色ID
	public String roleName = ""; // 角色名
	public String roleLevel = "1"; // 角色等级
	public String zoneId = "1"; // 区服ID
	public String zoneName = "测试服"; // 区服名
	public String balance = "0"; // 游戏币余额
	public String vip = "0"; // vip等级
	public String partyName = "无"; // 工会名称
	/**
	 * Starts as the activity's creation time in whole seconds since the epoch, set in onCreate,
	 * and is later overwritten by the ninth field passed to CreateRole or UpdatePlayerInfo.
	 */
	public String roleCTime; // 获取角色创建时间

	/** 确认退出时的回调 */
	public OnSureExitListener exitListener;
	
	//语音识别SDK

	/** 语音听写对象 */
	private SpeechRecognizer mIat;

	private SharedPreferences mSharedPreferences;

	/** 引擎类型 */
	private String mEngineType = SpeechConstant.TYPE_CLOUD;

	/** 云端语音识别结果 */
	private String textReslut;

	/**
	 * Keyed by each result's "sn" field; insertion order is kept, so concatenating the values in
	 * printResult rebuilds the text in arrival order, and a repeated sn replaces its earlier piece
	 * in place.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	public static void Print(String msg) {
		if (isDebug) { // 调试模式输出日志
			Log.d("lylx", msg);
		}
	}

	/*
	 * 初期化监听
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Print("SpeechRecognizer init() code = " + code);
			// A failure is only logged; mIat is still kept and later speech calls use it as is.
			if (code != ErrorCode.SUCCESS) {
                 Print("初始化失败，错误码："+code);
			}
		}
	};

	/**
	 * Guards Exit so only one confirmation dialog is open at a time; only the Cancel button clears
	 * it, because Confirm ends the process.
	 */
	protected boolean isOpenExit = false;
	
	/**
	 * Activity创建
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Print("CommanBaseActivity.onCreate");
		super.onCreate(savedInstanceState);
		// Registering the battery receiver here, before Init, lets batteryLeve already hold a
		// description by the time GetMobileInfo sends it.
		monitorBatteryState();//监听手机电量
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// Read once here and reused by GetMobileInfo, which also reads getDeviceId again for its
		// own field.
		IMEI = tm.getDeviceId();
        roleCTime = String.valueOf(System.currentTimeMillis()/1000);
		
		// Keeps the screen on while this activity's window is visible.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Requests landscape only when some other orientation is currently requested.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		//初始化语音识别
		SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
       // mIat is used by onBeginSpeaking, onStopSpeaking, setParam and onDestroy, so none of those
       // may run before onCreate.
       mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
       
       // Preference file read by setParam for accent, endpoint timeouts and punctuation; the
       // defaults given there apply when a key is absent.
       mSharedPreferences = getSharedPreferences("com.zheasou.xmb", Activity.MODE_PRIVATE);
	}

	/**
	 * Activity销毁
	 */
	@Override
	protected void onDestroy() {

		SaveLastLoginTime();

		super.onDestroy();
		// The battery receiver is registered unconditionally in onCreate, so it needs no guard;
		// the connectivity receiver exists only after Init, hence the catch below.
		unregisterReceiver(batteryLevelRcvr);
		try {
			unregisterReceiver(unityBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			// Init never ran, so the network receiver was not registered.
		}
		//退出时停止语音识别
		mIat.cancel();
		// Any running session is cancelled first, then the recognizer is released; mIat must not
		// be used after this.
		mIat.destroy();

	}

	/**
	 * 游戏初始化
	 */
	@Override
	@SuppressLint("NewApi")
	public void Init() {
		Print("CommanBaseActivity.Init");
		// Sends the current network state to the game first, then the phone info together with
		// whatever battery text has been gathered so far.
		GetNetState();
		GetMobileInfo();
		// 注册网络监听广播
		IntentFilter filter = new IntentFilter();
		 filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		 // From here on, every connectivity broadcast reaches unityBroadcastReceiver, which
		 // resends the state only when the network type changes.
		 registerReceiver(unityBroadcastReceiver, filter);
	}
	
	/**
	 * 普通登陆
	 */
	@Override
	public void Login() {
		Print("CommanBaseActivity.Login");

	}
	
	/**
	 * 带appID的登陆
	 */
	public void Login(String appID) {
		Print("CommanBaseActivity.LoginBylatform");
	}

	/**
	 * 打开SDK用户中心
	 */
	public void ShowCenter() {
		Print("CommanBaseActivity.ShowCenter");
		// Tells the game to log out, with a null payload.
		U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);

		 Print("CommanBaseActivity.ShowCenter11111111");
	}

	/**
	 * 切换账号
	 */
	public void SwitchUser() {
		Print("CommanBaseActivity.SwitchUser");
	}

	/**
	 * 注销账号
	 */
	public void LoginOut() {
		Print("CommanBaseActivity.LoginOut");
	}

	/**
	 * 创建角色时发送角色信息
	 * 
	 * @param str
	 */
	public void CreateRole(String str) {
		Print("CommanBaseActivity.CreateRole--" + str);
		// Expects at least nine space-separated fields: id, name, level, zone id, zone name,
		// balance, vip, party and creation time. Fewer fields throw ArrayIndexOutOfBoundsException
		// after the earlier fields are already assigned, and a field that contains a space shifts
		// every later field.
		String[] playerInfos = str.split(" ");
		roleId = playerInfos[0];
		roleName = playerInfos[1];
		roleLevel = playerInfos[2];
		zoneId = playerInfos[3];
		zoneName = playerInfos[4];
		balance = playerInfos[5];
		vip = playerInfos[6];
		partyName = playerInfos[7];
        roleCTime = playerInfos[8];
	}

	/**
	 * 游戏内角色信息发生改变，发送角色信息
	 * 
	 * @param str
	 */
	public void UpdatePlayerInfo(String str) {
		Print("CommanBaseActivity.UpdatePlayerInfo--" + str);
		// Same format and the same assignments as CreateRole.
		String[] playerInfos = str.split(" ");
		roleId = playerInfos[0];
		roleName = playerInfos[1];
		roleLevel = playerInfos[2];
		zoneId = playerInfos[3];
		zoneName = playerInfos[4];
		balance = playerInfos[5];
		vip = playerInfos[6];
		partyName = playerInfos[7];
        roleCTime = playerInfos[8];
	}

	/**
	 * 角色等级升级时改变数据
	 * 
	 * @param newLevel
	 */
	public void UpdateLevel(int newLevel) {
		Print("CommanBaseActivity.UpdateLevel:" + newLevel + ","
				+ roleName);
		// Only the level changes; the other role fields keep their last values.
		roleLevel = String.valueOf(newLevel);
	}

	@Override
	public void Exit() {
         // May be called from Unity's thread; the dialog itself is built on the UI thread below.
         if(!isOpenExit){
			 // Set on the calling thread, so a second call made before the dialog shows opens none.
			 isOpenExit = true;
			 Print("CommanBaseActivity.Exit");
			 UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				 @Override
				 public void run() {
					 new AlertDialog.Builder(CommonBaseActivity.this)
							 .setTitle("退出")
							 .setMessage("确定要退出游戏吗?")
							 // 设置不可取消，点击其他区域不能取消，实际开发中慎用
							 .setCancelable(false)

							 .setPositiveButton("确定",
									 new DialogInterface.OnClickListener() {

										 @Override
										 public void onClick(DialogInterface dialog,
															 int which) {
											 // 点击“确认”后的操作
											 if(exitListener!=null){
												 // The listener runs before the process ends, so it
												 // is the last point at which state can be saved.
												 exitListener.onSureExit();
											 }
											 dialog.dismiss();
											 // Ends the whole process rather than finishing the
											 // activity, so onDestroy and its unregistering are
											 // not run on this path.
											 System.exit(0);
										 }
									 })
							 .setNegativeButton("取消",
									 new DialogInterface.OnClickListener() {

										 @Override
										 public void onClick(DialogInterface dialog,
															 int which) {
											 // 点击“取消”后关闭对话框
											 dialog.dismiss();
											 // Reset so that a later Exit call can show the dialog
											 // again.
											 isOpenExit = false;
										 }
									 }).create().show();
				 }
			 });
		 }
	}

	/**
	 * 发送支付信息，支付成功后反馈支付回调信息
	 */
	@Override
	public void Pay(String str) {
		Print("CommanBaseActivity.Pay: "+str);
	}
	
	//弹出提示框
	@Override
	public void PopupDialog(final String data){
		final Activity currentActivity = UnityPlayer.currentActivity;
		currentActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
            	// data is "button message", split on every space, so only the second word is
            	// shown: "Retry Network error" gives the button "Retry" and the message "Network".
            	// Input without a second word throws on the UI thread.
            	String[] datas = data.split(" ");
            	String option = datas[0];
            	String message = datas[1];
            	Print("CommanBaseActivity.PopupDialog: "+option+"-"+message);
            	AlertDialog dialog = new AlertDialog.Builder(currentActivity)
						.setTitle("提示")
						.setCancelable(false)  //设置不可取消，点击其他区域不能取消，实际开发中慎用
						.setMessage(message)
					    .setPositiveButton(option,new DialogInterface.OnClickListener() {

					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					        	Print("CommanBaseActivity.PopupDialog: onClick");
								dialog.dismiss();
								// The only button both closes the dialog and tells the game to
								// retry, with an empty payload.
								U3DInterface.SendMessage(MessageType.ON_CLICK_RETRY, "");
					        }
					    }).create();
            	
            	// The dialog stays an application window of this activity, which needs no overlay
            	// permission.
            	dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            	dialog.show();
            }
	   });
	}
	

	//------------------------------------------------通用方法侦测----------------------------------------------------------------
	public void OpenAlbum() {
		// Delegates to CameraUtil, whose result comes back through onActivityResult below.
		CameraUtil.toOpenAlbum(this);
	}
	
	public void OpenCamera() {
		CameraUtil.openCamera(this);
	}
	
	public void OpenAPK(String filePath) {
		// Delegates to FileUtil.openApk, which starts the system installer for the file.
		FileUtil.openApk(this,filePath);
	}
	/**
	 * 相册、相机结果回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to CameraUtil after the superclass handles it, and CameraUtil
		// decides what to do by requestCode.
		CameraUtil.onActivityResult(requestCode, resultCode, data, this);
	}

	/**
	 * Last battery description built by the battery receiver; it stays empty until the first
	 * broadcast arrives.
	 */
	private String batteryLeve ="";

	@SuppressLint("NewApi")
	private void GetMobileInfo() {
		String model = Build.MODEL;
		String osVersion = Build.VERSION.RELEASE;

		WifiManager wifi = (WifiManager) this.getSystemService(WIFI_SERVICE);
		WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
		if (info != null) {
			info.getMacAddress();
		}
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Fields are joined by "~" in this order: model, OS release, wlan0 MAC, available memory
		// in MB, device ID, then the IMEI read in onCreate. For example:
		// "model~release~0a:ff:…~1843~id~id".
		String mobileInfoStr = model 
                +"~"+ osVersion 
                +"~"+ getWifiMacAddress() 
                +"~"+ GetAvailMemory()  
                +"~"+ tm.getDeviceId()
                +"~"+ IMEI;

        Print("获取到的手机信息--->"+batteryLeve);

		// The battery text is sent first, as a separate message, before the phone info.
		U3DInterface.SendMessage(MessageType.ON_BATTERY_LVLCHANGE,batteryLeve);
		U3DInterface.SendMessage(MessageType.ON_GET_PHONE_INFO, mobileInfoStr);
	}

	// 得到MAC
	public String MAC = "";

	@SuppressLint("NewApi")
	private String getWifiMacAddress() {
		try {
			// Any exception, including one from enumerating the interfaces, is swallowed, and the
			// current MAC is returned.
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				// Only an interface named wlan0, compared case-insensitively, counts; if there is
				// none, MAC keeps its previous value.
				if (!intf.getName().equalsIgnoreCase("wlan0"))
					continue;
				byte[] mac = intf.getHardwareAddress();
				if (mac == null) {
                     MAC= "";
				}
				StringBuilder buf = new StringBuilder();
				for (byte aMac : mac) {
					// Each byte becomes two lowercase hex digits plus a colon: bytes 0x0a and 0xff
					// give "0a:ff:", and removing the trailing colon below leaves "0a:ff".
					buf.append(String.format("%02x:", aMac));
				}
				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);
				 MAC=buf.toString();
			}
		} catch (Exception ignored) {
			
		}
		return MAC;
	}

	/**
	 * Last network type seen by the receiver, or -1 for no usable network; starting at -1 makes
	 * the first connected broadcast trigger a report.
	 */
	int lastType = -1;

	@SuppressLint("NewApi")
	public String GetNetState() {
		ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
		// The text "null" is what the game receives when there is no connection or the type is not
		// listed below.
		String NetworkName = "null";

		if (null != info && info.isConnected()) {
			if (info.getState() == NetworkInfo.State.CONNECTED) {
				switch (info.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					// Mobile subtypes map to generation labels; any subtype not listed here, such
					// as HSPA or NR, leaves NetworkName as "null".
					switch (info.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						NetworkName = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
						NetworkName = "2g";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_UMTS:
						NetworkName = "3g";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						NetworkName = "4g";
						break;
					}
					break;
				case ConnectivityManager.TYPE_WIFI:
					NetworkName = "wifi";
					break;
				}
			}
		}
		Print("CommanBaseActivity.GetNetState: " + NetworkName);
		// Every call reports to the game, whether it comes from Init or from the receiver.
		U3DInterface.SendMessage(MessageType.ON_CHANGE_NET_STATE, NetworkName);
		return NetworkName;
	}

	/**
	 * 屏蔽推送
	 */
	@Override
	public void ShieldPush(String isOpen) {
		Print("CommanBaseActivity.ShieldPush: "+isOpen);
	}

	private BroadcastReceiver unityBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Print("CommanBaseActivity.onReceive"+intent.getAction());
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A missing active network or disabled background data is treated as offline and
			// recorded as -1.
			if (info != null && cm.getBackgroundDataSetting()) {
				// Reports only when the type changes, for example from wifi to mobile; switching
				// between two mobile subtypes keeps the same type and sends nothing.
				if (lastType != info.getType()) {
					lastType = info.getType();
					GetNetState();
				}
			} else {
				if (lastType != -1) {
					lastType = -1;
					GetNetState();
				}
			}
		}
	};


	@Override
	protected void onStop() {
	
		super.onStop();

	}



	@Override
	protected void onResume() {
	
		super.onResume();

	}

	// 获取当前可用内存大小 1M=1024kb 1M=1024*1024b
	private long GetAvailMemory() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// availMem is in bytes, so dividing by 1024*1024 gives whole megabytes: 2147483648 bytes
		// gives 2048.
		am.getMemoryInfo(mi);
		// mi.availMem; 当前系统的可用内存
		return mi.availMem / (1024 * 1024);
	}

	// 获得系统总内存大小
	private long GetTotalMemory() {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] tokens;
		long initial_memory = 0;

		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 8192);
			firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			// The first line of /proc/meminfo reads like "MemTotal: 3805436 kB"; splitting on
			// whitespace puts the number at index 1, and dividing by 1024 gives megabytes: 3805436
			// gives 3716.
			tokens = firstLine.split("\\s+");
			for (String token : tokens) {
				Log.i(firstLine, token + "\t");
			}

			initial_memory = Integer.parseInt(tokens[1]) / 1024;// meminfo中单位为KB，换算为MB
			bufferedReader.close();

		} catch (Exception e) {
			// Any read or parse failure returns 0.
			return initial_memory;
		}
		return initial_memory;
	}

	/**
	 * 读取Manifest中application节点下的meta-data
	 * 
	 * @return 对应的值，未找到时为null
	 */
	public static String getManifestMeta(Context context, String key) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Meta-data values are typed objects, so toString gives their text: an integer 10
			// gives "10".
			Object value = appInfo.metaData == null ? null : appInfo.metaData.get(key);
			if (value == null) {
				Print("not found meta key = " + key);
				return null; // not found
			}
			return value.toString();
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Reached only after a NameNotFoundException.
		Print("NameNotFoundException : not found meta key = " + key);
		return null; // not found
	}

	protected void setClipboard(final String text) {
		// Runs on the UI thread of Unity's current activity and stores the text under the clip
		// label "data".
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			@SuppressLint("NewApi")
			public void run() {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData
						.newPlainText("data", text);
				cm.setPrimaryClip(clip);
			}
		});
	}

	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStream mAssetStream = getResources().getAssets().open(
					fileName);
			// The size comes from available() and a single read call; on any exception the stack
			// trace is printed and "" is returned.
			int size = mAssetStream.available();
			byte[] buffer = new byte[size];
			mAssetStream.read(buffer);
			mAssetStream.close();
			result = new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Return code of the last startListening call.
	 */
	int ret = 0;

	public void onBeginSpeaking() {
		Print("科大讯飞SDK----开始说话");
		// Stops any session that is still recording before a new one begins.
		mIat.stopListening();
		// 移动数据分析，收集开始听写事件
		FlowerCollector.onEvent(this, "iat_recognize");

		// Clears earlier pieces and text so a previous utterance does not prefix the new one;
		// setParam must run before startListening because it resets every parameter.
		mIatResults.clear();
		// 设置参数
		textReslut = null;
		setParam();
		// Results and errors arrive in mRecognizerListener; a failing code here is only logged,
		// and the game receives nothing.
		ret = mIat.startListening(mRecognizerListener);
		if (ret != ErrorCode.SUCCESS) {
			Print("听写失败,错误码：" + ret);

		}

	}

	public void onStopSpeaking() {
		Print("科大讯飞SDK----结束录音");
		// Ends recording; the final text still arrives through onResult with isLast true.
		mIat.stopListening();
	}

	public void setParam() {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

		// The language is fixed to zh_cn; the preference sets only the accent, which defaults to
		// "mandarin".
		String lag = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");// 大陆普通话
		// 设置语言区域
		mIat.setParameter(SpeechConstant.ACCENT, lag);

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString(
				"iat_vadbos_preference", "4000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString(
				"iat_vadeos_preference", "1000"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString(
				"iat_punc_preference", "1"));

		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		// The recording is saved as wav under this package's files/msc folder on external storage.
		String AudioPath = "/Android/data/" + this.getPackageName()
				+ "/files/msc/iat.wav";
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH,
				Environment.getExternalStorageDirectory() + AudioPath);

	}

	/*
	 * 识别结果监听
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
			Print("开始说话");
		}

		@Override
		public void onError(SpeechError error) {
			// Errors reach the game through the same "SpeechRecognition" call as results, marked
			// by a leading "&" followed by the description; this replaces any partial text.
			textReslut = "&" + error.getPlainDescription(true);
			U3DInterface.Call("SpeechRecognition", textReslut);
			Print(error.getPlainDescription(true));
		}

		@Override
		public void onEndOfSpeech() {
			Print("实时录音结束");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			Print(results.getResultString());
			// Each piece is merged into textReslut, but the game is called only once, with the
			// full text, when isLast is true.
			printResult(results);
			if (isLast) {
				U3DInterface.Call("SpeechRecognition", textReslut);
				Print("科大讯飞---语音识别结束：" + textReslut);
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			Print("当前正在说话，音量大小：" + volume);

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	private void printResult(RecognizerResult results) {
		// JsonParser extracts this piece's words; the raw JSON is parsed again here only to read
		// its "sn" sequence number.
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If the JSON could not be parsed, sn stays null and the piece is stored under a null key,
		// which this map allows.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		// Pieces "Hello" under sn 1 and " world" under sn 2 concatenate to "Hello world".
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		textReslut = resultBuffer.toString();
	}

	private void monitorBatteryState() {
		batteryLevelRcvr = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				StringBuilder sb = new StringBuilder();
				int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
				int level = -1; // percentage, or -1 for unknown
				// The level is a percentage only when both extras are valid: raw 3 with scale 4
				// gives 75; otherwise it stays -1.
				if (rawlevel >= 0 && scale > 0) {
					level = (rawlevel * 100) / scale;
				}

				sb.append("The phone");
				// 电池过热
				if (BatteryManager.BATTERY_HEALTH_OVERHEAT == health) {
					sb.append("'s battery feels very hot!");
				} else {
					switch (status) {
					case BatteryManager.BATTERY_STATUS_UNKNOWN:
						sb.append("no battery.");
						break;
					case BatteryManager.BATTERY_STATUS_CHARGING:
						sb.append("'s battery");
						// While charging, a level of 33 or below counts as low, up to 84 as
						// charging, and above that as nearly full; an unknown level of -1 falls
						// into the low branch.
						if (level <= 33) { // 25~35 取33
							sb.append(" is charging, battery level is low["
									+ level + "]");
						} else if (level <= 84) { // 75~85 取84
							sb.append(" is charging.[" + level + "]");
						} else {
							sb.append(" will be fully charged.");
						}
						break;
					case BatteryManager.BATTERY_STATUS_DISCHARGING:
					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
						// Discharging and not charging share the same wording; an unknown level of
						// -1 produces "'s battery level is[-1]".
						if (level == 0) {
							sb.append(" needs charging right away.");
						} else if (level > 0 && level <= 33) { // 25~35 取33
							sb.append(" is about ready to be recharged, battery level is low["
									+ level + "]");
						} else {
							sb.append("'s battery level is[" + level + "]");
						}
						break;
					case BatteryManager.BATTERY_STATUS_FULL:
						sb.append(" is fully charged.");
						break;
					default:
						sb.append("'s battery is indescribable!");
						break;
					}
				}
				sb.append(' ');
				// Only stored here; the text reaches the game the next time GetMobileInfo runs,
				// not on every broadcast.
				batteryLeve = sb.toString();
			}
		};
		batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// when first loading, register for broadcasts
		registerReceiver(batteryLevelRcvr, batteryLevelFilter);
	}

	private IntentFilter batteryLevelFilter;
	private BroadcastReceiver batteryLevelRcvr;
	
	private void SaveLastLoginTime(){
	}
	/**
	 * Implemented by whoever sets exitListener; it is invoked from the Exit dialog's confirm
	 * button on the UI thread, just before System.exit.
	 */
	public interface OnSureExitListener {
		void onSureExit();
	}

}
