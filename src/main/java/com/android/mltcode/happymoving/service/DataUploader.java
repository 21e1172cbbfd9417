/*
 * Uploads locally queued protocol models to the server in one batch. addProtocolModel stores each
 * model as a ProtocolModelItem row. start loads every stored row, has WristbandProtocol pack the
 * rows into byte packets, and sends each packet over HoinIOT. For each successful reply it deletes
 * the rows that went into that packet, so rows from failed packets stay queued for the next start.
 * The outcome is posted on EventBus as REFRESH_FINISH or REFRESH_FAIL, and isUploading, cleared by
 * the last reply, a failure or the 20-second timer, keeps batches from overlapping.
 */
package com.android.mltcode.happymoving.service;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.happymoving.database.ProtocolModelItem;
import com.android.mltcode.happymoving.event.RefreshMessage;
import com.android.mltcode.happymoving.event.EventMessageType;
import com.android.mltcode.happymoving.protocol.WristbandProtocol;
import com.lanvofen.commcenter.crossprocess.INetResult;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.protocol.ProtocolModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class DataUploader {

    private static final String TAG = "DataUploader";
    private static DataUploader instance;
    private Context mContext;
    /**
     * Set once the first packet is sent; cleared when the batch ends by the last reply, a failure
     * or the timeout.
     */
    private boolean isUploading;

    private DataUploader(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the Context from the first call; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized DataUploader getInstance(Context context) {
        if (instance == null) {
            instance = new DataUploader(context);
        }
        return instance;
    }

    private final int MSG_TIMEOUT = 0x01;
    private final int TIMEOUT_DELAY = 20 * 1000;

    /**
     * One timer covers the whole batch; if the batch is not answered to its end within 20 s, it is
     * reported as failed and a new start is allowed.
     */
    private Handler mTimeoutHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    EventBus.getDefault().post(new RefreshMessage(EventMessageType.REFRESH_FAIL));
                    isUploading = false;
                    break;
                default:
                    break;
            }
        }
    };

    public void start() {
        // A start while a batch is running is not queued, and callers still receive
        // REFRESH_FINISH.
        if (isUploading) {
            DebugLogger.e(TAG, "DataUploader models isUploading");
            EventBus.getDefault().post(new RefreshMessage(EventMessageType.REFRESH_FINISH));
            return;
        }
        List<ProtocolModelItem> models = DataSupport.findAll(ProtocolModelItem.class);
        if (models.isEmpty()) {
            DebugLogger.d(TAG, "DataUploader models is empty");
            EventBus.getDefault().post(new RefreshMessage(EventMessageType.REFRESH_FINISH));
            return;
        }
        final WristbandProtocol protocol = new WristbandProtocol(mContext);
        final List<byte[]> packets = protocol.makeDataPackets(models);
        // A null packet list ends at once with REFRESH_FINISH; an empty list sends nothing, so
        // only the timer later posts REFRESH_FAIL.
        if (packets == null) {
            DebugLogger.d(TAG, "DataUploader packets is null");
            EventBus.getDefault().post(new RefreshMessage(EventMessageType.REFRESH_FINISH));
            return;
        }
        // Only the reply that ends the batch (the last packet's, or a failure) cancels this timer.
        mTimeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DELAY);
        final int size = packets.size();
        // All packets are sent without waiting for replies, so their results can arrive in any
        // order.
        for (short i = 0; i < size; i++) {
            isUploading = true;
            byte[] data = packets.get(i);
            // index is the packet's position and is used to find the rows packed into that packet.
            final int index = i;
            HoinIOT.getInstance(mContext).sendSocketData(data, new INetResult() {

                @Override
                public IBinder asBinder() {
                    return null;
                }

                @Override
                public void onNetResult(int resultCode, int requestType, byte[] response) throws RemoteException {
                    String msg = "arg0:" + resultCode + "   arg1:" + requestType;
                    DebugLogger.e(TAG, "upload1，Result:" + msg);
                    if (resultCode >= 0) {
                        if (protocol.mapLists != null) {
                            // The cast boxes the lookup key as a Short rather than an Integer.
                            WristbandProtocol._SubPacket subPacket = protocol.mapLists.get((short) index);
                            if (subPacket != null) {
                                final int len = subPacket.lists.size();
                                for (int j = 0; j < len; j++) {
                                    // Rows are deleted only after their own packet succeeds, so
                                    // nothing from a packet that fails is lost.
                                    subPacket.lists.get(j).delete();
                                }
                            }
                        }
                        // This is a reference comparison; a success for the last packet ends the
                        // batch even if replies for earlier packets are still pending.
                        if (data == packets.get(size - 1)) {// last
                            mTimeoutHandler.removeMessages(MSG_TIMEOUT);
                            EventBus.getDefault().post(new RefreshMessage(EventMessageType.REFRESH_FINISH));
                            isUploading = false;
                        }
                    } else {
                        // Any negative result ends the batch at once, but replies for other
                        // packets may still arrive and delete their rows.
                        mTimeoutHandler.removeMessages(MSG_TIMEOUT);
                        EventBus.getDefault().post(new RefreshMessage(EventMessageType.REFRESH_FAIL));
                        isUploading = false;
                    }
                }
            });
        }
    }

    public void addProtocolModel(ProtocolModel model) {
        ProtocolModelItem item = new ProtocolModelItem(model);
        // saveOrUpdate updates a row with the same code and Base64 data instead of adding a new
        // one, so queuing an identical model twice keeps a single row.
        item.saveOrUpdate("code=? AND database64=?", String.valueOf(item.getCode()), item.getDataBase64());
    }
}
