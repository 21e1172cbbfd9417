/*
 * A single looper thread that does all sending through OnLineManager. run creates mHandler on this
 * thread and then posts 4097 to the NetworkCenter main handler, so mHandler stays null until that
 * point. Incoming messages are handled as follows: 512 sends data; 513 connects the bus service,
 * sends, and starts the heartbeat; 4096 sends a heartbeat and re-arms the timer; 514 sends and
 * then reports; 1 stops the heartbeat and the looper. Outcomes go back to mMainHandler: 261
 * carries the number of bytes sent, and 259 reports failures.
 */
package com.lanvofen.commcenter.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.utils.CommCenterLog;

import java.io.UnsupportedEncodingException;

/**
 * 数据发送线程
 *
 */
class DataSendThread extends Thread {
	
	/*定时发送心跳包时间间隔*/
	private static final int TIMER_DELAYER = 300 * 1000;

	/**
	 * Only one instance exists. After the first call, getInstance ignores its arguments.
	 */
	private static DataSendThread sendThread;
	
	/**
	 * 发送线程消息处理句柄
	 */
	public Handler mHandler = null;
	
	/**
	 * 主线程消息处理
	 */
	private Handler mMainHandler = null;
	
	private OnLineManager mOnLineClient;
	
	private Protocol mProtocol;
	
	private HeartBeatTask mHeartBeatTask;
	
	/**
	 * 构造函数
	 * @param handler 主线程消息处理句柄
	 * @param ctx 上下文对象
	 * @param client 网络连接管理器实例
	 */
	private DataSendThread(Handler handler, Context ctx, OnLineManager client){
		mOnLineClient = client;
		mMainHandler = handler;
		mProtocol = new Protocol(ctx);
		mHeartBeatTask = new HeartBeatTask(ctx);
	}

	/**
	 * 获取实例对象
	 * @param handler 主线程消息处理句柄
	 * @param ctx 上下文对象
	 * @param client 网络连接管理器实例
	 */
	public static DataSendThread getInstance(Handler handler, Context ctx, OnLineManager client) {
		if(sendThread == null){
			sendThread = new DataSendThread(handler, ctx, client);
		}
		return sendThread;
	}

	@Override
	public void run() {
		// prepare must come before initHandler because the no-argument Handler binds to this
		// thread's Looper. loop blocks until case 1 calls quit.
		Looper.prepare();
		initHandler();
		Looper.loop();
	}

	/**
	 * 发送数据包
	 * @param msg
	 */
	private boolean send(byte[] msg){
		if(msg == null){
			return false;
		}
		boolean ok = mOnLineClient.sendData(msg);
		// Message 261 reports msg.length whether or not the send succeeded.
		mMainHandler.obtainMessage(261, msg.length, 0).sendToTarget();
		return ok;
	}
	
	/**
	 * 发送数据包(用于发送心跳包)
	 * @param msg
	 */
	private boolean sendHeartbeat(byte[] msg){
		if(msg == null){
			return false;
		}
		// Heartbeats skip the 261 byte-count report.
		return  mOnLineClient.sendData(msg);
	}
	
	/**
	 * 初始化发送线程消息处理
	 */
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 512:
					CommCenterLog.d("\u5f00\u59cb\u53d1\u9001\u6570\u636e...");
					if(msg.obj == null){
						CommCenterLog.w("\u53d1\u9001\u7684\u6570\u636e\u4e3a\u7a7a\uff01\uff01\uff01");
					} else {
						if(!send((byte[])msg.obj)){
							mMainHandler.obtainMessage(259).sendToTarget();
						}
					}
					break;
				case 513:{
					//连接到bus服务
					int connectBusService = mOnLineClient.connectBusService();
					// Any result other than 1 is reported as message 263 with arg1 -17 and the
					// bytes of "-17", and return skips the send.
					if (1 != connectBusService) {
						Message message = null;
						try {
							message = mMainHandler.obtainMessage(263,-17 ,0,String.valueOf(-17).getBytes("utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						message.sendToTarget();
						return ;
					}
					
					if(send((byte[])msg.obj)){
						/*连接成功以后，启动心跳计时器*/
						mHeartBeatTask.setTimer(mHandler, 4096, TIMER_DELAYER);
						// Tells the receive thread, through its handler, that the connection is
						// established.
						DataReceiveThread.getHandler().obtainMessage(1280).sendToTarget();
					} else { 
						CommCenterLog.e("CommCenterService", "send fail+++++++++++++++++++++");
						mMainHandler.obtainMessage(259).sendToTarget();
					}}
					break;
				case 4096:
					//发送心跳包并重新启动计时器
					byte[] heartbeatPacket = mProtocol.makeHeartbeatPacket();
					if (!sendHeartbeat(heartbeatPacket)) {
						mMainHandler.obtainMessage(259).sendToTarget();
						CommCenterLog.e("DataSendThread", "heartbeat send fail");
					}
					mHeartBeatTask.setTimer(mHandler, 4096, TIMER_DELAYER);
					break;
				case 514:{
					send((byte[])msg.obj);
					Message _msg = mMainHandler.obtainMessage(259);
					// Case 514 always reports 259 with arg1 251, whatever send returned.
					_msg.arg1 = 251;
					_msg.sendToTarget();
					}
					break;
				case 1:
					//停止心跳并退出线程
					mHeartBeatTask.stopTimer();
					Looper.myLooper().quit();
					break;
				default:
					break;
				}
			}
		};
		// Signals the main thread that mHandler now exists and can accept messages.
		NetworkCenter.getInstance().getMainHandler().sendEmptyMessage(4097);
	}
}
