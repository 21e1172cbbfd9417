/*
 * Copies the bundled weather_city.db asset into the app's database directory when no file of that
 * name exists there yet. The copy runs on a new background thread and the method returns at once,
 * so callers cannot assume the database exists right after calling it.
 */
package com.android.mltcode.happymoving.database.weather;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseUtil {

    public static void packDataBase(Context context) {

        final String DB_PATH = context.getDatabasePath("weather_city.db").getParent() + "/";

        File file = new File(DB_PATH + "weather_city.db");
        // The check runs on the calling thread, and the file appears only after the rename, so a
        // second call made before that finishes starts another copy.
        if (!file.exists()) {
            new Thread() {

                @Override
                public void run() {
                    File dir = new File(DB_PATH);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // Copied beside the database and renamed once whole, so a copy that fails
                    // partway leaves no database and the next start copies again.
                    File part = new File(DB_PATH + "weather_city.db.part");
                    try (InputStream is = context.getAssets().open(
                                "weather_city.db");
                         OutputStream os = new FileOutputStream(part)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        // Copies in 1024-byte chunks until read reports the end of the stream with
                        // -1.
                        while ((length = is.read(buffer)) > 0) {
                            os.write(buffer, 0, length);
                        }
                        os.flush();
                        os.close();
                        part.renameTo(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }
}
