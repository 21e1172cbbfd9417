package com.android.mltcode.happymoving.protocol.location;

/**
 * 无线网络信息
 */
public class WLANStation {

	public String mac; // 信号mac
	public String Ssid; // 信号ssid
	/**
	 * Strength is kept as text, not as a number.
	 */
	public String sign; // 信号强度
}
