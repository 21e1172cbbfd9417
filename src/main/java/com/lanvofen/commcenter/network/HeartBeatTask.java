package com.lanvofen.commcenter.network;

import android.content.Context;
import android.os.Handler;

/**
 * One-shot timer: posts what to the handler after the delay; setting it again replaces the
 * pending one.
 */
class HeartBeatTask {
	private Handler mHandler;
	private int mWhat;

	HeartBeatTask(Context context) {
	}

	void setTimer(Handler handler, int what, long delayMillis) {
		stopTimer();
		mHandler = handler;
		mWhat = what;
		handler.sendEmptyMessageDelayed(what, delayMillis);
	}

	void stopTimer() {
		if (mHandler != null) {
			mHandler.removeMessages(mWhat);
		}
	}
}
