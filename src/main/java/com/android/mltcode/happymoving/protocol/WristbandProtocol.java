/*
 * Builds the packets the phone sends to the server and decodes the server's replies.
 * makeLoginPacket sends the time, a login counter and the app version name. makeDataPackets uses
 * subPacket to group ProtocolModelItem payloads so that each body stays within MAX_SIZE, then
 * makeSubPacket prefixes each body with the time, user id and bracelet SN and wraps it in a
 * numbered header. Data packets depend on getBraceletSN, which looks up the SN of the last
 * connected bracelet through Settings and UserBean. decodeRecivePacket turns a reply's flag into
 * an OfflineMsg or into an empty list.
 */
package com.android.mltcode.happymoving.protocol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.happymoving.database.ProtocolModelItem;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.protocol.msg.OfflineMsg;
import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.dataOperator.SendPacketOper;
import com.lanvofen.commcenter.protocol.Increaser;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.utils.BCDUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 协议类
 */
public class WristbandProtocol extends Protocols {

    static final short FLAG_CHAT = 4097;

    /**
     * Reply flag that decodeRecivePacket turns into an OfflineMsg carrying the reply's text.
     */
    static final short FLAG_OFFLINE = -13311;

    private static final String TAG = "EnergycarsProtocols";

    /**
     * 单包最大长度
     */
    private static final int MAX_SIZE = 1000;

    /**
     * Chunk map from the last makeSubPacket call that passed its null, empty and SN checks, keyed
     * by package number; it is null until such a call.
     */
    public HashMap<Short, _SubPacket> mapLists;

    public WristbandProtocol(Context context) {
        super(context);
    }

    /**
     * One outgoing chunk: length is its body size in bytes (20 fixed bytes, plus 2 per item for
     * the wire code, plus each item's data), and lists holds its items in input order.
     */
    public class _SubPacket {
        public int length;
        public List<ProtocolModelItem> lists = new ArrayList<>();
    }

    @Override
    public byte[] makeLoginPacket() {
        byte[] versionName = getVersionDesBytes();
        // The 10 fixed bytes hold the time, the counter and the 2-byte length prefix of the
        // version text.
        SendPacketOper operator = new SendPacketOper(10 + versionName.length);
        // 加入时间
        operator.write(Calendar.getInstance());
        // 防重复
        operator.write(Increaser.increase_login());
        // 版本描述长度与内容
        operator.write((short) versionName.length);
        operator.write(versionName);

        byte[] realData = operator.getData();

        byte[] header = createHeader(MSG_LOGIN, (short) realData.length, getDeviceIdentfy());

        return createPacket(header, realData);
    }

    /**
     * Returns the app's version name encoded as GBK. An unknown package leaves the text "unknow",
     * and an unsupported encoding gives an empty array, so the caller can always size its buffer
     * from the result.
     */
    private byte[] getVersionDesBytes() {
        String pkName = mContext.getPackageName();
        String versionName = "unknow";

        try {
            versionName = mContext.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        byte[] versionDesByte = null;

        try {
            versionDesByte = versionName.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (versionDesByte == null) {
            versionDesByte = new byte[0];
        }
        return versionDesByte;
    }

    /**
     * 用于发送手机采集数据上去
     */
    public List<byte[]> makeDataPackets(List<ProtocolModelItem> modelItems) {
        // Returns null for null or empty input, and also when no bracelet SN is known, because
        // makeSubPacket returns null in that case.
        if (modelItems == null || modelItems.isEmpty())
            return null;
        HashMap<Short, _SubPacket> map = subPacket(modelItems);
        return makeSubPacket(map);
    }

    /**
     * Groups items greedily in input order: each item adds 2 code bytes plus its data, and when
     * the running total with the 20 fixed bytes would pass MAX_SIZE, the items before it close a
     * chunk and the current item starts the next one. Example with 400-byte items: two items give
     * 20+4+800=824; a third would give 1226, so chunk 0 gets length 824 and chunk 1 starts at 422.
     */
    private HashMap<Short, _SubPacket> subPacket(List<ProtocolModelItem> modelItems) {
        HashMap<Short, _SubPacket> map = new HashMap<>();
        short packNum = 0;
        int length = 0;
        int dataLen = 0;
        int itemLen = 0;
        List<ProtocolModelItem> list = new ArrayList<>();
        for (ProtocolModelItem item : modelItems) {
            length += 2;
            itemLen = item.getData().length;
            dataLen += itemLen;
            // The 6, 4 and 10 are the time, user id and BCD SN that makeSubPacket writes before
            // the items; MAX_SIZE limits only the body, not the header added later.
            if (dataLen + length + 6 + 4 + 10 > MAX_SIZE) {
                _SubPacket subPacket = new _SubPacket();
                // Takes the current item back out, since its data and its 2 code bytes belong to
                // the next chunk.
                subPacket.length = dataLen - itemLen + length - 2 + 6 + 4 + 10;
                subPacket.lists.addAll(list);
                map.put(packNum, subPacket);
                list.clear();
                packNum++;
                // The new chunk starts with the current item already counted.
                length = 2;
                dataLen = itemLen;
            }
            list.add(item);
        }

        // Closes the last, partly filled chunk.
        if (!list.isEmpty()) {
            _SubPacket subPacket = new _SubPacket();
            subPacket.length = dataLen + length + 6 + 4 + 10;
            subPacket.lists.addAll(list);
            map.put(packNum, subPacket);
            list.clear();
        }
        return map;
    }

    private List<byte[]> makeSubPacket(HashMap<Short, _SubPacket> map) {
        // Returns null when there is nothing to send or no SN to put in the body.
        if (map == null || map.isEmpty() || TextUtils.isEmpty(getBraceletSN()))
            return null;
        mapLists = map;
        List<byte[]> packets = new ArrayList<>();
        // Every header carries this chunk count next to its own package number; the list follows
        // the HashMap's iteration order.
        short totalNum = (short) map.size();
        for (Map.Entry<Short, _SubPacket> entry : map.entrySet()) {
            short packageNum = entry.getKey();
            _SubPacket subPacket = entry.getValue();
            int length = subPacket.length;
            List<ProtocolModelItem> items = subPacket.lists;

            // Sized from subPacket's length, which counts exactly the fields written below.
            SendPacketOper operator = new SendPacketOper(length);
            operator.write(Calendar.getInstance());
            int userId = 0;
            try {
                // A missing or non-numeric user id is caught and sent as 0.
                userId = Integer.parseInt(UserBean.getInstance().userid);
            } catch (Exception e) {
            }
            operator.write(userId);
            // The SN is packed as BCD into 10 bytes, matching the 10 counted in subPacket.
            operator.write(BCDUtil.str2Bcd(getBraceletSN(), 10));
            // 加入内容（具体到分类和ModelItem）
            for (ProtocolModelItem protocolModelItem : items) {
                // Each item goes out as its 2-byte wire code from ModelCode (-1 for an unknown
                // model code), followed by its data bytes.
                operator.write(ModelCode.getInstance(protocolModelItem.getCode()).shortValue());
                operator.write(protocolModelItem.getData());
            }

            // 组包
            byte[] realData = operator.getData();

            byte[] header = createHeader((short) 4354, (short) realData.length, totalNum,
                    packageNum, getDeviceIdentfy());

            packets.add(createPacket(header, realData));
        }
        return packets;
    }

    /**
     * @return 返回手表id，也就是手表sn码
     */
    public static String getBraceletSN() {
        // The last connected MAC, or an empty string if none is saved, is the key UserBean uses to
        // look up the SN.
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");

        String sn = UserBean.getInstance().getBandDeviceSN(mac);

        DebugLogger.d(TAG, "sn=" + sn);

        return sn;
    }

    /**
     * 解码服务器发过来的包
     *
     * @param packet
     * @return
     */
    @Override
    public List<ReciveMsg> decodeRecivePacket(byte[] packet) {

        List<ReciveMsg> msgList = new ArrayList<ReciveMsg>();

        // The reply is read as 6 skipped bytes, then a 2-byte flag, then a UTF-8 string that the
        // reader decodes into stBuffer.
        RecPacketOper oper = new RecPacketOper(packet, packet.length);

        oper.readPacket(new byte[6], 6);

        short flag = oper.readShort();

        StringBuffer stBuffer = new StringBuffer();
        oper.readSpecialStrW_utf8(stBuffer);
        String str = stBuffer.toString();

        DebugLogger.d(TAG, "--content-->" + str);

        DebugLogger.i(TAG, "flag:" + flag);

        // Flag -1 and any unknown flag both return the empty list, so callers get an empty list
        // rather than null.
        if (flag == -1) {
            // 完成
            DebugLogger.d(TAG, "read data complete,dataSize is:" + msgList.size());
        } else if (flag == FLAG_OFFLINE) {
            // 离线
            OfflineMsg offlineMsg = new OfflineMsg();
            offlineMsg.content = str;
            msgList.add(offlineMsg);
        } else {
            DebugLogger.d(TAG, "unknow!!!");
        }

        return msgList;
    }
}
