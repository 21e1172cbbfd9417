/*
 * Transfer form of a user profile, exchanged with UserBean through init and getUserDetailBean. Its
 * three lists start empty rather than null, which UserBean.init relies on when it reads their
 * sizes.
 */
package com.android.mltcode.happymoving.entity;

import java.util.ArrayList;
import java.util.List;

public class UserDetailBean {

    /**
     * 手机号码
     */
    public String mobileNo;
    /**
     * 昵称
     */
    public String nickName;
    /**
     * 邮箱
     */
    public String email;
    /**
     * 城市
     */
    public String cityId;
    /**
     * 性别
     */
    public String sex;
    /**
     * 身高
     */
    public String height;
    /**
     * 体重
     */
    public String weight;
    /**
     * 照片
     */
    public String photoId;
    /**
     * 生日
     */
    public String birthday;
    /**
     * 步幅
     */
    public String stepLen;
    /**
     * 用户id
     */
    public String userId;

    /**
     * Signature text and third-party login fields, copied one to one to and from UserBean.
     */
    public String signature;
    public String oauthName;
    public String nicknameWx;
    public String oauthId;

    /**
     * 设备sn
     */
    public String sn;
    public List<String> interestList = new ArrayList<>();

    public List<DeviceBean> deviceList = new ArrayList<>();
    public List<DeviceSortBean> deviceSortList = new ArrayList<>();
}
