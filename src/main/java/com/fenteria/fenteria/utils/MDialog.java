/*
 * A Dialog with a nested Builder that inflates dialog_normal_layout and fills in a title, a
 * message or custom view, and up to two buttons. Constructors and chained setters only store
 * settings. create reads them once, in a fixed order, and returns a new dialog. Parts are hidden
 * depending on the settings: the title when it is empty, the positive button when it has no text,
 * the negative button when isNega(false) is set, the bottom bar when type is 1, and the message
 * area when there is neither a message nor a content view.
 */
package com.fenteria.fenteria.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenteria.fenteria.R;

import java.util.List;

public class MDialog extends Dialog {
    public MDialog(Context context) {
        super(context);
    }

    public MDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private List<String> msgs;
        private String positiveButtonText;
        /**
         * The default negative label. It is used unless setNegativeButton or setNegativeButtonText
         * replaces it.
         */
        private String negativeButtonText = "取消";
        private View contentView;
        /**
         * Assigned only when a title is shown.
         */
        private TextView mText;
        /**
         * When false, create hides the negative button and gives the positive button the bottom
         * background.
         */
        private boolean isNegative = true;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private boolean isCancelable = true;
        private boolean isConLeft = false;//消息内容居左

        /**
         * Read after the positive listener runs; while true, each positive click also closes the
         * dialog.
         */
        private boolean dismissDialogOnClickPositive = true;

        /**
         * 为1时隐藏底部按钮
         */
        private int type = 0;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, String msg) {
            this.context = context;
            this.message = msg;
        }

        public Builder(Context context, String title, String msg) {
            this.context = context;
            this.title = title;
            this.message = msg;
        }

        public Builder(Context context, String title, String msg, boolean isConLeft) {
            this.context = context;
            this.title = title;
            this.message = msg;
            this.isConLeft = isConLeft;
        }

        /**
         * The list is joined into the message in create, and only if no non-empty message was set.
         */
        public Builder(Context context, String title, List<String> msgs) {
            this.context = context;
            this.title = title;
            this.msgs = msgs;
        }

        public Builder setCancelable(boolean cancelable) {
            isCancelable = cancelable;
            return this;
        }

        /**
         * Only the value 1 has an effect: it hides the bottom button bar and its divider line.
         */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder isNega(boolean isNega) {
            isNegative = isNega;
            return this;
        }

        public Builder isConLeft(boolean isConLeft) {
            this.isConLeft = isConLeft;
            return this;
        }

        /**
         * A content view takes priority over any message: create puts it in the message area in
         * place of whatever that area held.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Positive button text and it's listener
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            // With a null listener the button still shows its text, but clicking it does nothing
            // and does not close the dialog.
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Changes only the label and keeps any listener already set; without one, create's default
         * listener dismisses the dialog.
         */
        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each call inflates a new view and returns a new dialog, so one Builder can create
         * several dialogs with the same settings.
         */
        public MDialog create() {
            final MDialog dialog = new MDialog(context, R.style.Dialog);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.dialog_normal_layout, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout ll_message = view.findViewById(R.id.ll_message);
            TextView tv = view.findViewById(R.id.message);
            TextView btn_true = view.findViewById(R.id.positiveButton);
            TextView btn_false = view.findViewById(R.id.negativeButton);
            // set the title
            if (!MStringUtils.isNullOrEmpty(title)) {
                // The title row is made visible only for a non-empty title; otherwise the layout's
                // own default stays.
                mText = view.findViewById(R.id.title);
                mText.setText(title);
                view.findViewById(R.id.llTitle).setVisibility(View.VISIBLE);
            }

            //按钮一样（positiveButtonText==null），添加下划线改变深色
            if (positiveButtonText != null) {
                btn_true.setText(positiveButtonText);
                // The caller's listener runs first, with the dialog and BUTTON_POSITIVE, and then
                // the dialog is dismissed.
                if (positiveButtonClickListener != null) {
                    btn_true.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            if (dismissDialogOnClickPositive) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            } else {
                // With no positive text, the negative button gets the bottom background so the bar
                // still looks whole.
                btn_true.setVisibility(View.GONE);
                btn_false.setBackgroundResource(R.drawable.dialog_bottom);
            }

            if (negativeButtonClickListener == null) {
                // With no listener given, the negative button simply dismisses. A listener that is
                // given must dismiss the dialog itself, because the click handler below only calls
                // it.
                negativeButtonClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 默认按钮为取消
                        dialog.dismiss();
                    }
                };

            }
            if (!isNegative) {
                btn_false.setVisibility(isNegative ? View.VISIBLE : View.GONE);
                // If positive text is also missing, both buttons end up hidden.
                btn_true.setBackgroundResource(R.drawable.dialog_bottom);
            }

            if (negativeButtonClickListener != null) {
                btn_false.setText(negativeButtonText);
                btn_false.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            // set the show content
            if (type == 1) {
                // Hides the divider line as well as the button bar, so no empty strip is left
                // under the message.
                MViewUtils.setVisibiGONE(view.findViewById(R.id.ll_bottom_btn));
                MViewUtils.setVisibiGONE(view.findViewById(R.id.v_bottom_line));
            }
            // A message list without a message is shown one message a line.
            if (MStringUtils.isNullOrEmpty(message) && msgs != null) {
                // For example, a list of "a" and "b" becomes "a", a line break, then "b".
                message = TextUtils.join("\n", msgs);
            }
            if (contentView != null) {
                ll_message.removeAllViews();
                ll_message.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (MStringUtils.isNullOrEmpty(message)) {
                MViewUtils.setVisibiGONE(ll_message);
                MViewUtils.setVisibiGONE(view.findViewById(R.id.v_bottom_line));
            } else {
                MViewUtils.setText(tv, message);
                if (isConLeft) {
                    // Alignment applies only to plain text messages, not to a custom content view.
                    tv.setGravity(Gravity.LEFT);
                } else
                    tv.setGravity(Gravity.CENTER);
            }
            dialog.setContentView(view);
            // Controls only whether the back key closes the dialog; the builder sets no
            // cancel-on-outside-touch.
            dialog.setCancelable(isCancelable);
            return dialog;
        }
    }

}
