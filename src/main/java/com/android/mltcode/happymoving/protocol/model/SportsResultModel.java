/*
 * Serializes one workout summary from a SportsReult into a fixed 43-byte payload under message
 * code 0x6c: start and end time, state, then duration, step, distance, calorie, speed, pace,
 * stride and heart-rate figures in a set order.
 */
package com.android.mltcode.happymoving.protocol.model;

import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;

public class SportsResultModel extends ProtocolModel {

    public SportsReult result;

    public SportsResultModel() {
        setCode(0x6c);
    }

    @Override
    public byte[] getData() {
        // result must be set before getData is called; it is logged and then read field by field.
        DebugLogger.d("SportsResultModel", result.toString());
        SendPacketOper oper = new SendPacketOper(43);
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(result.getStartTime()));
        oper.write(instance);
        instance.setTime(new Date(result.getEndTime()));
        oper.write(instance);
        // The state is sent 1-based: the first enum constant becomes 1, the second becomes 2.
        oper.write((byte) (result.getSportsState().ordinal() + 1));
        oper.write(result.getDuration());
        oper.write(result.getStep());
        oper.write(result.getDistance());
        oper.write(result.getCalorie());
        oper.write(result.getSportsTime());
        // Speed is scaled by 100 and cut to 16 bits, so a speed of 3.25 is sent as 325.
        oper.write((short) (result.getSpeed() * 100));
        oper.write(result.getPace());
        oper.write(result.getStepFrequency());
        oper.write(result.getStride());
        // Heart rates keep only their low 8 bits, so 180 is still read back as 180 when the byte
        // is treated as unsigned.
        oper.write((byte) result.getMaxHeart());
        oper.write((byte) result.getAvgHeart());
        return oper.getData();
    }
}
