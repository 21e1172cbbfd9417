/*
 * Serializable device category with its models; list starts as an empty list rather than null.
 */
package com.android.mltcode.happymoving.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceSortBean implements Serializable {

	public String icon;
	public int id;
	public String name;
	public List<DeviceModelBean> list = new ArrayList<>();
}
