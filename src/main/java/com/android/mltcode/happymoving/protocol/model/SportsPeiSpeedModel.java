/*
 * Encodes a timestamp and a list of values as the payload of message code 0x6d; each value is sent
 * as a 16-bit number followed by a unit byte taken from mode.
 */
package com.android.mltcode.happymoving.protocol.model;

import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SportsPeiSpeedModel extends ProtocolModel {

    public List<Integer> values;
    public long timestamp;
    public SportsUnitMode mode;

    public SportsPeiSpeedModel() {
        setCode(0x6d);
    }

    @Override
    public byte[] getData() {
        int len = values.size();
        // The buffer holds 3 bytes per value plus 7 for the time and the count; values must be
        // set, because size() is called on it.
        SendPacketOper operator = new SendPacketOper(3 * len + 7);
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(timestamp));
        operator.write(instance);
        operator.write((byte) len);
        for (int i = 0; i < len; ++i) {
            int v = values.get(i);
            // Only the low 16 bits are sent, so 70000 arrives as 4464.
            operator.write((short) v);
            // Any mode other than METRIC, including null, is sent as 0x02.
            operator.write((byte) (mode == SportsUnitMode.METRIC ? 0x01 : 0x02));
        }
        return operator.getData();
    }
}
