/*
 * Builds lightly dimmed, centered progress dialogs from a fixed style. The owning context is kept
 * as an Activity, so the dismiss override can skip closing once that activity is destroyed.
 */
package com.fenteria.fenteria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;

import com.fenteria.fenteria.R;

/**
 * Dialog tied to an Activity so dismissing can be skipped once that activity is gone.
 */
public class NewDialog extends Dialog {

	Activity mParentActivity;
	public NewDialog(Context context, int theme) {
		super(context, theme);
		// The cast throws ClassCastException for a context that is not an Activity, such as the
		// application context, so callers must pass an Activity.
		mParentActivity = (Activity)context;
	}

	public NewDialog(Context context) {
		super(context);
		mParentActivity = (Activity)context;
	}

	/**
	 * Uses progress_layout. cancelable controls only the back key, because taps outside never
	 * cancel this dialog.
	 */
	public static NewDialog create(Context context,  boolean cancelable, DialogInterface.OnCancelListener cancelListener){
		NewDialog dialog = new NewDialog(context,R.style.Custom_Progress);
		dialog.setContentView(R.layout.progress_layout);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.getWindow().getAttributes().gravity= Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// A dimAmount of 0.2 on the 0 to 1 scale only lightly darkens the screen behind the
		// dialog.
		lp.dimAmount=0.2f;
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	/**
	 * Same as the other create but with the caller's layout. Cancel-on-outside-touch is left at
	 * the dialog default.
	 */
	public static NewDialog create(Context context, boolean cancelable, int layoutResId, DialogInterface.OnCancelListener cancelListener) {
		NewDialog dialog = new NewDialog(context, R.style.Custom_Progress);
		dialog.setContentView(layoutResId);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);

		return dialog;
	}

	@Override
	public void dismiss() {
		// Once the parent activity is destroyed, its windows are gone and dismiss does nothing.
		if (mParentActivity != null && !(mParentActivity.isDestroyed())) {
			super.dismiss();
		}
	}
}
