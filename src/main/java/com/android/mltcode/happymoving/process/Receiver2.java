/*
 * Android broadcast receiver whose onReceive has an empty body, so a broadcast delivered to it has
 * no effect.
 */
package com.android.mltcode.happymoving.process;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
