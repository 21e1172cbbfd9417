/*
 * A singleton built on the first getInstance call keeps the cache folder; each downloadFile call
 * starts its own thread, streams the URL into a file there and reports progress, success or
 * failure.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into the app's cache folder on a background thread; the listener is called on
 * that thread.
 */
public class DownladManager {

	public interface FileCacheManagerDownLoadListener {
		void onDownLoadSucceed(String localPath);

		void onDownLoadFailure();

		void onDonwLoading(int progress);
	}

	private static DownladManager instance;
	private final File mDir;

	private DownladManager(Context context) {
		// Using the application context means the singleton does not hold the first caller's
		// Context; contexts passed on later calls are ignored.
		mDir = context.getApplicationContext().getCacheDir();
	}

	public static synchronized DownladManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownladManager(context);
		}
		return instance;
	}

	public void downloadFile(final String url, final FileCacheManagerDownLoadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(mDir, url.hashCode() + "_" + fileName(url));
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new java.io.IOException("HTTP " + conn.getResponseCode());
					}
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int n, done = 0;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						// getContentLength gives -1 when the length is unknown, so progress is
						// reported only when it is known; 4096 of 8192 bytes gives 50.
						if (total > 0) {
							listener.onDonwLoading(done * 100 / total);
						}
					}
					out.close();
					in.close();
					listener.onDownLoadSucceed(file.getAbsolutePath());
				} catch (Exception e) {
					// Any exception, whether from a bad URL, a non-200 status or a failed write,
					// deletes the partial file before onDownLoadFailure.
					file.delete();
					listener.onDownLoadFailure();
				}
			}
		}).start();
	}

	/** The last path segment of url, the name the file is kept under. */
	private static String fileName(String url) {
		// For "x/y/b.apk?v=2" the part after the last slash is "b.apk?v=2", and cutting at the '?'
		// gives "b.apk".
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		return query >= 0 ? name.substring(0, query) : name;
	}
}
