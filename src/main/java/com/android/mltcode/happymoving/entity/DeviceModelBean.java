/*
 * Serializable description of one device model, including the Bluetooth name that UserBean matches
 * to find the model's code.
 */
package com.android.mltcode.happymoving.entity;

import java.io.Serializable;

public class DeviceModelBean implements Serializable {

    public int id;
    public String uuid;
    public String code;
    public String typename;
    public String icon;
    /**
     * 蓝牙名称
     */
    public String bloothname;

    /**
     * 支持微信跑步版本
     */
    public String suportwechatversion;
}
