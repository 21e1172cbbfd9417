/*
 * Heart rate reading for upload under model code 101. getData writes the 6-byte time of date and
 * the rate as a 2-byte short, 8 bytes in all; date must be non-null.
 */
package com.android.mltcode.happymoving.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

/**
 * 心率
 */
public class HeartRateModel extends ProtocolModel {

    public Date date;
    public short heartRate;

    public HeartRateModel() {
        setCode(101);
    }

    @Override
    public byte[] getData() {
        SendPacketOper operator = new SendPacketOper(8);
        // 加入时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        operator.write(calendar);
        operator.write(heartRate);
        return operator.getData();
    }
}
