/*
 * Opens an APK with the system package installer. The content URI is built through
 * CameraUtil.getUri, and on Android 8.0 and later the code asks for the install-unknown-apps
 * permission when it is not yet granted.
 */
package com.lanbevex.sstx;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class FileUtil {

	private static int CODE_OPEN_APK = 0x0040;

	/**
	 * 打开apk
	 * @param activity
	 * @param apkPath
	 */
	public static void openApk(Activity activity,String apkPath){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// 授予URI读权限
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 设置intent的data和Type属性
        intent.setDataAndType(CameraUtil.getUri(activity,apkPath),
                "application/vnd.android.package-archive");
		// Android 8.0起需申请安装未知来源应用的权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
			if(!canInstall) {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, CODE_OPEN_APK);
			}
		}
		// The installer starts straight after the request, without waiting for the permission
		// result.
		activity.startActivity(intent);
	}
}
