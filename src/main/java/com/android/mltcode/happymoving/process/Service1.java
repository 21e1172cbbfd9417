package com.android.mltcode.happymoving.process;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive service of the ":process1" daemon process (MarsDaemon, Receiver1); it only has to run.
 */
public class Service1 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
