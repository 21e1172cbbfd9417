/*
 * One recorded workout, held entirely as strings. It covers the type, time span, steps, distance,
 * calories, speeds, heights, pace, heart rates, and the upload and Strava sync states, along with
 * an sn value.
 */
package com.android.mltcode.happymoving.entity;

public class SportsRecorderBean {

    // 运动类型
    public String type;
    // 开始时间
    public String startTime;
    // 结束时间
    public String endTime;
    // 步数
    public String step;
    public String stepRate;
    public String stepPerDis;
    // 距离
    public String distance;
    // 卡路里
    public String calorie;
    // 运动分钟
    public String sportMinit;
    // 均速
    public String averageSpeed;
    // 上坡距离
    public String upDistance;
    // 下坡距离
    public String downDistance;
    public String maxHight;
    public String minHight;
    public String averageHight;
    // 均速配速
    public String averagePace;
    // 最大速度
    public String maxSpeed;
    public String minit;
    public String circle;
    // 平均心率
    public String averageHeartRate;
    // 最大心率
    public String maxHeartRate;
    // 上传状态
    public String uploadStatus;
    // 同步strava状态
    public String stravaStatus;

    public String sn;


}
