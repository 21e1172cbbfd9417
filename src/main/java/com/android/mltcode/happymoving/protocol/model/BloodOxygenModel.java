/*
 * Blood oxygen reading for upload under model code 105. getData writes the 6-byte time of date and
 * then one saturation byte into a 7-byte buffer; date must be set first, because Calendar.setTime
 * needs a non-null Date.
 */
package com.android.mltcode.happymoving.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

/**
 * 血氧
 */
public class BloodOxygenModel extends ProtocolModel {

    public Date date;
    public byte bloodOxygen;

    public BloodOxygenModel() {
        setCode(105);
    }

    @Override
    public byte[] getData() {
        SendPacketOper operator = new SendPacketOper(7);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        operator.write(calendar);
        operator.write(bloodOxygen);
        return operator.getData();
    }
}
