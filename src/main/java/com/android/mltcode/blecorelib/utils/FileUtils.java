/*
 * Appends log lines to text files on external storage in the background. init records whether
 * writing is on and, only if storage is mounted, builds the directory <storage>/Android/<app
 * name>/log/. Each write call is queued on a shared pool of 10 threads, which appends a
 * timestamped line to a file named from the prefix and the date. If storage was not mounted at
 * init, the directory stays null and every queued write fails inside its task, where the error is
 * only printed.
 */
package com.android.mltcode.blecorelib.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.android.mltcode.blecorelib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 存储日志到卡上
 */
public class FileUtils {

    private static String mRelPath;
    private static boolean isWrite;
    private static final String PATH = "/Android/";

    public static void init(Context context, boolean isWrite) {
        FileUtils.isWrite = isWrite;
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            return ;
        // 日志保存的根目录
        mRelPath = new StringBuffer().append(getInnerSDCardPath()).append(PATH)
                .append(context.getString(R.string.app_name)).append("/log/")
                .toString();
    }

    public static void LogWirte(String prefix, String text) {
        LogWirte(prefix, text, "yyyy-MM-dd");
    }

    public static void LogWriteByHour(String prefix, String text) {
        LogWirte(prefix, text, "yyyy-MM-dd-HH");
    }

    /**
     * 创建Log文件
     *
     * @param prefix
     * @param text
     */
    public static void LogWirte(final String prefix, final String text, final String dateFormat) {
        if (!isWrite)
            return;
        // The timestamp and file name come from when the task runs, not when it was queued. With
        // up to 10 tasks running at once, lines may land in the file out of call order.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(text))
                        return;
                    // dateFormat picks the file name, giving prefix + date + ".txt". "yyyy-MM-dd"
                    // makes one file per day and "yyyy-MM-dd-HH" one per hour.
                    SimpleDateFormat sdformat = new SimpleDateFormat(dateFormat);
                    Date time = new Date();
                    String subLog = sdformat.format(time);
                    File path = new File(mRelPath);
                    File file = new File(mRelPath + prefix + subLog + ".txt");
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currTime = sdformat.format(time);
                    StringBuffer sb = new StringBuffer(currTime);
                    sb.append("  |  ").append(text);
                    sb.append("\n");
                    // The file is opened in append mode, so existing lines are kept, and the text
                    // is encoded with the platform default charset.
                    try (FileOutputStream fos = new FileOutputStream(file, true)) {
                        fos.write(sb.toString().getBytes());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Static fields are initialised when the class loads, so the pool exists before any write is
     * queued even though it is declared last.
     */
    static ExecutorService pool = Executors.newFixedThreadPool(10);

    public static String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
