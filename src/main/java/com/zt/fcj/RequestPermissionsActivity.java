/*
 * Gate activity that requests storage, phone-state and audio permissions and opens MainActivity
 * only once all three are granted. onCreate requests just the missing ones with code 1. The result
 * callback proceeds, offers to ask again, or, when a denied permission can no longer be requested,
 * sends the user to the app's settings page; isCheckPermissions carries that detour into onResume,
 * which re-runs the check. Refusing a dialog ends the process.
 */
package com.zt.fcj;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.digging.fcj.gp.R;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionsActivity extends AppCompatActivity{

    /**
     * The full set is re-checked on each pass, so permissions already granted are filtered out
     * rather than requested again.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO
    };

    private boolean isCheckPermissions = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestPermissions(permissions);
    }

    /**
     * Requests only the permissions not yet granted: if just RECORD_AUDIO is missing, only it is
     * asked for, and if none are missing MainActivity opens at once. The two-argument
     * requestPermissions is the Activity method from API 23.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(@NonNull String[] permissions){
        List<String> requestList = new ArrayList<>();
        for (String p: permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                requestList.add(p);
            }
        }
        if (requestList.isEmpty()) {
            startActivity();
        }else{
            requestPermissions(requestList.toArray(new String[requestList.size()]), 1);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                    @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty result array, which can come when the request is interrupted, leaves
                // the activity waiting with no dialog.
                if (grantResults.length > 0 ) {
                    List<String> requestList = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            requestList.add(permissions[i]);
                        }
                    }
                    if (requestList.isEmpty()) {
                        //所有权限都已获得
                        startActivity();
                    }else{
                        for (String permission : requestList) {
                            // A false here for a denied permission means the system will not show
                            // its dialog again, so the first such permission switches to the
                            // settings dialog and the method returns.
                            boolean showRequest = shouldShowRequestPermissionRationale(permission);
                            if (!showRequest){
                                new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.zt_request_permission_message))
                                        .setCancelable(false).setPositiveButton(getResources().getString(R.string.zt_request_permission_yes), (dialog, which) -> {
                                            toAppDetail();
                                            // Set after the settings screen is launched so that
                                            // onResume, reached on returning, re-runs the check.
                                            isCheckPermissions = true;
                                        }).setNegativeButton(getResources().getString(R.string.zt_request_permission_no), (dialog, which) -> {
                                            dialog.dismiss();
                                            System.exit(0);
                                        }).create().show();
                                return;
                            }
                        }
                        // Each denied permission can still be asked for, so the positive button
                        // requests only those again.
                        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.zt_request_permission_message))
                                .setCancelable(false).setPositiveButton(getResources().getString(R.string.zt_request_permission_yes),
                                (dialog, which) -> requestPermissions(requestList.toArray(new String[requestList.size()])))
                                .setNegativeButton(getResources().getString(R.string.zt_request_permission_no), (dialog, which) -> {
                                    dialog.dismiss();
                                    System.exit(0);
                                }).create().show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCheckPermissions){
            requestPermissions(permissions);
            // Cleared after the request so later resumes do not re-prompt; the result callback can
            // set it again.
            isCheckPermissions = false;
        }
    }

    /**
     * Finishing keeps this gate out of the back stack once MainActivity starts.
     */
    public void startActivity(){
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void toAppDetail(){
        try{
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", this.getPackageName(), null));
            startActivity(intent);
        }catch(Exception e){
            // If the per-app details screen cannot be opened, falls back to the general system
            // settings screen.
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }

    }
}
