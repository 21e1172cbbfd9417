/*
 * Builds Bluetooth LE commands for a band that speaks the D3 protocol and hands each one to a
 * Device for writing. Every command goes to one GATT service: control requests go to the write
 * characteristic, and their payload bytes come from encoders inherited from BandD3Pack.
 * initCommands turns on notifications for the notify and wrn characteristics, and NotifyCallback
 * then passes each incoming value to its own decoder. The read methods only queue a request and
 * return at once; they never wait for an answer. Feature support comes from a bit mask set by the
 * caller plus a protocol version taken from SoftwareManager, and unbindDevice starts a timed
 * disconnect that removeUnindTimeout can cancel.
 */
package com.android.mltcode.blecorelib.bracelet.d3;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.bean.WeatherBean;
import com.android.mltcode.blecorelib.cmd.AvailableFunctions;
import com.android.mltcode.blecorelib.cmd.CmdSend;
import com.android.mltcode.blecorelib.imp.BLEService;
import com.android.mltcode.blecorelib.imp.CmdHandler;
import com.android.mltcode.blecorelib.imp.Command;
import com.android.mltcode.blecorelib.imp.Command.CommandType;
import com.android.mltcode.blecorelib.imp.Device;
import com.android.mltcode.blecorelib.imp.IDecoder;
import com.android.mltcode.blecorelib.mode.CallStatusMode;
import com.android.mltcode.blecorelib.mode.GearBoxDirectMode;
import com.android.mltcode.blecorelib.mode.GearBoxMode;
import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.NoticeLevelMode;
import com.android.mltcode.blecorelib.mode.ResetMode;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncDataMode;
import com.android.mltcode.blecorelib.mode.TakePhotoMode;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Each public method builds a fresh Command from Command.newInstance, fills in service,
 * characteristic, type, payload and a tag, then passes it to bleManager.writeCmd, so the method
 * returns before anything reaches the band.
 */
public class CmdSender extends BandD3Pack implements CmdSend {

	/**
	 * These four UUIDs address one GATT service and three of its characteristics: BASIC_WRITE_UUID
	 * gets every outgoing request, while BASIC_NOTIFY_UUID and BASIC_WRN_UUID are the two
	 * characteristics that initCommands subscribes to.
	 */
	public static final UUID SERVICE_UUID = UUID.fromString("C2E6FBA0-E966-1000-8000-BEF9C223DF6A");
	public static final UUID BASIC_NOTIFY_UUID = UUID.fromString("C2E6FBA1-E966-1000-8000-BEF9C223DF6A");
	public static final UUID BASIC_WRITE_UUID = UUID.fromString("C2E6FBA2-E966-1000-8000-BEF9C223DF6A");
	public static final UUID BASIC_WRN_UUID = UUID.fromString("C2E6FBA3-E966-1000-8000-BEF9C223DF6A");
	/**
	 * The Device that receives every command from this class; the unbind timeout handler also
	 * disconnects it.
	 */
	private Device bleManager;

	/**
	 * One callback instance is registered for both notification subscriptions, so it must tell the
	 * streams apart by the command's characteristic UUID.
	 */
	private NotifyCallback notifyCallback = new NotifyCallback();
	/**
	 * The message id posted by unbindDevice and removed by removeUnindTimeout; it is the only
	 * message the handler acts on.
	 */
	private static final int MSG_UNBIND_TIME_OUT = 0;
	/**
	 * Bound to the main looper, so the timed disconnect runs on the main thread whatever thread
	 * called unbindDevice.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			if (msg.what==MSG_UNBIND_TIME_OUT){
				bleManager.disconnect();
			}
		}
	};
	/**
	 * data received handler
	 */
	IDecoder mDecoder = null;
	/**
	 * A BandD3Decoder instance separate from mDecoder, fed only with values that arrive on
	 * BASIC_WRN_UUID.
	 */
	IDecoder mWrnDecoder = null;
	private LanguageMode language;
	/**
	 * Created on first use in getAvailableFunctions and then reused.
	 */
	private AvailableFunctions mAvailableFunctions;
	/**
	 * Capability bit mask tested by getAvailableFunctions; until setAvailableValue is called it is
	 * 0, so every bit reads as cleared, for example availableWeather is false and
	 * availableDisplayList is true.
	 */
	private int availableValue;

	public CmdSender(Device bleManager) {
		this.bleManager = bleManager;
		// Each decoder gets its own BandD3Parser, so the two streams never share a parser object.
		setDecoder(new BandD3Decoder(new BandD3Parser()));
		setWrnDecoder(new BandD3Decoder(new BandD3Parser()));
	}

	/**
	 * Can be called after getAvailableFunctions has returned its object, because that object reads
	 * this field again on every query.
	 */
	public void setAvailableValue(int availableValue){
		this.availableValue = availableValue;
	}
	@Override
	public void setPersonInfo(Person person) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		// The sex is sent as its enum ordinal, so the order of that enum's constants is part of
		// the payload.
		command.data = getWritePersonInfoBytes(person.getSex().ordinal(), person.getAge(),
				person.getWalkUnit(), person.getHeight(), person.getWeight());
		command.tag = "setPersonInfo";
		bleManager.writeCmd(command);
	}

	/**
	 * Returns true without checking whether the write or the reply succeeds; this holds for every
	 * boolean read method here.
	 */
	@Override
	public boolean readPersonInof() {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getReadPersonInfoBytes();
		command.tag = "readPersonInof";
		bleManager.writeCmd(command);
		return true;
	}

	@Override
	public void setSportTarget(int target) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getWriteSportTargetBytes(target);
		command.tag = "setSportTarget";
		bleManager.writeCmd(command);
	}

	@Override
	public boolean readSportTarget() {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getReadSportTargetBytes();
		command.tag = "readSportTarget";
		bleManager.writeCmd(command);
		return true;
	}

	@Override
	public void setSystemTime() {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getWriteSysTimeBytes();
		command.tag = "setSystemTime";
		bleManager.writeCmd(command);
	}

	@Override
	public void setIs24HourTime(boolean is24Hour) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getWriteHourFormat(is24Hour);
		command.tag = "setSystemTime";
		bleManager.writeCmd(command);

	}

	@Override
	public void sendWeather(String cityName, int todayTime,
			int weatherCode, List<WeatherBean> weaBeans) {

		// A null or empty forecast list sends nothing, and so does a null result from the encoder.
		if(weaBeans == null || weaBeans.size() == 0) {
			return;
		}
		ArrayList<byte[]> result = getWriteWeatherBytes( cityName,  todayTime,
				 weatherCode,  weaBeans);
		if (result == null){
			return;
		}
		// The encoder may split the weather into several payloads; each one becomes its own
		// command, passed to writeCmd in the order the list holds them.
		for(byte[] data : result) {

			Command command = Command.newInstance();
			command.serviceUUID = SERVICE_UUID;
			command.characteristicUUID = BASIC_WRITE_UUID;
			command.type = CommandType.WRITE;
			command.data = data;
			command.tag = "sendWeather";
			bleManager.writeCmd(command);
		}
	}

	@Override
	public void readBackgroundStatus() {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getReadBackgroundStatusBytes();
		command.tag = "readBackgroundStatus";
		bleManager.writeCmd(command);
	}

	@Override
	public void setBackgroundStatus(int width, int height,
			int support, int status) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getSetBackgroundStatusBytes( width, height,
				 support, status);
		command.tag = "setBackgroundStatus";
		bleManager.writeCmd(command);
	}

	@Override
	public void setClock(List<Alarm> alarmList) {
		ArrayList<byte[]> result;
		// Picks the alarm encoding by device series: series 1 uses the vibration variant, and any
		// other series or missing software info uses the plain encoding.
		SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
		if (softwareInfo != null && softwareInfo.getDeviceSeq() == 1){
			result = getWriteAlarmInfoSetVibrationBytes(alarmList);
		}else {
			result = getWriteAlarmInfoBytes(alarmList);
		}
		for(byte[] data : result) {
			Command command = Command.newInstance();
			command.serviceUUID = SERVICE_UUID;
			command.characteristicUUID = BASIC_WRITE_UUID;
			command.type = CommandType.WRITE;
			command.data = data;
			command.tag = "setClock";
			bleManager.writeCmd(command);
		}
	}

	@Override
	public boolean readClock() {
		// Defaults to series 0 when software info is missing, so readClock picks the same request
		// format that setClock uses to write.
		int deviceSeq = 0;
		if (SoftwareManager.getManager().getDeviceSoftwareInfo() != null) {
			deviceSeq = SoftwareManager.getManager().getDeviceSoftwareInfo().getDeviceSeq();
		}

		byte[] data = deviceSeq == 1 ? getReadAlarmInfoSetVibrationBytes() :
				getReadAlarmInfoBytes();

		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = data;
		command.tag = "readClock";
		bleManager.writeCmd(command);
		return true;
	}

	@Override
	public void setLongsit(Longsit lts) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getSettingLongsitBytes(lts);
		command.tag = "setLongsit";
		bleManager.writeCmd(command);
	}

	@Override
	public boolean readLongsit() {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getReadLongsitBytes();
		command.tag = "readLongsit";
		bleManager.writeCmd(command);
		return true;
	}

	@Override
	public void setNoticeWays(SwithMode vibrate,
			SwithMode screen) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		// Both switches are sent as enum ordinals, so the SwithMode constant order decides the
		// bytes.
		command.data = getVibratBytes( vibrate.ordinal(),  screen.ordinal());
		command.tag = "setNoticeWays";
		bleManager.writeCmd(command);

	}

	@Override
	public boolean readNoticeWays() {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getReadVibratBytes();
		command.tag = "readNoticeWays";
		bleManager.writeCmd(command);
		return true;
	}

	@Override
	public void setNoticeLevel(NoticeLevelMode mode) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		// The level is sent as its NoticeLevelMode ordinal.
		command.data = getVibratLevelBytes( mode.ordinal());
		command.tag = "setNoticeLevel";
		bleManager.writeCmd(command);
	}

	@Override
	public void setNotRemind(NotRemind notremind) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getNotremindBytes( notremind);
		command.tag = "setNotRemind";
		bleManager.writeCmd(command);
	}

	@Override
	public boolean readNotRemind() {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getReadNotremindBytes();
		command.tag = "readNotRemind";
		bleManager.writeCmd(command);
		return true;
	}

	@Override
	public void setGestureEnable(SwithMode handUpEnable,
			SwithMode turnWristEnable) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		// As in setNoticeWays, both gesture switches go out as SwithMode ordinals.
		command.data = getWristBytes( handUpEnable.ordinal(),  turnWristEnable.ordinal());
		command.tag = "setGestureEnable";
		bleManager.writeCmd(command);
		
	}

	@Override
	public boolean readGestureEnable() {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getReadWristBytes();
		command.tag = "readGestureEnable";
		bleManager.writeCmd(command);
		return true;
	}

	@Override
	public void setReset(ResetMode rest) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		// The reset kind is sent as its ResetMode ordinal.
		command.data = getResetFactoryBytes( rest.ordinal());
		command.tag = "setReset";
		bleManager.writeCmd(command);
	}

	@Override
	public void setHeartrateAlarm(SwithMode enable, int value) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getHeartRateAlarmBytes( enable.ordinal(),  value);
		command.tag = "setHeartrateAlarm";
		bleManager.writeCmd(command);
	}

	@Override
	public boolean readHeartrateAlarm() {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getReadHeartRateAlarmBytes();
		command.tag = "readHeartrateAlarm";
		bleManager.writeCmd(command);
		return true;
	}

	@Override
	public void setAllDayHeartrate(SwithMode enable, int interval) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getHeartRateAllDayBytes( enable.ordinal(),  interval);
		command.tag = "setAllDayHeartrate";
		bleManager.writeCmd(command);
	}

	@Override
	public boolean readAllDayHeartrate() {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getReadHeartRateAllDayBytes();
		command.tag = "readAllDayHeartrate";
		bleManager.writeCmd(command);
		return true;
	}

	@Override
	public boolean readDisplayItems() {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getReadDisplayBytes();
		command.tag = "readDisplayItems";
		bleManager.writeCmd(command);
		return true;
	}

	@Override
	public void setDisplayItems(List<DisplayItem> items) {
		// Sorts the caller's list in place by display mode ordinal; the bit each item gets in the
		// enable mask below is its position after this sort.
		Collections.sort(items, new Comparator<DisplayItem>() {
			@Override
			public int compare(DisplayItem o1, DisplayItem o2) {
				return o1.getDisplayMode().ordinal() - o2.getDisplayMode().ordinal();
			}
		});
		// Bit i of the mask holds item i's enabled ordinal; for three items whose enabled ordinals
		// are 1, 0, 1 the mask is 1 | 0<<1 | 1<<2 = 5. The compound assignment narrows to short,
		// so only items 0 to 15 can set a bit.
		short itemEnable  = 0;
		for (int i=0;i < items.size(); i++){
			itemEnable |= (items.get(i).getEnabled().ordinal() & 0xff)<<i;
		}
        // Removes items that are not displayed from the caller's own list; the mask was built
        // before this step, so it still covers the hidden items.
        Iterator<DisplayItem> iterator = items.iterator();
        while (iterator.hasNext()){
            DisplayItem next = iterator.next();
            if (!next.isDisplay()){
                iterator.remove();
            }
        }
        // The remaining items are ordered by their index, and getDisplayBytes receives them in
        // that order along with the mask.
        Collections.sort(items, new Comparator<DisplayItem>() {
            @Override
            public int compare(DisplayItem o1, DisplayItem o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });
		ArrayList<byte[]> result = getDisplayBytes(itemEnable, items);
		for(byte[] data : result) {
			Command command = Command.newInstance();
			command.serviceUUID = SERVICE_UUID;
			command.characteristicUUID = BASIC_WRITE_UUID;
			command.type = CommandType.WRITE;
			command.data = data;
			command.tag = "setDisplayItems";
			bleManager.writeCmd(command);
		}
	}

	@Override
	public void setTimeStyle(List<TimeStyleItem> timeItems) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getTimePageBytes(timeItems);
		command.tag = "setTimeStyle";
		bleManager.writeCmd(command);
	}

	@Override
	public boolean readTimeStyle() {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getReadTimePageBytes();
		command.tag = "readTimeStyle";
		bleManager.writeCmd(command);
		return true;
	}

	@Override
	public void syncData(SyncDataMode mode) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		// 255 requests all data types
		command.data = getSyncRealdateBytes( mode==SyncDataMode.ALL?255:mode.ordinal());
		command.tag = "readTimeStyle";
		bleManager.writeCmd(command);
	}

	@Override
	public void sendMessage(MessageMode mode, String content) {
		// MessageMode.OTHER is sent as type 31; every other mode is sent as its ordinal.
		ArrayList<byte[]> result = getNotifycationBytes((mode == MessageMode.OTHER ? 31:mode.ordinal()), content);
		for(byte[] data : result) {
			Command command = Command.newInstance();
			command.serviceUUID = SERVICE_UUID;
			command.characteristicUUID = BASIC_WRITE_UUID;
			command.type = CommandType.WRITE;
			command.data = data;
			command.tag = "sendMessage";
			bleManager.writeCmd(command);
		}
	}

	@Override
	public void sendMessage(MessageMode mode, SwithMode enableSend,
			String content) {

		// Sends only when the switch is ON; any other value drops the message without sending it.
		if(enableSend == SwithMode.ON) {
			sendMessage(mode, content);
		}
	}

	@Override
	public void setMessageSwitch(List<MsgSwith> enables) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getMessagePushSwitchBytes(enables);
		command.tag = "setMessageSwitch";
		bleManager.writeCmd(command);
	}

	@Override
	public boolean readMessageSwitch() {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getMsgSwitchStateBytes();
		command.tag = "readMessageSwitch";
		bleManager.writeCmd(command);
		return true;
	}

	@Override
	public void bindDevice(boolean authFlag, String userID, String watchID,
			LanguageMode language, String inputedCode) {
		DebugLogger.d("bindDevice", "userid="+userID+" mac="+watchID);
		// The chosen language is stored in a field here as well as encoded into the bind payload.
		this.language = language;
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getBindDeviceBytes(authFlag, userID, watchID, language);
		// Only the bind command sets the delay field, here to 1000; writeCmd decides how that
		// field is used.
		command.delay = 1000;
		command.tag = "bindDevice";
		bleManager.writeCmd(command);
	}
	
	@Override
	public boolean unbindDevice(boolean clear) {
		// Sets BLEService's shared static flag before the unbind request is queued.
		BLEService.UserDisconnectedFlag = true;
		// Any pending timeout is removed before a new one is posted, so repeated unbind calls
		// restart the 10000 ms window instead of stacking messages; if nothing cancels it, the
		// handler disconnects bleManager when it ends.
		mHandler.removeMessages(MSG_UNBIND_TIME_OUT);
		mHandler.sendEmptyMessageDelayed(MSG_UNBIND_TIME_OUT,10000);
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getUnBindDeviceBytes(clear);
		command.tag = "unbindDevice";
		bleManager.writeCmd(command);

		return true;
	}

	@Override
	public void findDevice() {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getFindDeviceBytes();
		command.tag = "findDevice";
		bleManager.writeCmd(command);
	}

	@Override
	public void takePhoto(TakePhotoMode mode) {
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getWriteTakePhotoStateBytes((byte)mode.ordinal());
		command.tag = "takePhoto";
		bleManager.writeCmd(command);
	}


	@Override
	public void readBattery() {
		// The query type depends on the device series: type 5 only when software info exists and
		// the series is 0 or 2, otherwise type 32. Series 1 or missing software info both give 32.
		int deviceSeq = 0xff;
		SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.getManager()
				.getDeviceSoftwareInfo();
		if (softwareInfo != null){
			deviceSeq = softwareInfo.getDeviceSeq();
		}
		// battery query type depends on the device series
		int type;
		if (softwareInfo != null && (deviceSeq == 0 || deviceSeq == 2)){
			type = 5;
		}else {
			type = 32;
		}
		Command command = Command.newInstance();
		command.serviceUUID = SERVICE_UUID;
		command.characteristicUUID = BASIC_WRITE_UUID;
		command.type = CommandType.WRITE;
		command.data = getWriteBattery((byte)type);
		command.tag = "readBattery";
		bleManager.writeCmd(command);
	}

	/**
	 * Cancels the disconnect posted by unbindDevice; without this call the disconnect fires 10
	 * seconds after the last unbindDevice call.
	 */
	public void removeUnindTimeout() {
		mHandler.removeMessages(MSG_UNBIND_TIME_OUT);
	}

	@Override
	public void setOtaFile(byte[] file) {
		// A null file is ignored; otherwise every call builds a new UIupdate with this sender and
		// the file and starts it.
		if(file == null) {
			return;
		}
		new UIupdate(this, file).sendStartUpdateUI();
	}

	@Override
	public void initCommands() {
		// Subscribes to both notification characteristics with notifyCallback. The decoders get
		// data only through that callback, so nothing is decoded until these two commands have
		// been sent.
		Command cmd = Command.newInstance();
		cmd.serviceUUID = CmdSender.SERVICE_UUID;
		cmd.characteristicUUID = CmdSender.BASIC_NOTIFY_UUID;
		cmd.type = Command.CommandType.ENABLE_NOTIFY;
		cmd.tag = "D3 enable notify";
		bleManager.writeCmd(notifyCallback, cmd);
		
		cmd = Command.newInstance();
		cmd.serviceUUID = CmdSender.SERVICE_UUID;
		cmd.characteristicUUID = CmdSender.BASIC_WRN_UUID;
		cmd.type = Command.CommandType.ENABLE_NOTIFY;
		cmd.tag = "D3 enable wrn notify";
		bleManager.writeCmd(notifyCallback, cmd);
	}

	@Override
	public void sendACK(byte commandId, byte result) {
		Command cmd = Command.newInstance();
		cmd.serviceUUID = CmdSender.SERVICE_UUID;
		cmd.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		cmd.type = Command.CommandType.WRITE;
		// Builds a response payload that echoes the command id with a result byte, sent like any
		// other write.
		cmd.data = getWriteResponseBytes( commandId, result);
		cmd.tag = "sendACK";
		bleManager.writeCmd(cmd);
	}

	@Override
	public void sendTestCommand(byte commandID, byte[] cmd) {
		Command command = Command.newInstance();
		command.serviceUUID = CmdSender.SERVICE_UUID;
		command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		command.type = Command.CommandType.WRITE;
		command.data = getTestCommandBytes(commandID, cmd);
		command.tag = "sendTestCommand";
		bleManager.writeCmd(command);
	}

	@Override
	public void sendCheckHeartRate() {
		Command command = Command.newInstance();
		command.serviceUUID = CmdSender.SERVICE_UUID;
		command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		command.type = Command.CommandType.WRITE;
		command.data = getRequestHeartRateBytes();
		command.tag = "sendCheckHeartRate";
		bleManager.writeCmd(command);
	}

	public void sendUIBytes(byte [] data) {
		Command command = Command.newInstance();
		command.serviceUUID = CmdSender.SERVICE_UUID;
		command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		// The only command in this class sent as WRITE_NO_RESPONSE; every other write uses
		// CommandType.WRITE.
		command.type = Command.CommandType.WRITE_NO_RESPONSE;
		command.data = data;
		command.tag = "sendUIBytes";
		bleManager.writeCmd(command);
	}


	@Override
	public void answerOrHangupCall(CallStatusMode answer) {
		Command command = Command.newInstance();
		command.serviceUUID = CmdSender.SERVICE_UUID;
		command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		command.type = Command.CommandType.WRITE;
		// The call status is sent as its CallStatusMode ordinal, cast to a byte.
		command.data = getAnswerOrHangupCallBytes((byte)answer.ordinal());
		command.tag = "answerOrHangupCall";
		bleManager.writeCmd(command);
	}

	@Override
	public void setSportsUnit(SportsUnitMode unit) {
		Command command = Command.newInstance();
		command.serviceUUID = CmdSender.SERVICE_UUID;
		command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		command.type = Command.CommandType.WRITE;
		command.data = getSportUnitBytes(unit);
		command.tag = "setSportsUnit";
		bleManager.writeCmd(command);
	}

	@Override
	public void readSportsUnit() {
		Command command = Command.newInstance();
		command.serviceUUID = CmdSender.SERVICE_UUID;
		command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		command.type = Command.CommandType.WRITE;
		command.data = readSportUnitBytes();
		command.tag = "readSportsUnit";
		bleManager.writeCmd(command);
	}

	@Override
	public void setGearBoxStatus(GearBoxMode state) {
		Command command = Command.newInstance();
		command.serviceUUID = CmdSender.SERVICE_UUID;
		command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		command.type = Command.CommandType.WRITE;
		command.data = getGearBoxStatusBytes(state);
		command.tag = "setGearBoxStatus";
		bleManager.writeCmd(command);
	}

	@Override
	public void setGearBoxData(GearBoxDirectMode direct, int gear) {
		Command command = Command.newInstance();
		command.serviceUUID = CmdSender.SERVICE_UUID;
		command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		command.type = Command.CommandType.WRITE;
		command.data = getGearBoxDataBytes(direct, gear);
		command.tag = "setGearBoxData";
		bleManager.writeCmd(command);
	}

	@Override
	public void setDrinkWaterAlarm(SwithMode enable) {
		Command command = Command.newInstance();
		command.serviceUUID = CmdSender.SERVICE_UUID;
		command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		command.type = Command.CommandType.WRITE;
		command.data = getDrinkWaterBytes(enable);
		command.tag = "setDrinkWaterAlarm";
		bleManager.writeCmd(command);
	}

	@Override
	public void readDrinkWaterAlarm() {
		Command command = Command.newInstance();
		command.serviceUUID = CmdSender.SERVICE_UUID;
		command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		command.type = Command.CommandType.WRITE;
		command.data = readDrinkWaterBytes();
		command.tag = "readDrinkWaterAlarm";
		bleManager.writeCmd(command);
	}

	@Override
	public void setSportsState(SportsMode sportsMode, SportsState sportsState) {
		Command command = Command.newInstance();
		command.serviceUUID = CmdSender.SERVICE_UUID;
		command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		command.type = Command.CommandType.WRITE;
		command.data = getWriteSportsStateBytes(sportsMode, sportsState);
		command.tag = "setSportsState";
		bleManager.writeCmd(command);
	}

	@Override
	public void setGpsState(SwithMode gpsState, int minute, int disKM,
							int disBit, int speed) {
		DebugLogger.d("setGpsState", String.format("distance=%d calorie=%d speed=%d peiSpeed=%d",
				minute, disKM, disBit, speed));
		Command command = Command.newInstance();
		command.serviceUUID = CmdSender.SERVICE_UUID;
		command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		command.type = Command.CommandType.WRITE;
		command.data = getWriteGpsInfoBytes(gpsState, minute, disKM, disBit, speed);
		command.tag = "setGpsState";
		bleManager.writeCmd(command);
	}

	@Override
	public void syncSportResultData(int index) {
		Command command = Command.newInstance();
		command.serviceUUID = CmdSender.SERVICE_UUID;
		command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		command.type = Command.CommandType.WRITE;
		command.data = getSyncSportResultDataBytes(index);
		command.tag = "syncSportResultData";
		bleManager.writeCmd(command);
	}

	@Override
	public void readSportState() {
		Command command = Command.newInstance();
		command.serviceUUID = CmdSender.SERVICE_UUID;
		command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		command.type = Command.CommandType.WRITE;
		command.data = getReadSportsStateBytes();
		command.tag = "readSportState";
		bleManager.writeCmd(command);
	}

	@Override
	public void setLanguage(LanguageMode language) {
		Command command = Command.newInstance();
		command.serviceUUID = CmdSender.SERVICE_UUID;
		command.characteristicUUID = CmdSender.BASIC_WRITE_UUID;
		command.type = Command.CommandType.WRITE;
		// The language is sent as its LanguageMode ordinal cast to a byte, the same value type
		// that bindDevice passes as an enum.
		command.data = getWriteLanguageBytes((byte) language.ordinal());
		command.tag = "setLanguage";
		bleManager.writeCmd(command);
	}

	/**
	 * Replaces the decoder for the notify stream; a null decoder makes NotifyCallback skip that
	 * stream.
	 */
	public void setDecoder(IDecoder decoder){
		this.mDecoder = decoder;
	}

	public void setWrnDecoder(IDecoder decoder){
		this.mWrnDecoder = decoder;
	}

	@Override
	public AvailableFunctions getAvailableFunctions() {
		// The object is built once and cached. Its methods read availableValue and the protocol
		// version on every call, so their answers follow later changes to either.
		if (mAvailableFunctions == null){
			mAvailableFunctions = new AvailableFunctions() {
				@Override
				public boolean availableWeather() {
					// True when bit 0x0020 of availableValue is set, whatever the protocol
					// version.
					return (availableValue & 0x0020) > 0;
				}

				@Override
				public boolean availableDinkWater() {
					// Version 21 always returns true, 22 and above depend on bit 0x0080, and
					// anything lower returns false. For example "2.1" parses to 21 and returns
					// true without checking the mask.
					int protocolVersion = getProtocolVersion();
					if (protocolVersion == 21){
						return true;
					}else if (protocolVersion >= 22) {
						return (availableValue & 0x0080)>0;
					}else {
						return false;
					}
				}

				@Override
				public boolean availableHourMode() {
					// Needs both protocol version 22 or higher and bit 0x0400; with an unknown
					// version of 0 it returns false.
					return getProtocolVersion() >= 22 && (availableValue & 0x0400)>0;
				}

				@Override
				public boolean availableGmailSnapchat() {
					int protocolVersion = getProtocolVersion();
					return protocolVersion >= 23;
				}

				@Override
				public boolean availableGearBox() {
					// True only when software info is present and the device series is 5; the
					// protocol version and mask are not checked.
					SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.getManager()
							.getDeviceSoftwareInfo();
					if (softwareInfo != null && softwareInfo.getDeviceSeq() == 5){
						return true;
					}else {
						return false;
					}
				}

				@Override
				public boolean availableSports() {
					return getProtocolVersion() >= 22 && (availableValue & 0x2000)>0;
				}

				@Override
				public boolean availableWechatSports() {
					// Below version 22, including an unknown version of 0, this returns true; from
					// 22 up it depends on bit 0x0040.
					int protocolVersion = getProtocolVersion();
					if (protocolVersion >= 22){
						return (availableValue & 0x0040) > 0;
					}
					return true;
				}

				@Override
				public boolean availableAllDayCheckHeart() {
					return true;
				}

				@Override
				public boolean availableInitiativeCheckHeart() {
					return true;
				}

				@Override
				public boolean availableBloodPress() {
					int protocolVersion = getProtocolVersion();
					// Below version 22 this returns true; from 22 up it depends on bit 0x0002.
					if (protocolVersion < 22){
						return true;
					}else if (protocolVersion >= 22){
						return (availableValue & 0x0002)>0;
					}else {
						return false;
					}
				}

				@Override
				public boolean availableBloodOxygen() {
					// Same version split as blood pressure, but it tests bit 0x0004.
					int protocolVersion = getProtocolVersion();
					if (protocolVersion < 22){
						return true;
					}else if (protocolVersion >= 22){
						return (availableValue & 0x0004)>0;
					}else {
						return false;
					}
				}

				@Override
				public boolean availableLongSit() {
					return true;
				}

				@Override
				public boolean availableNotRemind() {
					return true;
				}

				@Override
				public boolean availableTimeStyle() {
					return true;
				}

				@Override
				public boolean availableUIupdate() {
					return true;
				}

				@Override
				public boolean canAddOrDelClock() {
					return true;
				}

				@Override
				public int maxClockCount() {
					// A fixed limit of eight alarms, independent of the device.
					return 8;
				}

				@Override
				public boolean availableTakaotalk() {
					return getProtocolVersion() >= 22;
				}

				@Override
				public boolean availableDisplayList() {
					// Unlike the other mask checks, this returns true when bit 0x8000 is cleared
					// and false when it is set.
					return (availableValue & 0x8000) == 0;
				}

				@Override
				public boolean availableSportsUnit() {
					int protocolVersion = getProtocolVersion();
					// Versions 20 and 21 return true, 22 and above depend on bit 0x0200, and
					// anything below 20, including an unknown version of 0, returns false.
					if (protocolVersion >= 20 && protocolVersion < 22){
						return true;
					}else if (protocolVersion >= 22){
						return (availableValue & 0x0200)>0;
					}else {
						return false;
					}
				}
			};
		}
		return mAvailableFunctions;
	}

	/**
	 * Strips every dot from the version string and parses the rest as an int, so "2.3" becomes 23
	 * and "2.2.1" becomes 221. Missing info, an empty string or a value that does not parse gives
	 * 0, and 0 falls into every "below 22" branch above.
	 */
	protected static int getProtocolVersion() {
		int result = 0;
		SoftwareManager.SoftwareInfo deviceSoftwareInfo = SoftwareManager.getManager()
				.getDeviceSoftwareInfo();
		if (deviceSoftwareInfo != null && !TextUtils.isEmpty(deviceSoftwareInfo.getProtocolVersion())){
			String protocolVersion = deviceSoftwareInfo.getProtocolVersion();
			String replace = protocolVersion.replaceAll("\\.", "");
			try {
				result = Integer.parseInt(replace);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private final class NotifyCallback implements Command.Callback {

		@Override
		public void success(CmdHandler cmdHandler, Command command, Object data) {
			// Ignores a null command, null data, or data that is not a
			// BluetoothGattCharacteristic, so only characteristic values are decoded.
			if (command != null){
				if (data != null){
					if (data instanceof BluetoothGattCharacteristic){
						// BASIC_NOTIFY values go to mDecoder, and BASIC_WRN values go to
						// mWrnDecoder.
						if (command.characteristicUUID.equals(BASIC_NOTIFY_UUID)){
							if (mDecoder != null){
								// The decoder receives the value's length along with the array,
								// plus the CmdHandler that delivered it.
								byte[] value = ((BluetoothGattCharacteristic) data).getValue();
								mDecoder.decode(value.length, value, cmdHandler);
							}
						}else if (BASIC_WRN_UUID.equals(command.characteristicUUID)) {
							if (mWrnDecoder != null){
								byte[] value = ((BluetoothGattCharacteristic) data).getValue();
								mWrnDecoder.decode(value.length, value, cmdHandler);
							}
						}
					}
				}
			}
		}

		@Override
		public boolean timeout(CmdHandler cmdHandler, Command command) {
			// Returns false and does nothing else on a timeout of either subscription command.
			return false;
		}

		/**
		 * Errors from either subscription command are ignored; there is no retry or report.
		 */
		@Override
		public void error(CmdHandler cmdHandler, Command command, String errInfo) {
		}
	}
}
