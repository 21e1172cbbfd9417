package com.lanvofen.commcenter.protocol;

import android.content.Context;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.utils.BCDUtil;
import com.lanvofen.commcenter.utils.ByteUtils;
import com.lanvofen.commcenter.utils.ContextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The platform's frames: 0x7e | header | body | check | 0x7e, escaped between the flags. The
 * header is message id, body attributes (bits 0-9 the body length, bit 13 set when split), the
 * device identity in BCD[10] and the serial, then for a split message the total and the 0-based
 * number of the package. The check is the XOR of header and body. Apps subclass it for their own
 * login packet and pushes.
 */
public class Protocol {

	public static final short MSG_HEARTBEAT = 0x0002;
	public static final short MSG_LOGIN = 0x1100;
	public static final short MSG_USER_LOGIN = 0x1101;
	public static final short MSG_LOGOUT = 0x1103;
	/** Platform reply: serial and id of the message answered, result (0 ok), then an optional string. */
	public static final short MSG_REPLY = (short) 0x8001;
	/** Platform push: its body goes to decodeRecivePacket. */
	public static final short MSG_PUSH = (short) 0x8300;

	public static final int HEADER_LENGTH = 16;
	public static final int SPLIT_HEADER_LENGTH = 20;

	protected Context mContext;

	public Protocol(Context context) {
		mContext = context;
	}

	/** The device check-in sent when the link opens: time, counter, no version. */
	public byte[] makeLoginPacket() {
		SendPacketOper operator = new SendPacketOper(10);
		operator.write(Calendar.getInstance());
		operator.write(Increaser.increase_login());
		operator.write((short) 0);
		byte[] body = operator.getData();
		return createPacket(createHeader(MSG_LOGIN, (short) body.length, getDeviceIdentfy()), body);
	}

	/** The user login: account and password as GBK strings. */
	public byte[] makeUserLoginPacket(String account, String pwd) {
		SendPacketOper operator = new SendPacketOper(64);
		operator.writeChar(account, 64);
		operator.writeChar(pwd, 64);
		byte[] body = operator.getData();
		return createPacket(createHeader(MSG_USER_LOGIN, (short) body.length, getDeviceIdentfy()), body);
	}

	public byte[] makeLogoutPacket() {
		return createPacket(createHeader(MSG_LOGOUT, (short) 0, getDeviceIdentfy()), new byte[0]);
	}

	public byte[] makeHeartbeatPacket() {
		return createPacket(createHeader(MSG_HEARTBEAT, (short) 0, getDeviceIdentfy()), new byte[0]);
	}

	/** The messages in the body of a push; the base protocol knows none. */
	public List<ReciveMsg> decodeRecivePacket(byte[] packet) {
		return new ArrayList<ReciveMsg>();
	}

	public byte[] createHeader(short msgId, short bodyLen, String deviceId) {
		return header(msgId, bodyLen, deviceId, false, (short) 0, (short) 0);
	}

	public byte[] createHeader(short msgId, short bodyLen, short totalPkgs, short pkgNo, String deviceId) {
		return header(msgId, bodyLen, deviceId, true, totalPkgs, pkgNo);
	}

	private byte[] header(short msgId, short bodyLen, String deviceId, boolean split, short total, short no) {
		SendPacketOper operator = new SendPacketOper(split ? SPLIT_HEADER_LENGTH : HEADER_LENGTH);
		operator.write(msgId);
		operator.write((short) ((bodyLen & 0x3ff) | (split ? 0x2000 : 0)));
		operator.write(BCDUtil.str2Bcd(deviceId, 10));
		operator.write(Increaser.increase_serial());
		if (split) {
			operator.write(total);
			operator.write(no);
		}
		return operator.getData();
	}

	/** Flags, check byte and escaping around header and body. */
	public byte[] createPacket(byte[] header, byte[] body) {
		byte[] frame = new byte[header.length + body.length + 3];
		frame[0] = 0x7e;
		System.arraycopy(header, 0, frame, 1, header.length);
		System.arraycopy(body, 0, frame, 1 + header.length, body.length);
		byte check = 0;
		for (int i = 1; i < frame.length - 2; i++) {
			check ^= frame[i];
		}
		frame[frame.length - 2] = check;
		frame[frame.length - 1] = 0x7e;
		return ByteUtils.escape(frame);
	}

	public String getDeviceIdentfy() {
		return ContextUtil.getDeviceId(mContext);
	}
}
