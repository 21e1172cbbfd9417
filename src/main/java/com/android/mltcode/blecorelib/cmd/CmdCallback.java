/*
 * Lists every answer and event the band can report. BraceletManager implements it with a dynamic
 * proxy, so each call here becomes a call, matched by method name and argument count, on the
 * objects registered under that name. Renaming a method or changing its parameter count therefore
 * changes which registered handlers it reaches. Every method returns void, and this matters
 * because the proxy always returns null, which a primitive return type could not accept.
 */
package com.android.mltcode.blecorelib.cmd;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.BloodOxygen;
import com.android.mltcode.blecorelib.bean.BloodPressure;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Heartrate;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.SleepBean;
import com.android.mltcode.blecorelib.bean.Sports;
import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.bean.SprotProcessBean;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.mode.BatteryMode;
import com.android.mltcode.blecorelib.mode.CallStatusMode;
import com.android.mltcode.blecorelib.mode.OtaMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncStatusMode;

import java.util.List;

/**
 * The band's answers and events, as BandD3Parser decodes them.
 */
public interface CmdCallback {
    void onPersonReceived(Person person);

    void onTargetReceived(int target);

    void onClockReceived(List<Alarm> alarms);

    void onLongsitReceived(Longsit longsit);

    void onNotRemindReceied(NotRemind notRemind);

    void onNoticeWaysReceived(SwithMode vibrate, SwithMode screen);

    void onGestureSwitchReceived(SwithMode handUp, SwithMode turnWrist);

    void onHeartrateAlarmReceived(SwithMode mode, int upper);

    void onAlldayHeartrateReceived(SwithMode mode, int interval);

    void onDisplayItemsReceived(List<DisplayItem> items);

    void onTimeStyleReceived(List<TimeStyleItem> items);

    void onSportsUnitReceived(SportsUnitMode unit);

    void onDrinkWaterAlarmReceiver(SwithMode mode);

    void onMessageSwitchReceived(List<MsgSwith> list);

    /**
     * BraceletManager stores percent as the value getBattery returns, then passes the call on to
     * its targets.
     */
    void onBatteryReceived(BatteryMode mode, int percent);

    void onSyncStatusReceived(SyncStatusMode status);

    void onSportsDataReceived(List<Sports> list);

    void onSleepDataReceived(SleepBean bean);

    void onHeartrateReceived(List<Heartrate> list);

    void onBloodPressureReceived(List<BloodPressure> list);

    void onBloodOxygenReceived(List<BloodOxygen> list);

    void onSportsResultReceiver(SportsReult result);

    void onSportsHeartReceiver(long time, List<Heartrate> list);

    void onSportsPeiSpeedReceive(SportsUnitMode unit, long time, List<Integer> list);

    void onSportsStateChangeReceive(SportsMode mode, SportsState state);

    void onSportsProcessDataReceive(SprotProcessBean process);

    void onOtaUpdateReceived(OtaMode mode, float progress);

    /**
     * A SUCCESS result marks the link as bonded in BraceletManager. BraceletManager also reposts
     * all three values as a BindSucc event and calls onBonded on its targets before passing this
     * call on.
     */
    void onBindReceived(ResultMode result, String version, String uiVersion);

    void onTakePhotoReceived();

    /**
     * BraceletManager plays its find sound before passing the call on; if the sound fails, the
     * error is only logged and the targets are still called.
     */
    void onFindPhoneReceived();

    void onCallStateChangeReceived(CallStatusMode mode);

    /**
     * BraceletManager answers by closing the link as a user disconnect, so Disconnected is posted
     * and no LinkLoss or reconnect follows.
     */
    void disConnectBle();

    void onTestDataReceived(boolean result, String data);
}
