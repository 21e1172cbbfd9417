/*
 * Builds the byte payload of a sports-record message with code 0x67: a fixed header of summary
 * fields, followed by one record for each entry in sportsList. There are three kinds of entry, all
 * implementing Sports. Each entry's getLengh tells getData how many bytes to reserve for it.
 * getData sums these sizes, allocates one SendPacketOper buffer, and then writes the header and
 * each record in list order, converting the start and end time strings to Calendar values on the
 * way. A seven-minute group with no items reserves nothing and is left out of both the entry count
 * and the records.
 */
package com.android.mltcode.happymoving.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Callers fill the public fields and sportsList, then call getData; the header fields are written
 * in the order they are declared here.
 */
public class SportsModel extends ProtocolModel {
    public byte sportsType;
    public byte totalCount;
    public byte precernt;
    public int totalDuration;
    public int calories;
    public byte sportsLevel;
    /**
     * The list order is kept on the wire, and entries of different kinds may be mixed.
     */
    public ArrayList<Sports> sportsList = new ArrayList<>();

    /**
     * getLengh returns the number of bytes an entry reserves in the payload; zero means the entry
     * is not written at all.
     */
    public interface Sports {
        public int getLengh();
    }

    public static class SevenMinSports implements Sports {
        public byte groupIndex;
        public String sportsStartTime;
        public String sportsEndTime;
        public byte groupPercent;
        /**
         * Each item adds 16 bytes to the 15 the group itself needs.
         */
        public ArrayList<SevenMinSportItem> sportItems = new ArrayList<>();

        @Override
        public int getLengh() {
            final int len = sportItems.size();
            if (len != 0) {
                // Example: a group with 3 items reserves 15 + 16 * 3 = 63 bytes.
                return 15 + 16 * len;
            }
            // An empty group reserves no space, which matches the skip in SportsModel.getData.
            return 0;
        }
    }

    public static class SevenMinSportItem {
        public byte actionType;
        public int sportsTime;
        public byte precernt;
        public short count;
        public short finishCount;
        public short tagetCount;
        public int calories;
    }

    public static class SingerSports implements Sports {
        public String sportsStartTime;
        public String sportsEndTime;
        public byte actionType;
        public int sportsTime;
        public short finishCount;
        public int calories;

        @Override
        public int getLengh() {
            // A fixed size, since this record has no variable-length part.
            return 23;
        }
    }

    public static class RunningSports implements Sports{
        public String sportsStartTime;
        public String sportsEndTime;
        public byte actionType;
        public int sportsTime;
        public byte stepRate;
        public int steps;
        public int calories;
        public byte avgHeartrate;
        public byte maxHeartrate;
        public byte minHeartrate;

        @Override
        public int getLengh() {
            return 29;
        }
    }

    public SportsModel() {
        setCode(0X67);
    }

    @Override
    public byte[] getData() {
        int dataLength = 0;
        int entries = 0;
        // This first pass sizes the buffer and counts the entries that will actually be written,
        // using the same zero-length rule as the write loop below.
        for (int j = 0; j < sportsList.size(); j++) {
            Sports sports = sportsList.get(j);
            dataLength += sports.getLengh();
            if (sports.getLengh() != 0) {
                entries++;
            }
        }
        // 13 bytes are reserved for the header written before the first entry. Example: one
        // two-item seven-minute group and one SingerSports give 13 + 47 + 23 = 83.
        dataLength += 13;
        SendPacketOper operator = new SendPacketOper(dataLength);
        // Start and end times must be in the form year-month-day hour:minute:second and are parsed
        // in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            operator.write(sportsType);
            operator.write(totalCount);
            operator.write(precernt);
            operator.write(totalDuration);
            operator.write(calories);
            operator.write(sportsLevel);
            // Counts the entries written (empty seven-minute groups are skipped). The cast keeps
            // only the low 8 bits, so 300 entries would be sent as 44.
            operator.write((byte) entries);
            // One Calendar is reused for every time field; each setTime overwrites it just before
            // its write.
            Calendar calendar = Calendar.getInstance();
            for (int j = 0; j < sportsList.size(); j++) {
                Sports sports = sportsList.get(j);
                if (sports instanceof SevenMinSports) {
                    final int len = ((SevenMinSports) sports).sportItems.size();
                    // Skipping here keeps the written records in step with entries and dataLength,
                    // which also leave empty groups out.
                    if (len == 0) {
                        continue;
                    }
                    operator.write(((SevenMinSports) sports).groupIndex);
                    calendar.setTime(sdf.parse(((SevenMinSports) sports).sportsStartTime));
                    operator.write(calendar);
                    calendar.setTime(sdf.parse(((SevenMinSports) sports).sportsEndTime));
                    operator.write(calendar);
                    operator.write(((SevenMinSports) sports).groupPercent);
                    // This is the same value as len, sent as a single byte.
                    operator.write((byte) ((SevenMinSports) sports).sportItems.size());
                    for (int k = 0; k < len; k++) {
                        SevenMinSportItem sportsItem = ((SevenMinSports) sports).sportItems.get(k);
                        operator.write(sportsItem.actionType);
                        operator.write(sportsItem.sportsTime);
                        operator.write(sportsItem.precernt);
                        operator.write(sportsItem.count);
                        operator.write(sportsItem.finishCount);
                        operator.write(sportsItem.tagetCount);
                        operator.write(sportsItem.calories);
                    }
                } else if (sports instanceof SingerSports) {
                    calendar.setTime(sdf.parse(((SingerSports) sports).sportsStartTime));
                    operator.write(calendar);
                    calendar.setTime(sdf.parse(((SingerSports) sports).sportsEndTime));
                    operator.write(calendar);
                    operator.write(((SingerSports) sports).actionType);
                    operator.write(((SingerSports) sports).sportsTime);
                    operator.write(((SingerSports) sports).finishCount);
                    operator.write(((SingerSports) sports).calories);
                } else if (sports instanceof RunningSports) {
                    calendar.setTime(sdf.parse(((RunningSports) sports).sportsStartTime));
                    operator.write(calendar);
                    calendar.setTime(sdf.parse(((RunningSports) sports).sportsEndTime));
                    operator.write(calendar);
                    operator.write(((RunningSports) sports).actionType);
                    operator.write(((RunningSports) sports).sportsTime);
                    operator.write(((RunningSports) sports).stepRate);
                    operator.write(((RunningSports) sports).steps);
                    operator.write(((RunningSports) sports).calories);
                    operator.write(((RunningSports) sports).avgHeartrate);
                    operator.write(((RunningSports) sports).maxHeartrate);
                    operator.write(((RunningSports) sports).minHeartrate);
                }
            }
        } catch (ParseException e) {
            // If a time string fails to parse, all further writes stop, but the bytes written so
            // far are still returned by getData below.
            e.printStackTrace();
        }
        return operator.getData();
    }
}
