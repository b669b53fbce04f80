/*
 * Creates a guest account on first display, shows its name with the password masked, and lets the
 * user save an image of the credentials panel to the DCIM folder or read the password off the
 * screen before logging in with it. The btn_iknow tap has two phases, chosen by the prompt's
 * visibility. While the prompt is hidden, a tap runs the save flow: storage permission, then
 * dialogForSave, then saveBitmap and its delayed runnable. Once setAccountPassword has shown the
 * prompt, the next tap logs in. The account, password, isSave and the prompt's visibility are
 * shared across these steps and kept in saved instance state.
 */
package com.fenteria.fenteria.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.entity.CreateUserBean;
import com.fenteria.fenteria.entity.LoginBean;
import com.fenteria.fenteria.http.ApiConfig;
import com.fenteria.fenteria.http.PackOkHttpUtils;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.MD5Utils;
import com.fenteria.fenteria.utils.MDialog;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.MViewUtils;
import com.fenteria.fenteria.utils.MyToast;
import com.fenteria.fenteria.utils.NewDialogUtils;
import com.fenteria.fenteria.utils.SPUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OneClickRegistrationActivity extends ActivityBase {

    private TextView tv_onclick_registration_account;
    private TextView tv_onclick_registration_password;
    private TextView tv_onclick_registration_prompt;

    private View ll_dialog;
    private TextView btn_iknow;

    private String account;
    private String password;
    /**
     * True once the credentials image is saved and false after the user declines or saving fails.
     * setAccountPassword sets it, and it is kept in saved state so the prompt text and colour can
     * be rebuilt.
     */
    private boolean isSave = true;

    /**
     * Dialog that sends the user to the app's settings page. It is built lazily and dismissed
     * wherever the permission turns out to be granted.
     */
    private MDialog mDialogUserGoToApp;
    private MDialog mDialog;
    MDialog.Builder builder;

    /**
     * The bundle passed to initViews, kept so onStart can restore the screen. It is null on a
     * fresh start.
     */
    private Bundle savedInstance;
    /** The screen is filled once; a later start, back from settings or the background, keeps it. */
    private boolean filled;
    /**
     * Main-thread handler that delays saveBitmapRunnable. onDestroy removes the pending callback.
     */
    private Handler mHandler = new Handler();

    @Override
    protected int getContentViewID() {
        return R.layout.activity_onclick_registration;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        savedInstance = savedInstanceState;
        findViewById(R.id.iv_onclick_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    setFinish();
                }
            }
        });
        btn_iknow = findViewById(R.id.btn_iknow);
        btn_iknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MViewUtils.isFastClick()) {
                    // Prompt visibility is the phase flag. Hidden means the user has not settled
                    // how to keep the password, so the tap starts saving. Visible means saving has
                    // ended, saved or declined, so the tap logs in.
                    if (tv_onclick_registration_prompt.getVisibility() == View.VISIBLE) {
                        if (!MStringUtils.isNullOrEmpty(account) && !MStringUtils.isNullOrEmpty(password)) {
                            Map<String, String> param = new HashMap<>();
                            param.put("loginName", account);
                            // The server receives the MD5 hash, while loginAccount gets the plain
                            // password so it can be stored with the login data.
                            param.put("password", MD5Utils.getMD5Str(password));
                            param.put("type", "0");
                            loginAccount(param, password);
                        } else {
                            // If createUser never filled both values there is nothing to log in
                            // with, so the screen closes.
                            MyToast.showMessage(MyApp.getStr(R.string.str_get_account_fail));
                            finish();
                        }
                    } else {
                        // From API 23 storage access is a runtime permission and must be asked for
                        // first. Older versions go straight to the save dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(OneClickRegistrationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                startRequestPermission();
                            } else {
                                dialogForSave();
                            }
                        } else {
                            dialogForSave();
                        }
                    }
                }
            }
        });
        ll_dialog = findViewById(R.id.ll_dialog);
        isSave = true;
        //账号
        tv_onclick_registration_account = findViewById(R.id.tv_onclick_registration_account);
        //密码
        tv_onclick_registration_password = findViewById(R.id.tv_onclick_registration_password);
        //提示语句
        tv_onclick_registration_prompt = findViewById(R.id.tv_onclick_registration_prompt);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning early keeps a later onStart from posting the create-user request again and
        // overwriting the shown account.
        if (filled) {
            return;
        }
        filled = true;
        // Saved state holds the account only once createUser has answered.
        if (savedInstance == null || !savedInstance.containsKey("account")) {
            // On a fresh start the prompt is hidden and the button reads confirm, so the first tap
            // enters the save flow.
            MViewUtils.setText(btn_iknow, MyApp.getStr(R.string.str_confirm));
            //初始化调接口  创建用户获取账号密码
            createUser();
            MViewUtils.setVisibiINVISIBLE(tv_onclick_registration_prompt);
        } else {
            account = savedInstance.getString("account");
            password = savedInstance.getString("password");
            isSave = savedInstance.getBoolean("isSave");

            MViewUtils.setText(tv_onclick_registration_account, MyApp.getStr(R.string.str_account_colon) + account);

            // A missing key gives INVISIBLE. For example, a saved VISIBLE value shows the plain
            // password and the enter-game label, while INVISIBLE keeps the mask and the confirm
            // label.
            int prompt = savedInstance.getInt("prompt", View.INVISIBLE);
            MViewUtils.setVisibi(tv_onclick_registration_prompt, prompt);
            MViewUtils.setText(tv_onclick_registration_password, MyApp.getStr(R.string.str_password_colon) + (prompt == View.INVISIBLE ? MyApp.getStr(R.string.str_secret_x) : password));
            MViewUtils.setText(btn_iknow, prompt == View.INVISIBLE ? MyApp.getStr(R.string.str_confirm) : MyApp.getStr(R.string.str_enter_game));

            // Prompt text and colour are not saved, so they are rebuilt from isSave.
            if (prompt == View.VISIBLE) {
                setAccountPassword(isSave);
            }
        }
    }

    private void startRequestPermission() {
        //请求存储权限
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 321);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission is checked again instead of reading grantResults. A denial counts as
        // declining to save, so the password is shown in plain text with the red prompt.
        if (requestCode == 321) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        setAccountPassword(false);
                    } else {
                        dialogForSave();
                        // A settings dialog left open is closed once the permission is held.
                        if (mDialogUserGoToApp != null) {
                            if (mDialogUserGoToApp.isShowing()) {
                                mDialogUserGoToApp.dismiss();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 显示没有读取SD卡权限的提示框，然后跳转到设置界面
     */
    private void showDialogTipUserGoToAppSettting() {
        // An existing dialog is reshown only when it is not already showing. Otherwise a new one
        // is built and replaces the field.
        if (mDialogUserGoToApp != null && !mDialogUserGoToApp.isShowing()) {
            mDialogUserGoToApp.show();
        } else {
            MDialog.Builder builder = new MDialog.Builder(this,
                    MyApp.getStr(R.string.str_permission_not_available),
                    MyApp.getStr(R.string.str_permission_limit));
            builder.isConLeft(true);
            builder.setPositiveButton(MyApp.getStr(R.string.str_open_now_limit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 跳转到应用设置界面
                    goToAppSetting();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(MyApp.getStr(R.string.str_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling counts as declining to save, which ends the save phase with the
                    // password shown.
                    setAccountPassword(false);
                    dialog.dismiss();
                }
            });
            // Without cancel, the dialog can only close through one of its two buttons, each of
            // which sets a next step.
            builder.setCancelable(false);
            mDialogUserGoToApp = builder.create();
            mDialogUserGoToApp.show();
        }
    }

    /**
     * 跳转到当前应用的设置界面
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", MyApp.getAppContext().getPackageName(), null);
        intent.setData(uri);
        // Request code 123 is matched in onActivityResult to re-check the permission.
        startActivityForResult(intent, 123);
    }

    /**
     * 从设置界面返回后，再次判断是否已获得权限
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the permission is still denied the settings dialog comes back, so the loop ends only
        // when permission is granted or the user cancels.
        if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserGoToAppSettting();
            } else {
                if (mDialogUserGoToApp != null) {
                    if (mDialogUserGoToApp.isShowing()) {
                        mDialogUserGoToApp.dismiss();
                    }
                }
                MyToast.showMessage(MyApp.getStr(R.string.str_get_permission));
                // The user already chose to save before being sent to settings, so the image is
                // captured without asking again.
                saveBitmap();
            }
        }
    }

    private void dialogForSave() {
        // A showing save dialog is closed before a new one is built, so two never stack.
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
        builder = new MDialog.Builder(this, "", MyApp.getStr(R.string.str_sve_toast));
        builder.isConLeft(true);
        builder.setPositiveButton(MyApp.getStr(R.string.str_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing save puts the plain password on screen so that it appears in the
                // captured image of ll_dialog.
                MViewUtils.setText(tv_onclick_registration_password, MyApp.getStr(R.string.str_password_colon) + password);
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(OneClickRegistrationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        startRequestPermission();
                    } else {
                        saveBitmap();
                    }
                } else {
                    saveBitmap();
                }
            }
        });
        builder.setNegativeButton(MyApp.getStr(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAccountPassword(false);
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Leaving this screen by the back icon or the back key always starts LoginActivity.
     */
    private void setFinish() {
        startAct(LoginActivity.class);
        finish();
    }

    @Override//监听键盘事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handled like the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending capture keeps the runnable from drawing views after the activity is
        // destroyed.
        mHandler.removeCallbacks(saveBitmapRunnable);
        super.onDestroy();
    }

    public void saveBitmap() {
        // A loading dialog is shown first. The capture then runs 2 * 1000 = 2000 ms later on
        // mHandler, and the runnable dismisses the dialog on every path.
        NewDialogUtils.setNewDialog(this);
        mHandler.postDelayed(saveBitmapRunnable, 2 * 1000);
    }

    private Runnable saveBitmapRunnable = new Runnable() {
        @Override
        public void run() {
            // For example, account "abc" gives "abc.png", and an empty or null account gives "1".
            String fileName = MStringUtils.isNullOrEmpty(account) ? "1" : account + ".png";
            // The bitmap takes ll_dialog's current laid-out size, and draw renders the panel with
            // the password text into it.
            Bitmap bitmap = Bitmap.createBitmap(ll_dialog.getWidth(), ll_dialog.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            ll_dialog.draw(canvas);
            MLog.e("保存图片");
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);
            // An older file with the same name is deleted, so the new image replaces it.
            if (file.exists()) {
                file.delete();
            }
            // try-with-resources closes the stream even on failure. Only a completed write reaches
            // setAccountPassword(true).
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                setAccountPassword(true);
                // 其次把文件插入到系统图库
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The media scanner broadcast makes the new file visible in the gallery. On
                    // API 23 and up it is sent only while the storage permission is held.
                    if (ContextCompat.checkSelfPermission(OneClickRegistrationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(file)));
                    }
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(file)));
                }
                // 最后通知用户图片已经更新
                MViewUtils.setText(tv_onclick_registration_prompt, MyApp.getStr(R.string.str_save_album));
                MViewUtils.setTextColorRes(tv_onclick_registration_prompt, R.color.color_82888D);
                NewDialogUtils.dismissNewDialog();
            } catch (FileNotFoundException e) {
                // A failed write counts as not saved, so the plain password and the red prompt are
                // shown.
                e.printStackTrace();
                setAccountPassword(false);
            } catch (IOException e) {
                setAccountPassword(false);
                e.printStackTrace();
            }
            // This second dismiss also covers the catch paths, where the loading dialog would
            // otherwise stay open.
            NewDialogUtils.dismissNewDialog();
        }
    };

    /**
     * Ends the save phase. The parameter hides the field and is copied into it first. When false,
     * the plain password replaces the mask. Making the prompt visible switches the btn_iknow tap
     * to login.
     */
    private void setAccountPassword(boolean isSave) {
        this.isSave = isSave;
        if (!isSave) {
            MViewUtils.setText(tv_onclick_registration_password, MyApp.getStr(R.string.str_password_colon) + password);
        }
        MViewUtils.setText(tv_onclick_registration_prompt, MyApp.getStr(isSave ? R.string.str_save_album : R.string.str_self_recording));
        MViewUtils.setTextColorRes(tv_onclick_registration_prompt, isSave ? R.color.color_82888D : R.color.color_red);
        MViewUtils.setText(btn_iknow, MyApp.getStr(R.string.str_enter_game));
        MViewUtils.setVisibiVISIBLE(tv_onclick_registration_prompt);
    }

    /**
     * 创建用户
     */
    private void createUser() {
        Map<String, String> param = new HashMap<>();
        // Posts an empty parameter map, and the server sends back the new login name and password.
        PackOkHttpUtils.postHttp(this, CreateUserBean.class, ApiConfig.USER_CREATELOGIN, true, param, new PackOkHttpUtils.HttpCallBackListener<CreateUserBean>() {
            @Override
            public void onSuccess(CreateUserBean bean, String msg) {
                // Code 0 is success. The password stays masked until the user saves or declines.
                // Any other code, or a request error, returns to the login screen.
                if (bean.getCode() == 0) {
                    account = bean.getData().getLoginName();//登录账户
                    password = bean.getData().getPassword();//登录密码

                    MViewUtils.setText(tv_onclick_registration_account, MyApp.getStr(R.string.str_account_colon) + account);
                    MViewUtils.setText(tv_onclick_registration_password, MyApp.getStr(R.string.str_password_colon) + MyApp.getStr(R.string.str_secret_x));
                } else
                    setFinish();
            }

            @Override
            public void onError(String msg) {
                setFinish();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) { //保存现有界面状态（数据、状态等....）
        // State is stored only when both values are non-empty, so onStart's containsKey("account")
        // check also shows whether createUser succeeded.
        if (!MStringUtils.isNullOrEmpty(account) && !MStringUtils.isNullOrEmpty(password)) {
            outState.putString("account", account);
            outState.putString("password", password);
            outState.putBoolean("isSave", isSave);
            // The prompt's visibility is saved as the phase flag that onStart restores.
            outState.putInt("prompt", tv_onclick_registration_prompt.getVisibility());
        }
        super.onSaveInstanceState(outState);
    }

    private void loginAccount(Map<String, String> param, final String password) {
        PackOkHttpUtils.postHttp(this, LoginBean.class, ApiConfig.USER_TOURISTLOGIN, true, param, new PackOkHttpUtils.HttpCallBackListener<LoginBean>() {
            @Override
            public void onSuccess(LoginBean bean, String msg) {
                // Only code 0 sends the event, stores the login with type "0" and closes the
                // screen. Another code leaves the screen open.
                if (bean.getCode() == 0) {
                    FenteRiaSDKPlatform.getInstance().setEvent("Complete Registration");//传递事件
                    //登录信息
                    SPUtils.putLoginName(bean, password, "0");
                    finish();
                }
            }

            @Override
            public void onError(String msg) {
                // A failed login is reported through the SDK callback with code 4 and null.
                FenteRiaSDKPlatform.getInstance().setCallBack(4, null);
            }
        });
    }
}
