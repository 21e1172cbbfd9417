package com.android.mltcode.blecorelib.bean;

/**
 * Flags of syncSportResultData: which records of the last sport sessions the band sends.
 */
public class SportResultState {
    /** results (0x2E) */
    public static final int SPORTS_RESULT_DATA = 0x01;
    /** heart rate during the session (0x2F) */
    public static final int SPORTS_HEART_DATA = 0x02;
    /** pace per kilometre (0x30) */
    public static final int SPORTS_GONGZHI_SPEED = 0x04;
}
