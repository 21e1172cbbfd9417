/*
 * Blood pressure reading for upload under model code 106. getData writes the 6-byte time of date,
 * then the high value and the low value as one byte each, filling the 8-byte buffer; date must be
 * non-null.
 */
package com.android.mltcode.happymoving.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

/**
 * 血压
 */
public class BloodPressureModel extends ProtocolModel {

    public Date date;
    public byte hBloodPressure;
    public byte lBloodPressure;

    public BloodPressureModel() {
        setCode(106);
    }

    @Override
    public byte[] getData() {
        SendPacketOper operator = new SendPacketOper(8);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        operator.write(calendar);
        operator.write(hBloodPressure);
        operator.write(lBloodPressure);
        return operator.getData();
    }
}
