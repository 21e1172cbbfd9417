/*
 * Public-field holder for one cell tower's identifiers, radio type, position and signal value.
 */
package com.android.mltcode.happymoving.protocol.location;

public class CellIDInfo {
	public String cellid;
	public String lac;
	public String mcc;
	public String mnc;

	public String radioType;

	public double lat;
	public double lng;

	public String sign;
}
