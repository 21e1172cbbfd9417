package com.lanvofen.commcenter.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Reads the link: on 1280 (sent once the link is open) it feeds the decoder until the link ends.
 */
class DataReceiveThread extends HandlerThread {

	private static Handler sHandler;

	DataReceiveThread(final OnLineManager client) {
		super("DataReceiveThread");
		start();
		sHandler = new Handler(getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1280) {
					client.read();
				}
			}
		};
	}

	public static Handler getHandler() {
		return sHandler;
	}
}
