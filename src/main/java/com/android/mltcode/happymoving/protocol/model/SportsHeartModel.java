/*
 * Heart rate samples taken during sport, uploaded under model code 104. putData appends one
 * {"data": date, "val": rate} object to a JSON array, and getData writes the array's text as UTF-8
 * bytes, so every sample added so far goes out in the order it was added.
 */
package com.android.mltcode.happymoving.protocol.model;

import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动心率数据
 */
public class SportsHeartModel extends ProtocolModel {

    private JSONArray array = new JSONArray();

    public SportsHeartModel() {
        setCode(104);
    }

    @Override
    public byte[] getData() {
        SendPacketOper operator = new SendPacketOper(8);
        try {
            byte[] objectBytes = array.toString().getBytes("utf-8");
            operator.writePacket(objectBytes, objectBytes.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return operator.getData();
    }

    /**
     * The time string is stored under the key "data", not "date"; if a put throws, the object is
     * not appended.
     */
    public void putData(String date, int value) {
        JSONObject object = new JSONObject();
        try {
             object.put("data",date);
            //val 心率
            object.put("val", value);
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
