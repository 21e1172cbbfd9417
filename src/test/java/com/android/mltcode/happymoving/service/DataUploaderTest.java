/*
 * Queues models with DataUploader, lets it send them over the link HoinIOTTest starts, and checks
 * what the platform server recorded, which ProtocolModelItem rows remain and which refresh events
 * were posted. setUp registers the test on EventBus and sets the account id, the connected band
 * address and that band's serial, and server.received is read by that account id and serial. Other
 * cases cover an offline push reaching a ResultListener, WristbandProtocol's packet split and the
 * entry count of a sports upload.
 */
package com.android.mltcode.happymoving.service;

import static com.lanvofen.commcenter.HoinIOTTest.iot;
import static com.lanvofen.commcenter.HoinIOTTest.server;
import static com.lanvofen.commcenter.HoinIOTTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.mltcode.happymoving.database.ProtocolModelItem;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.entity.DeviceBean;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.event.RefreshMessage;
import com.android.mltcode.happymoving.event.EventMessageType;
import com.android.mltcode.happymoving.protocol.WristbandProtocol;
import com.android.mltcode.happymoving.protocol.model.HeartRateModel;
import com.android.mltcode.happymoving.protocol.model.SportsModel;
import com.android.mltcode.happymoving.protocol.model.StepModel;
import com.android.mltcode.happymoving.protocol.msg.OfflineMsg;
import com.lanvofen.commcenter.HoinIOTTest;
import com.lanvofen.commcenter.network.NetworkCenter;
import com.lanvofen.commcenter.protocol.ProtocolModel;
import com.lanvofen.commcenter.protocol.ReciveMsg;
import com.lanvofen.commcenter.service.ResultListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's side of the platform link: uploads through DataUploader, pushes to the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class DataUploaderTest {

    /**
     * Event types in arrival order; tests compare the whole list, so any extra event fails them.
     */
    private final List<EventMessageType> events = new ArrayList<>();

    @Subscribe
    public void onEvent(RefreshMessage msg) {
        events.add(msg.getType());
    }

    @Before
    public void setUp() throws Exception {
        HoinIOTTest.startLink();
        EventBus.getDefault().register(this);
        // The same address is given to the band added below, together with its serial.
        Settings.bracelet().putString("key_latst_connected_mac", "C1:C2:C3:C4:C5:C6");
        DeviceBean band = new DeviceBean();
        band.androidMacAddress = "C1:C2:C3:C4:C5:C6";
        band.sn = "2018000123";
        UserBean.getInstance().deviceList.add(band);
        UserBean.getInstance().userid = "10001";
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.close();
    }

    /**
     * Queues two models, a step count and a heart rate, each kept as one row until acknowledged,
     * as the two rows left in the no-ack case show.
     */
    private void queue(int steps) {
        Application app = RuntimeEnvironment.getApplication();
        StepModel step = new StepModel();
        step.date = new Date();
        step.stepCount = steps;
        DataUploader.getInstance(app).addProtocolModel(step);
        HeartRateModel heart = new HeartRateModel();
        heart.date = new Date();
        heart.heartRate = 72;
        DataUploader.getInstance(app).addProtocolModel(heart);
    }

    @Test
    public void ackedPacketsDeleteTheirRowsAndFinish() throws Exception {
        queue(1234);
        DataUploader.getInstance(RuntimeEnvironment.getApplication()).start();
        waitFor(() -> events.contains(EventMessageType.REFRESH_FINISH));
        assertEquals(0, DataSupport.findAll(ProtocolModelItem.class).size());
        // Records come back in queue order: the steps first, then the heart rate.
        List<Map<String, Object>> got = server.received(10001, "2018000123");
        assertEquals(1234, got.get(0).get("steps"));
        assertEquals(72, got.get(1).get("heartRate"));
    }

    @Test
    public void noAckFailsAfterTheTimeoutAndKeepsRows() throws Exception {
        // The server stops acknowledging uploads, so nothing confirms the packet.
        server.ackUploads = false;
        queue(1);
        DataUploader.getInstance(RuntimeEnvironment.getApplication()).start();
        // Gives the background sender time to send before the main looper's clock is moved on by
        // 21 s, past the reply timeout.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // Exactly one failure and no finish, with both queued rows kept for a later attempt.
        assertEquals(List.of(EventMessageType.REFRESH_FAIL), events);
        assertEquals(2, DataSupport.findAll(ProtocolModelItem.class).size());
    }

    @Test
    public void offlinePushReachesTheListenerOnce() throws Exception {
        final List<ReciveMsg> got = new ArrayList<>();
        ResultListener listener = new ResultListener() {
            @Override
            public void onResultSuccess(List<ReciveMsg> msgs) {
                got.addAll(msgs);
            }

            @Override
            public void onResultFeilad(String error) {
            }
        };
        iot.registerDataChangeListener(listener);
        // Registering the same listener twice must still deliver each push only once.
        iot.registerDataChangeListener(listener);
        server.pushOffline("signed in elsewhere");
        waitFor(() -> !got.isEmpty());
        // Runs anything else posted to the main looper before counting, so a second delivery would
        // be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals("signed in elsewhere", ((OfflineMsg) got.get(0)).content);
    }

    @Test
    public void aBatchWhoseLastReplyIsLostFailsAfterTheTimeoutAndIsSentAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserBean.getInstance().userid = "10003"; // the platform keeps what the other cases' users got
        // 80 items of 20 bytes make 1600 bytes, more than the 1000-byte packet limit, hence the
        // two packets.
        for (int i = 0; i < 80; i++) { // 20 bytes each: two packets
            StepModel step = new StepModel();
            step.date = new Date();
            step.stepCount = i;
            DataUploader.getInstance(app).addProtocolModel(step);
        }
        DataUploader.getInstance(app).start();
        Thread.sleep(300);
        // both replies wait on the main looper behind the send notices: the first reply is taken,
        // the last is lost
        for (int i = 0; i < 10 && DataSupport.findAll(ProtocolModelItem.class).size() == 80; i++) {
            // Each turn runs one task; the loop stops after ten turns or as soon as the row count
            // drops below 80, meaning the first reply has deleted its packet's rows.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Removes the frame messages still queued, which drops the second reply before it is
        // handled.
        NetworkCenter.getInstance().getMainHandler().removeMessages(262); // NetworkCenter.MSG_FRAME
        int left = DataSupport.findAll(ProtocolModelItem.class).size();
        // Some but not all rows are gone, so one reply was handled and the other lost.
        assertTrue(left > 0 && left < 80);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(List.of(EventMessageType.REFRESH_FAIL), events);
        // Starting again after the failure sends the remaining rows; the event list then holds the
        // failure followed by the finish.
        DataUploader.getInstance(app).start();
        waitFor(() -> events.contains(EventMessageType.REFRESH_FINISH));
        assertEquals(0, DataSupport.findAll(ProtocolModelItem.class).size());
    }

    /**
     * Only the length of getData matters here; the bytes are zeros and every item has code 104.
     */
    private static ProtocolModelItem item(final int size) {
        ProtocolModel model = new ProtocolModel() {
            @Override
            public byte[] getData() {
                return new byte[size];
            }
        };
        model.setCode(104);
        return new ProtocolModelItem(model);
    }

    @Test
    public void anItemStartingANewPacketCountsItsCode() {
        // 992 bytes fill packet 0; item 2 starts packet 1 with 20 + 12 bytes, so item 3 (970 with
        // its code) would take it to 1002, past the 1000 limit, and starts packet 2.
        List<ProtocolModelItem> items = List.of(item(970), item(10), item(968));
        List<byte[]> packets = new WristbandProtocol(RuntimeEnvironment.getApplication()).makeDataPackets(items);
        assertEquals(3, packets.size());
    }

    @Test
    public void sportsEntryCountLeavesOutEmptySevenMinuteGroups() throws Exception {
        // A fresh account id keeps this upload apart from the other cases' records.
        UserBean.getInstance().userid = "10002";
        SportsModel sports = new SportsModel();
        // An empty seven-minute group is added ahead of one single session with 30 finished.
        sports.sportsList.add(new SportsModel.SevenMinSports());
        SportsModel.SingerSports single = new SportsModel.SingerSports();
        single.sportsStartTime = "2024-05-01 08:00:00";
        single.sportsEndTime = "2024-05-01 08:10:00";
        single.finishCount = 30;
        sports.sportsList.add(single);
        DataUploader.getInstance(RuntimeEnvironment.getApplication()).addProtocolModel(sports);
        DataUploader.getInstance(RuntimeEnvironment.getApplication()).start();
        waitFor(() -> events.contains(EventMessageType.REFRESH_FINISH));
        Map<String, Object> got = server.received(10002, "2018000123").get(0);
        // The count is 1, not 2: the empty group is neither counted nor encoded, leaving 23 bytes
        // for the one entry.
        assertEquals(1, got.get("n"));
        assertEquals(23, ((byte[]) got.get("entries")).length);
    }
}
