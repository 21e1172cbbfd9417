package com.android.mltcode.happymoving.process;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service of the ":process2" daemon process (MarsDaemon, Receiver2); it only has to run.
 */
public class Service2 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
