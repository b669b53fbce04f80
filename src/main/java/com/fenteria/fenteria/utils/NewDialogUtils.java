/*
 * Keeps a single shared progress dialog. Each show call first dismisses any earlier dialog, then
 * creates and shows a new one on the given activity or the top activity. dismissNewDialog closes
 * it and clears the reference.
 */
package com.fenteria.fenteria.utils;

import android.app.Activity;

import com.fenteria.fenteria.MyApp;

public class NewDialogUtils {

    private static NewDialog dialog;

    public static void setNewDialog() {
        // Does nothing when there is no top activity, and creates the dialog without showing it
        // while that activity is finishing.
        Activity mActivity = MyApp.getAppContext().getTopActivity();
        if (mActivity != null) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (dialog == null) {
                dialog = NewDialog.create(mActivity, false, null);
            }
            if (!mActivity.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Unlike the no-argument version, this shows the dialog without checking whether the activity
     * is finishing.
     */
    public static void setNewDialog(Activity mActivity){
        if (mActivity != null) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (dialog == null) {
                dialog = NewDialog.create(mActivity, false, null);
            }
            dialog.show();
        }
    }

    public static void dismissNewDialog() {
        // A dialog that was created but is not showing is neither dismissed nor cleared here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
