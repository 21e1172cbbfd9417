/*
 * Process-wide profile of the current user, with bound devices, device categories and interests.
 * getInstance lazily loads the saved object from Settings, or builds a default profile when none
 * is stored. init copies a UserDetailBean in, and getUserDetailBean copies one back out. Lookups
 * match a MAC address or Bluetooth name against the lists and return an empty string when nothing
 * matches. destroy drops the cached instance, so the next getInstance loads it again.
 */
package com.android.mltcode.happymoving.entity;

import android.text.TextUtils;

import com.android.mltcode.happymoving.database.Settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserBean implements Serializable {
    /**
     * The single cached instance. It is null until getInstance first runs, and again after
     * destroy.
     */
    private static UserBean userBean;
    public DeviceBean deviceBean;
    public String userid;
    public String userName;
    public String height;
    public String mobileNo;
    public String weight;
    public String photoUrl;
    public String email;
    public String sex;
    public String cityId;
    public String sn;
    public String stepLen;
    public String signature;
    public String birthday;
    public String oauthName;
    public String nicknameWx;
    public String oauthId;
    public List<String> interestList = new ArrayList<>();

    public List<DeviceBean> deviceList = new ArrayList<>();
    public List<DeviceSortBean> deviceSortList = new ArrayList<>();

    /**
     * Private, so code elsewhere obtains the profile only through getInstance.
     */
    private UserBean() {

    }

    public static UserBean getInstance() {
        if (null == userBean) {
            // The object stored under this key is tried first; the defaults below apply only when
            // it is absent.
            userBean = Settings.bracelet().getObject("key_last_login_lin_info");
        }
        // The defaults give a usable profile when nothing is stored: user id "0" plus preset
        // birthday, height, weight and sex values.
        if (null == userBean) {
            userBean = new UserBean();
            userBean.birthday = "1990-01-01";
            userBean.height = "175";
            userBean.weight = "65";
            userBean.userid = "0";
            userBean.sex = "1";
        }
        return userBean;
    }

    /**
     * A null bean leaves the profile unchanged. Otherwise the scalar fields are overwritten, and
     * the three lists are cleared and refilled, so they keep their identity while holding the
     * bean's contents. The bean's lists must be non-null, since their sizes are read.
     */
    public void init(UserDetailBean bean) {

        if (bean != null) {
            userid = bean.userId;
            mobileNo = bean.mobileNo;
            email = bean.email;
            userName = bean.nickName;
            photoUrl = bean.photoId;
            height = bean.height;
            sex = bean.sex;
            cityId = bean.cityId;
            weight = bean.weight;
            stepLen = bean.stepLen;
            signature = bean.signature;
            birthday = bean.birthday;
            oauthName = bean.oauthName;
            nicknameWx = bean.nicknameWx;
            oauthId = bean.oauthId;
            deviceList.clear();
            interestList.clear();
            deviceSortList.clear();
            if (bean.deviceList.size() > 0) {
                deviceList.addAll(bean.deviceList);
            }
            if (bean.interestList.size() > 0) {
                interestList.addAll(bean.interestList);
            }
            if (bean.deviceSortList.size() > 0) {
                deviceSortList.addAll(bean.deviceSortList);
            }
        }

    }

    /**
     * Builds a new UserDetailBean from this profile. Its device and interest lists are new lists
     * holding the same elements. stepLen and deviceSortList are not copied into it.
     */
    public UserDetailBean getUserDetailBean() {
        UserDetailBean bean = new UserDetailBean();
        bean.userId = userid;
        bean.mobileNo = mobileNo;
        bean.nickName = userName;
        bean.email = email;
        bean.photoId = photoUrl;
        bean.height = height;
        bean.sex = sex;
        bean.cityId = cityId;
        bean.weight = weight;
        bean.signature = signature;
        bean.birthday = birthday;
        bean.oauthName = oauthName;
        bean.nicknameWx = nicknameWx;
        bean.oauthId = oauthId;
        bean.deviceList.addAll(deviceList);
        bean.interestList.addAll(interestList);
        return bean;
    }

    /**
     * Returns the sn of the first device whose getMacAddress value equals macAddress ignoring
     * case, so "AA:BB" matches "aa:bb". Empty input or an empty device list gives an empty string.
     */
    public String getBandDeviceSN(String macAddress) {
        if (!TextUtils.isEmpty(macAddress) && deviceList.size() != 0) {
            for (DeviceBean deviceBean : deviceList) {
                if (macAddress.equalsIgnoreCase(deviceBean.getMacAddress())) {
                    return deviceBean.sn;
                }
            }
        }
        return "";
    }

    /**
     * Matches the same way as getBandDeviceSN but returns that device's wxqrcode, which may itself
     * be null.
     */
    public String getBandDeviceWechatCode(String macAddress) {
        if (!TextUtils.isEmpty(macAddress) && deviceList.size() != 0) {
            for (DeviceBean deviceBean : deviceList) {
                if (macAddress.equalsIgnoreCase(deviceBean.getMacAddress())) {
                    return deviceBean.wxqrcode;
                }
            }
        }
        return "";
    }

    /**
     * Searches each category's models for a Bluetooth name equal to bluetoothName ignoring case
     * and returns that model's code. Categories whose list is null are skipped.
     */
    public String getCurBraceletCode(String bluetoothName) {
        if (!TextUtils.isEmpty(bluetoothName) && deviceSortList.size() != 0) {
            for (DeviceSortBean deviceSortBean : deviceSortList) {
                if (deviceSortBean.list == null) {
                    continue;
                }
                for (DeviceModelBean modelBean : deviceSortBean.list) {
                    if (bluetoothName.equalsIgnoreCase(modelBean.bloothname)) {
                        return modelBean.code;
                    }
                }
            }
        }
        return "";
    }

    /**
     * The first device in the list is treated as the bound one; returns null when there are none.
     */
    public DeviceBean getBandDevice() {
        if (deviceList.size() > 0) {
            return deviceList.get(0);
        }
        return null;
    }

    /**
     * Removes only the first device whose sn equals the given sn. Going through the iterator's
     * remove avoids a ConcurrentModificationException during the loop.
     */
    public void removeDevice(String sn) {

        Iterator<DeviceBean> iter = deviceList.iterator();

        while (iter.hasNext()) {
            DeviceBean device = iter.next();
            if (device.sn.equals(sn)) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * Clears only the static reference. Holders of the old instance keep using it, and the next
     * getInstance loads again from Settings.
     */
    public void destroy() {
        userBean = null;
    }
}
