package com.lanvofen.commcenter.network;

import com.lanvofen.commcenter.decoder.Decoder;
import com.lanvofen.commcenter.decoder.Decoder_808;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP client of the platform link.
 */
public class OnLineManager {
	private static final int CONNECT_TIMEOUT = 10 * 1000;

	private final Decoder mDecoder = new Decoder_808(this);
	private String mHost;
	private int mPort;
	private Socket mSocket;
	/** The socket the receive thread reads, so one socket gets one read loop. */
	private Socket mReading;

	synchronized void setAddress(String host, int port) {
		mHost = host;
		mPort = port;
	}

	/** Opens the link unless it is open; 1 when it is open. */
	public synchronized int connectBusService() {
		if (mSocket != null) {
			return 1;
		}
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(mHost, mPort), CONNECT_TIMEOUT);
			mSocket = socket;
			mDecoder.reset();
			return 1;
		} catch (IOException e) {
			return -1;
		}
	}

	public boolean sendData(byte[] data) {
		Socket socket = getSocket();
		if (socket == null) {
			return false;
		}
		try {
			socket.getOutputStream().write(data);
			socket.getOutputStream().flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** One de-escaped frame, flags included: handled on the main thread. */
	public void onTransactData(byte[] frame) {
		NetworkCenter.getInstance().getMainHandler()
				.obtainMessage(NetworkCenter.MSG_FRAME, frame).sendToTarget();
	}

	synchronized Socket getSocket() {
		return mSocket;
	}

	synchronized boolean isConnected() {
		return mSocket != null;
	}

	synchronized void close() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				// closed anyway
			}
			mSocket = null;
		}
	}

	/** The read loop of the receive thread; the end of the link is reported as 259 with its socket. */
	void read() {
		Socket socket;
		synchronized (this) {
			socket = mSocket;
			if (socket == null || socket == mReading) {
				return;
			}
			mReading = socket;
		}
		byte[] buf = new byte[1024];
		try {
			InputStream in = socket.getInputStream();
			int n;
			while ((n = in.read(buf)) > 0) {
				mDecoder.decode(buf, n);
			}
		} catch (IOException e) {
			// the link ended
		}
		NetworkCenter.getInstance().getMainHandler().obtainMessage(259, socket).sendToTarget();
	}
}
