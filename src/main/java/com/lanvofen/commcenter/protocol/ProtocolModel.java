package com.lanvofen.commcenter.protocol;

/**
 * One item of uploaded data: its code and its bytes.
 */
public abstract class ProtocolModel {
	private int code;

	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public abstract byte[] getData();
}
