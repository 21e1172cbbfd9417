/*
 * Declares one query per band feature, for whatever implementation reports the bound band's
 * abilities. Every member but one answers yes or no.
 */
package com.android.mltcode.blecorelib.cmd;

/**
 * What the bound band supports, from its bind reply (protocol version and feature bits).
 */
public interface AvailableFunctions {
    boolean availableWeather();
    boolean availableDinkWater();
    boolean availableHourMode();
    boolean availableGmailSnapchat();
    boolean availableGearBox();
    boolean availableSports();
    boolean availableWechatSports();
    boolean availableAllDayCheckHeart();
    boolean availableInitiativeCheckHeart();
    boolean availableBloodPress();
    boolean availableBloodOxygen();
    boolean availableLongSit();
    boolean availableNotRemind();
    boolean availableTimeStyle();
    boolean availableUIupdate();
    boolean canAddOrDelClock();
    /**
     * The only member that returns a number instead of a yes or no answer.
     */
    int maxClockCount();
    boolean availableTakaotalk();
    boolean availableDisplayList();
    boolean availableSportsUnit();
}
