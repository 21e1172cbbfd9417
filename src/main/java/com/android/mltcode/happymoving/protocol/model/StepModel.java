/*
 * Writes a step summary, made up of a time taken from date followed by distance, step count and
 * calories, into an 18-byte payload under message code 0x64.
 */
package com.android.mltcode.happymoving.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

public class StepModel extends ProtocolModel {

    public Date date;
    public int distance;
    public int stepCount;
    public int calories;

    public StepModel() {
        setCode(0x64);
    }

    @Override
    public byte[] getData() {
        SendPacketOper operator = new SendPacketOper(18);
        Calendar instance = Calendar.getInstance();
        // date must not be null, because Calendar.setTime throws on a null Date.
        instance.setTime(date);
        operator.write(instance);
        operator.write(distance);
        operator.write(stepCount);
        operator.write(calories);
        return operator.getData();
    }
}
