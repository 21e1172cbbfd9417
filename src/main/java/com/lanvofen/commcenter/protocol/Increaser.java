package com.lanvofen.commcenter.protocol;

/**
 * Running counters: the login counter against repeats, and the serial of each frame's header.
 */
public class Increaser {
	private static short login;
	private static short serial;

	public static synchronized short increase_login() {
		return login++;
	}

	public static synchronized short increase_serial() {
		return serial++;
	}
}
