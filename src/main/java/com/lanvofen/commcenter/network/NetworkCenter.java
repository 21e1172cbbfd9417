package com.lanvofen.commcenter.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.utils.ByteUtils;
import com.lanvofen.commcenter.utils.CommCenterLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main-side coordinator of the link: hands frames to the send thread, matches the platform's
 * replies to the waiting results by serial, and passes pushes and the end of the link on.
 */
public class NetworkCenter {

	/** A received frame, from the receive thread. */
	static final int MSG_FRAME = 262;

	public interface Callback {
		void onFrame(short msgId, byte[] body);

		void onLinkDown(boolean loggedOut);
	}

	private static NetworkCenter instance;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handle(msg);
		}
	};
	private final Map<Short, INetResult> mPending = new HashMap<>();
	/** Messages for the send thread that came before it was ready (4097). */
	private final List<Message> mWaiting = new ArrayList<>();
	private boolean mReady;
	private boolean mLinkRequested;
	private OnLineManager mClient;
	private DataSendThread mSendThread;
	private Callback mCallback;

	public static synchronized NetworkCenter getInstance() {
		if (instance == null) {
			instance = new NetworkCenter();
		}
		return instance;
	}

	public Handler getMainHandler() {
		return mMainHandler;
	}

	/** (Re)starts the link to host:port: an open link is closed, waiting results fail. */
	public synchronized void start(Context context, String host, int port, Callback callback) {
		mCallback = callback;
		if (mClient == null) {
			mClient = new OnLineManager();
			new DataReceiveThread(mClient);
			mSendThread = DataSendThread.getInstance(mMainHandler, context, mClient);
			mSendThread.start();
		}
		mClient.close();
		mClient.setAddress(host, port);
		mLinkRequested = false;
		failAll(-1);
	}

	/** True from a connect request (513) until the link ends. */
	public synchronized boolean isLinkRequested() {
		return mLinkRequested;
	}

	public synchronized boolean isLinkUp() {
		return mClient != null && mClient.isConnected();
	}

	/**
	 * Hands a frame to the send thread: 513 connects first, 514 closes after, 512 just sends.
	 * A result waits for the platform's reply to the frame's serial.
	 */
	public synchronized void send(int what, byte[] frame, INetResult result) {
		if (what == 513) {
			mLinkRequested = true;
		}
		if (result != null) {
			byte[] raw = ByteUtils.descape(frame);
			RecPacketOper oper = new RecPacketOper(raw, raw.length);
			oper.skip(15);
			mPending.put(oper.readShort(), result);
		}
		Message msg = Message.obtain(null, what, frame);
		if (mReady) {
			mSendThread.mHandler.sendMessage(msg);
		} else {
			mWaiting.add(msg);
		}
	}

	private synchronized void handle(Message msg) {
		switch (msg.what) {
			case 4097:
				mReady = true;
				for (Message waiting : mWaiting) {
					mSendThread.mHandler.sendMessage(waiting);
				}
				mWaiting.clear();
				break;
			case 259:
				if (msg.obj != null && msg.obj != mClient.getSocket()) {
					break; // the end of a link already replaced
				}
				mClient.close();
				mLinkRequested = false;
				failAll(-1);
				mCallback.onLinkDown(msg.arg1 == 251);
				break;
			case 263:
				mLinkRequested = false;
				failAll(msg.arg1);
				break;
			case MSG_FRAME:
				onFrame((byte[]) msg.obj);
				break;
			default:
				break;
		}
	}

	private void onFrame(byte[] frame) {
		byte check = 0;
		for (int i = 1; i < frame.length - 1; i++) {
			check ^= frame[i];
		}
		RecPacketOper oper = new RecPacketOper(frame, frame.length);
		oper.skip(1);
		short msgId = oper.readShort();
		short attr = oper.readShort();
		int bodyLen = attr & 0x3ff;
		int headerLen = (attr & 0x2000) != 0 ? Protocol.SPLIT_HEADER_LENGTH : Protocol.HEADER_LENGTH;
		if (check != 0 || frame.length != headerLen + bodyLen + 3) {
			CommCenterLog.w("bad frame dropped");
			return;
		}
		oper.skip(headerLen - 4);
		byte[] body = new byte[bodyLen];
		oper.readPacket(body, bodyLen);
		if (msgId == Protocol.MSG_REPLY && bodyLen >= 5) {
			RecPacketOper reply = new RecPacketOper(body, bodyLen);
			INetResult result = mPending.remove(reply.readShort());
			short answered = reply.readShort();
			int code = reply.readByte() & 0xff;
			byte[] rest = new byte[bodyLen - 5];
			reply.readPacket(rest, rest.length);
			deliver(result, code == 0 ? 0 : -code, answered, rest);
		} else {
			mCallback.onFrame(msgId, body);
		}
	}

	private void failAll(int code) {
		List<INetResult> results = new ArrayList<>(mPending.values());
		mPending.clear();
		for (INetResult result : results) {
			deliver(result, code, 0, null);
		}
	}

	private static void deliver(INetResult result, int code, int type, byte[] data) {
		if (result == null) {
			return;
		}
		try {
			result.onNetResult(code, type, data);
		} catch (Exception e) {
			CommCenterLog.e("NetworkCenter", "result failed: " + e);
		}
	}
}
