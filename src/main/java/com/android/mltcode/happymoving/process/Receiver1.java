/*
 * Android broadcast receiver whose onReceive reads nothing from its context or intent and changes
 * no state.
 */
package com.android.mltcode.happymoving.process;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver1 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //接收广播
    }
}
