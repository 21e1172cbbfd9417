/*
 * Abstract base for this app's protocols: it hands the context to the commcenter Protocol and
 * defines ModelCode. ModelCode pairs each uploadable data kind's 2-byte wire code, 0x0001 to
 * 0x000A, with the model code, 100 to 109, that ProtocolModel subclasses pass to setCode.
 * WristbandProtocol uses this table to replace each item's model code with its wire code when it
 * builds data packets.
 */
package com.android.mltcode.happymoving.protocol;

import android.content.Context;

import com.lanvofen.commcenter.protocol.Protocol;

public abstract class Protocols extends Protocol {


    public Protocols(Context context) {
        super(context);
    }

    protected enum ModelCode {
        Step((short) 0x0001, 100),
        HeartRate((short) 0x0002, 101),
        Sleep((short) 0x0003, 102),
        Sports((short) 0x0004, 103),
        SportsHeart((short) 0x0005, 104),
        BloodOxygen((short) 0x0006, 105),
        BloodPressure((short) 0x0007, 106),
        Location((short) 0x0008, 107),
        SPORTS_RESULT((short) 0x0009, 108),
        SPORTS_PEISPEED((short) 0x000A, 109),

        ;
        private Short protocolsCode;
        private Integer modelCode;

        ModelCode(Short code, Integer modelCode) {
            this.protocolsCode = code;
            this.modelCode = modelCode;
        }

        public Short getProtocolsCode() {
            return protocolsCode;
        }

        public Integer getModelCode() {
            return modelCode;
        }

        /**
         * Linear search from model code to wire code: for example, 105 yields 0x0006, and a code
         * with no entry, null included, yields -1. Integer.equals compares values, so codes
         * outside the small boxed cache still match.
         */
        public static Short getInstance(Integer code) {
            Short protocolsCode = -1;
            for (ModelCode item : ModelCode.values()) {
                if (item.getModelCode().equals(code)) {
                    protocolsCode = item.getProtocolsCode();
                    break;
                }
            }
            return protocolsCode;
        }
    }
}
