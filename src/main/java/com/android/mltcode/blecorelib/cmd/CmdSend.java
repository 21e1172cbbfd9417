/*
 * Declares the requests the app can send to the band. Setters carry values, reads and syncs ask
 * for data, and the remaining calls drive binding, phone calls, sports, the gear box and file
 * transfer. An instance comes from BraceletManager.getCmdSender, which returns BLEService's
 * CmdSender only after the band's service has been found and returns null again once the link
 * closes, so callers must check for null before every use. Some reads return a boolean and others
 * return nothing; the meaning of that boolean is decided by the implementation.
 */
package com.android.mltcode.blecorelib.cmd;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.bean.WeatherBean;
import com.android.mltcode.blecorelib.mode.CallStatusMode;
import com.android.mltcode.blecorelib.mode.GearBoxDirectMode;
import com.android.mltcode.blecorelib.mode.GearBoxMode;
import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.NoticeLevelMode;
import com.android.mltcode.blecorelib.mode.ResetMode;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncDataMode;
import com.android.mltcode.blecorelib.mode.TakePhotoMode;

import java.util.List;

/**
 * Requests the app sends to the band. Answers arrive later on CmdCallback.
 */
public interface CmdSend {
    void setPersonInfo(Person person);
    boolean readPersonInof();
    void setSportTarget(int target);
    boolean readSportTarget();
    /**
     * Takes no time argument, so the time sent is chosen by the implementation.
     */
    void setSystemTime();
    void setIs24HourTime(boolean is24Hour);
    void sendWeather(String cityName, int todayTime, int weatherCode, List<WeatherBean> weaBeans);
    void readBackgroundStatus();
    void setBackgroundStatus(int width, int height, int support, int status);
    void setClock(List<Alarm> alarmList);
    boolean readClock();
    void setLongsit(Longsit lts);
    boolean readLongsit();
    void setNoticeWays(SwithMode vibrate, SwithMode screen);
    boolean readNoticeWays();
    void setNoticeLevel(NoticeLevelMode mode);
    void setNotRemind(NotRemind notremind);
    boolean readNotRemind();
    void setGestureEnable(SwithMode handUpEnable, SwithMode turnWristEnable);
    boolean readGestureEnable();
    void setReset(ResetMode rest);
    void setHeartrateAlarm(SwithMode enable, int value);
    boolean readHeartrateAlarm();
    void setAllDayHeartrate(SwithMode enable, int interval);
    boolean readAllDayHeartrate();
    boolean readDisplayItems();
    void setDisplayItems(List<DisplayItem> items);
    void setTimeStyle(List<TimeStyleItem> timeItems);
    boolean readTimeStyle();
    void syncData(SyncDataMode mode);
    void sendMessage(MessageMode mode, String content);
    void sendMessage(MessageMode mode, SwithMode enableSend, String content);
    void setMessageSwitch(List<MsgSwith> enables);
    boolean readMessageSwitch();
    /**
     * BraceletManager counts the link as bonded only after a later onBindReceived reports SUCCESS,
     * not after this call returns.
     */
    void bindDevice(boolean authFlag, String userID, String watchID, LanguageMode language, String inputedCode);
    boolean unbindDevice(boolean clear);
    void findDevice();
    void takePhoto(TakePhotoMode mode);
    void readBattery();
    void setOtaFile(byte[] file);
    void initCommands();
    /**
     * commandId is a byte, the same type as the cmdId carried by the CmdBean frames decoded from
     * the band.
     */
    void sendACK(byte commandId, byte result);
    void sendTestCommand(byte commandID, byte[] cmd);
    void sendCheckHeartRate();
    void answerOrHangupCall(CallStatusMode answer);
    void setSportsUnit(SportsUnitMode unit);
    void readSportsUnit();
    void setGearBoxStatus(GearBoxMode state);
    void setGearBoxData(GearBoxDirectMode direct, int gear);
    void setDrinkWaterAlarm(SwithMode enable);
    void readDrinkWaterAlarm();
    void setSportsState(SportsMode sportsMode, SportsState sportsState);
    void setGpsState(SwithMode gpsState, int minute, int disKM, int disBit, int speed);
    void syncSportResultData(int index);
    void readSportState();
    void setLanguage(LanguageMode language);
    AvailableFunctions getAvailableFunctions();
}
