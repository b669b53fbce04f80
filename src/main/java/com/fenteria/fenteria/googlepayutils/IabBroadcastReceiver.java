/*
 * Forwards every broadcast it receives to the listener given at construction. It reads neither the
 * context nor the intent's action or extras.
 */
package com.fenteria.fenteria.googlepayutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到 Google Play 的购买更新广播（com.android.vending.billing.PURCHASES_UPDATED，
 * 过滤器由注册方给出）时通知监听者。
 */
public class IabBroadcastReceiver extends BroadcastReceiver
{
    public interface IabBroadcastListener
    {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Runs on the thread that delivers the broadcast, usually the main thread, so the listener
        // should not block.
        mListener.receivedBroadcast();
    }
}
