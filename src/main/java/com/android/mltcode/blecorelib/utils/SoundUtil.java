/*
 * Keeps one process-wide MediaPlayer and a descriptor for the asset naoling.wav, and only the
 * Context passed on the first getUtil call is used. playFind reloads the sound and plays it from
 * the start each time, and stopFind stops and resets only while it is playing. If the asset failed
 * to open, playFind throws.
 */
package com.android.mltcode.blecorelib.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class SoundUtil {

    private MediaPlayer player = null;
    private AssetFileDescriptor find = null;

    private SoundUtil(Context context) {
        try {
            player = new MediaPlayer();
            find = context.getAssets().openFd("naoling.wav");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static SoundUtil util;

    public static SoundUtil getUtil(Context context) {
        synchronized (SoundUtil.class) {
            if (util == null) {
                util = new SoundUtil(context);
            }
        }
        return util;
    }

    public void playFind() throws Exception {
        player.reset();
        player.setDataSource(find.getFileDescriptor(), find.getStartOffset(), find.getLength());
        player.prepare();
        player.start();
    }

    public void stopFind() {
        if (player != null && player.isPlaying()) {
            player.stop();
            player.reset();
        }
    }

}
