/*
 * One sleep period for upload under model code 102. getData writes the start and end times, then a
 * segment count byte, then for each Sleep segment a state byte followed by its start and end
 * times, each time taking 6 bytes. Segment times are rebuilt from each segment's date and
 * minute-of-day values at minute precision, so seconds are dropped.
 */
package com.android.mltcode.happymoving.protocol.model;

import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.mode.SleepMode;
import com.android.mltcode.happymoving.utils.DateUtils;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 睡眠
 */
public class SleepModel extends ProtocolModel {

    public long sleepStartTime;
    public long sleepEndTime;
    public List<Sleep> sleepList = new ArrayList<>();

    public SleepModel() {
        setCode(102);
    }

    @Override
    public byte[] getData() {
        // The two 6-byte times and the count byte take 13 bytes, and so does each segment: a state
        // byte plus two 6-byte times.
        SendPacketOper operator = new SendPacketOper(13 + sleepList.size() * 13);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            calendar.setTimeInMillis(sleepStartTime);
            operator.write(calendar);
            calendar.setTimeInMillis(sleepEndTime);
            operator.write(calendar);
            // The (byte) cast keeps only the low 8 bits of the size, so the count is exact only up
            // to 255 segments.
            operator.write((byte) sleepList.size());
            for (int i = 0; i < sleepList.size(); i++) {
                operator.write(getSleepState(sleepList.get(i).getMode()));
                // The minute value is split into hours and minutes (for example, 1410 becomes
                // 23:30) and joined with the day text that DateUtils gives for the segment's date
                // and that minute value.
                calendar.setTime(format.parse(String.format("%s %02d:%02d", DateUtils.getDateYMD(sleepList.get(i).getDate(), sleepList.get(i).getStartTimestamps()), sleepList.get(i).getStartTimestamps() / 60, sleepList.get(i).getStartTimestamps() % 60)));
                operator.write(calendar);
                calendar.setTime(format.parse(String.format("%s %02d:%02d", DateUtils.getDateYMD(sleepList.get(i).getDate(), sleepList.get(i).getEndTimestamps()), sleepList.get(i).getEndTimestamps() / 60, sleepList.get(i).getEndTimestamps() % 60)));
                operator.write(calendar);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return operator.getData();
    }

    /**
     * DEEP maps to 2 and LIGHT to 3; any other mode, null included, maps to 1 (awake).
     */
    private byte getSleepState(SleepMode mode) {
        byte state = 1;//清醒
        if (mode == SleepMode.DEEP) {
            state = 2;//深睡
        } else if (mode == SleepMode.LIGHT) {
            state = 3;//浅睡
        }
        return state;
    }
}
