/*
 * Serializes one sports record under model code 107 as a sports type byte, a kind byte, then that
 * kind's fields. ProcessData (kind 1) is a sample with position, speed and heart rate, ResultData
 * (kind 2) holds the totals and averages, and StopData (kind 3) holds a single time. Each kind's
 * getLengh must equal the bytes getData writes for it, because the buffer is sized from that
 * value; data must be set before getData is called.
 */
package com.android.mltcode.happymoving.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.Calendar;

/**
 * 运动场景数据
 */
public class SportsLocationModel extends ProtocolModel {

    /**
     * Its runtime class picks the branch that getData writes.
     */
    public SportsModel.Sports data;
    public byte sportsType = 0x01;

    public SportsLocationModel() {
        setCode(107);
    }

    @Override
    public byte[] getData() {
        // Example: ProcessData gives 44 + 2 = 46 bytes, where the 2 cover the type byte and the
        // kind byte.
        SendPacketOper operator = new SendPacketOper(data.getLengh() + 2);

        operator.write(sportsType);

        // A Sports object of any other class gets only the type byte, with no kind byte.
        if (data instanceof ProcessData) {
            operator.write((byte) 1);
            operator.write(((ProcessData) data).calendar);
            operator.write(((ProcessData) data).speed);
            operator.write(((ProcessData) data).heartRate);
            // Coordinates are sent as 8-byte longs of degrees times 10^8, truncated toward zero;
            // for example, 113.5 becomes 11350000000.
            operator.write((long) (((ProcessData) data).lon * 100000000));
            operator.write((long) (((ProcessData) data).lat * 100000000));
            operator.write(((ProcessData) data).altitude);
            operator.write(((ProcessData) data).stride);
            operator.write(((ProcessData) data).stepFrequency);
            operator.write(((ProcessData) data).locationType);
            operator.write(((ProcessData) data).gpsAltitude);
            operator.write(((ProcessData) data).gpsPrecision);
            operator.write(((ProcessData) data).gpsDirect);
            operator.write(((ProcessData) data).gpsSpeed);
            operator.write(((ProcessData) data).count);

        } else if (data instanceof ResultData) {

            operator.write((byte) 2);

            operator.write(((ResultData) data).distance);
            operator.write(((ResultData) data).duration);
            operator.write(((ResultData) data).sportsDuration);
            operator.write(((ResultData) data).calorie);
            operator.write(((ResultData) data).totalStep);

            operator.write(((ResultData) data).startTime);
            operator.write(((ResultData) data).endTime);

            operator.write(((ResultData) data).upDistance);
            operator.write(((ResultData) data).downDistance);
            operator.write(((ResultData) data).avgStride);
            operator.write(((ResultData) data).avgStepFrequency);

            operator.write(((ResultData) data).avgSpeed);
            operator.write(((ResultData) data).maxSpeed);

            operator.write(((ResultData) data).avgHeartRate);
            operator.write(((ResultData) data).maxHeartRate);

            operator.write(((ResultData) data).maxAltitude);
            operator.write(((ResultData) data).minAltitude);
            operator.write(((ResultData) data).avgAltitude);

            operator.write(((ResultData) data).avgPace);
            operator.write(((ResultData) data).circleCount);

        } else if (data instanceof StopData) {

            operator.write((byte) 3);
            operator.write(((StopData) data).calendar);
        }

        return operator.getData();
    }

    public static class ProcessData implements SportsModel.Sports {

        /**
         * Private and set when the object is created, and no code in this file reassigns it, so
         * the time sent is the moment the object was built.
         */
        private Calendar calendar = Calendar.getInstance();
        public short speed;
        public short heartRate;
        public double lon;// 经度
        public double lat;// 纬度
        public int altitude;// 海拔
        public short stride;// 步幅
        public short stepFrequency;// 步频
        public byte locationType;
        public short gpsAltitude;
        public short gpsPrecision;
        public short gpsDirect;
        public short gpsSpeed;
        public byte count;

        @Override
        public int getLengh() {
            // Sum of the field sizes in write order: time 6, speed and rate 2 each, lon and lat 8
            // each, altitude 4, then the remaining shorts and the two single bytes, 44 in all. A
            // new field must be added here too.
            return 6 + 2 + 2 + 8 + 8 + 4 + 2 + 2 + 1 + 2 + 2 + 2 + 2 + 1;
        }
    }

    public static class ResultData implements SportsModel.Sports {
        public int distance;
        public int duration;
        public int sportsDuration;
        public int calorie;
        public int totalStep;
        /**
         * Null until assigned; startTime and endTime are each counted as 6 bytes in getLengh.
         */
        public Calendar startTime;
        public Calendar endTime;
        public int upDistance;
        public int downDistance;
        public short avgStride;
        public short avgStepFrequency;
        public int avgSpeed;
        public int maxSpeed;
        public short avgHeartRate;// 心率
        public short maxHeartRate;
        public int maxAltitude;
        public int minAltitude;
        public int avgAltitude;
        public short avgPace;// 平均配速
        public short circleCount;

        @Override
        public int getLengh() {
            // 72 bytes: each int field counts 4, startTime and endTime 6 each, and each short 2,
            // matching the writes in getData.
            return 4 + 4 + 4 + 4 + 4 + 6 + 6 + 4 + 4 + 2 + 2 + 4 + 4 + 2 + 2 + 4 + 4 + 4 + 2 + 2;
        }
    }

    public static class StopData implements SportsModel.Sports {
        /**
         * As in ProcessData, the time sent for a stop is the object's creation time.
         */
        private Calendar calendar = Calendar.getInstance();

        @Override
        public int getLengh() {
            // Adds up to 6, the size of the single time written for a stop.
            return 2 + 4;
        }
    }
}
