package com.fenteria.fenteria.utils;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

/**
 * View setters that skip a null view (a layout without that id).
 */
public class MViewUtils {

    //初值让开机后的第一次点击也能通过
    private static long lastClickTime = -1000L;

    public static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public static void setTextColorRes(TextView textView, int colorRes) {
        if (textView != null) {
            textView.setTextColor(textView.getContext().getColor(colorRes));
        }
    }

    public static void setVisibi(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisibiVISIBLE(View view) {
        setVisibi(view, View.VISIBLE);
    }

    public static void setVisibiINVISIBLE(View view) {
        setVisibi(view, View.INVISIBLE);
    }

    public static void setVisibiGONE(View view) {
        setVisibi(view, View.GONE);
    }

    /**
     * True for a click within 500 ms of the last accepted one, on the elapsed-realtime clock.
     */
    public static boolean isFastClick() {
        long time = SystemClock.elapsedRealtime();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
