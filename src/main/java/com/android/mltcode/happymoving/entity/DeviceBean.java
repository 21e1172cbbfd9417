/*
 * Serializable record of one bound device and the phone details sent with it, as kept in the
 * user's device lists.
 */
package com.android.mltcode.happymoving.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class DeviceBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String sn;
    /**
     * 创建时间
     */
    public String createTime;
    /**
     * 设备昵称
     */
    public String deviceNickName;
    /**
     * 设备型号
     */
    public String deviceVersion;
    /**
     * 手机IMEI
     */
    public String imei;
    /**
     * 手机Mac地址
     */
    public String androidMacAddress;
    /**
     * 手机Mac地址
     */
    public String ioMacAddress;
    /**
     * 手机号码
     */
    public String simPhone;
    public String max;
    /**
     * 设备唯一识别标识
     */
    public String androidonlymark;
    /**
     * 设备唯一识别标识
     */
    public String iosonlymark;
    /**
     * 微信二维码
     */
    public String wxqrcode;
    /**
     * 是否是最新选择的设备
     */
    public int lastselect;

    /**
     * Picks the identifier used to match this device: androidonlymark if it is set, otherwise
     * iosonlymark, otherwise androidMacAddress. The last case also writes androidMacAddress into
     * androidonlymark, so later calls return it from the first branch whenever it is not empty.
     */
    public String getMacAddress() {
        String temp = "";
        if (!TextUtils.isEmpty(androidonlymark)) {
            temp = androidonlymark;
        } else {
            temp = iosonlymark;
        }
        if (TextUtils.isEmpty(temp)) {
            temp = androidonlymark = androidMacAddress;
        }
        return temp;
    }
}
