/*
 * Tracks a sports session from AMap location fixes. The client callback passes each fix with error
 * code 0 to the registered listeners. While a session is running and not paused, it then
 * accumulates distance, speed, step and calorie figures from consecutive accurate fixes, queues
 * each point for upload, posts a progress event and saves a location row. startSports resets the
 * totals and restarts the client, and pauseSports and resumeSports bank elapsed seconds.
 * stopSports finishes the result: it drops sessions under 100 m, and otherwise stores a row and
 * queues the result and a stop model. One lazily created instance holds all this state.
 */
package com.android.mltcode.happymoving.location;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.happymoving.App;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.LocationItem;
import com.android.mltcode.happymoving.database.RunningRowItem;
import com.android.mltcode.happymoving.event.SportProcessMessage;
import com.android.mltcode.happymoving.protocol.WristbandProtocol;
import com.android.mltcode.happymoving.protocol.model.SportsLocationModel;
import com.android.mltcode.happymoving.service.DataUploader;
import com.android.mltcode.happymoving.utils.CoordinateConverterUtils;
import com.android.mltcode.happymoving.utils.DateUtils;
import com.android.mltcode.happymoving.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocationManager {

    /**
     * Created by getManager on first use; every caller then shares this instance and all the
     * session state below.
     */
    private static LocationManager manager;

    /**
     * Starts at STOP; the callback and getDuration read it only through isPause and isStart.
     */
    private SportsState sportsState = SportsState.STOP;

    /**
     * Returns the last fix stored by the callback. It is null before the first fix, and again
     * after startSports or pauseSports until a new fix arrives.
     */
    public AMapLocation getLocation() {
        return location;
    }

    /**
     * Previous accepted fix and the reference point for the next distance step. Clearing it makes
     * the next fix a fresh start that adds no distance.
     */
    private AMapLocation location;

    private LocationManager() {

    }

    public static LocationManager getManager() {
        if (manager == null) {
            manager = new LocationManager();
        }
        return manager;
    }

    /**
     * Replaced by a new client on each startLocation and null until the first init.
     */
    public AMapLocationClient mLocationClient = null;

    /**
     * These receive every fix with error code 0, whether or not a session is running or paused.
     */
    private List<AMapLocationListener> listeners =
            new ArrayList<AMapLocationListener>();

    /**
     * Session totals, reset by startSports: meters summed over accepted steps, the speed sum and
     * sample count for the mean, and the peak speed.
     */
    private float distance;
    private float sumSpeed;
    private long locationTimes;
    private float maxSpeed;
    /**
     * Wall-clock millis of the latest start or resume; pauseSports banks the seconds since then
     * into duration.
     */
    private long startTimes;
    private int duration;
    /**
     * Non-null only between startSports and stopSports. While it is null, fixes update the
     * reference location but nothing is accumulated, uploaded or saved.
     */
    private SportsLocationModel.ResultData runningSports;

    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        // Fixes with a nonzero error code are only logged, so they neither reach listeners nor
        // move the reference.
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                DebugLogger.d(TAG, String.format("errorCode:%d lat:%f lng:%f speed:%f  accuracy:%f"
                        , location.getErrorCode(), location.getLatitude(), location.getLongitude(), location.getSpeed(), location.getAccuracy()));
                if (location.getErrorCode() == 0) {
                    for (AMapLocationListener listener : listeners) {
                        listener.onLocationChanged(location);
                    }
                    // In one-shot mode the client is stopped after the first good fix, but that
                    // fix is still processed below.
                    if (isOneLocation) {
                        stopLocation();
                    }
                    // While paused, the reference stays null because pauseSports cleared it. The
                    // first fix after resume therefore only sets a new reference, and the paused
                    // stretch adds no distance.
                    if (isPause()) {
                        return;
                    }
                    if (runningSports != null) {
                        // Fixes worse than 50 are dropped before the reference is replaced, so
                        // the first reference and each next distance come from accepted fixes.
                        if (location.getAccuracy() > 50) {
                            return;
                        }
                        // The first accepted fix of a session only becomes the reference;
                        // distance, upload and storage start with the second.
                        if (LocationManager.this.location != null) {
                            int type = location.getLocationType();
                            LatLng pointA = new LatLng(LocationManager.this.location.getLatitude(), LocationManager.this.location.getLongitude());
                            LatLng pointB = new LatLng(location.getLatitude(), location.getLongitude());
                            // Meters between the previous fix and this one. This local hides the
                            // field of the same name, which is why the running total is reached
                            // through LocationManager.this.
                            float distance = AMapUtils.calculateLineDistance(pointA, pointB);

                            SportsLocationModel locationModel = new SportsLocationModel();
                            SportsLocationModel.ProcessData processData = new SportsLocationModel.ProcessData();
                            locationModel.data = processData;
                            // The upload model and the stored row both use the coordinates
                            // returned by CoordinateConverterUtils, not the raw fix.
                            LatLng wgsPoint = CoordinateConverterUtils.GCJ2WGS(location.getLatitude(), location.getLongitude());
                            processData.lat = wgsPoint.latitude;
                            processData.lon = wgsPoint.longitude;
                            // The short cast truncates, so 3.7 is sent as 3.
                            processData.speed = processData.gpsSpeed = (short) location.getSpeed();
                            // Location types other than 1 and 5 leave locationType as the new
                            // model set it.
                            if (type == 1) {
                                processData.locationType = 1;
                            } else if (type == 5) {
                                processData.locationType = 2;
                            }
                            processData.altitude = (int) location.getAltitude();
                            processData.gpsDirect = (short) location.getBearing();
                            processData.count = (byte) location.getSatellites();
                            DataUploader.getInstance(App.getContext()).addProtocolModel(locationModel);
                            if (location.getSpeed() > maxSpeed) {
                                maxSpeed = location.getSpeed();
                            }
                            sumSpeed += location.getSpeed();
                            locationTimes++;
                            LocationManager.this.distance += distance;
                            // Steps and calorie come from the total distance only. Example: 690 m
                            // gives ceil(69000 / 69) = 1000 steps and a calorie of 1000 * 63 / 2 =
                            // 31500.
                            int steps = (int) Math.ceil(LocationManager.this.distance * 100 / 69);
                            runningSports.distance = (int) LocationManager.this.distance;
                            runningSports.totalStep = steps;
                            runningSports.calorie = steps * 63 / 2;
                            // locationTimes was just incremented, so the divisor is at least 1.
                            runningSports.avgSpeed = (int) (sumSpeed / locationTimes);
                            runningSports.maxSpeed = (int) maxSpeed;
                            int pace = 0;
                            // Seconds per km from the speed in m/s. Without the guard, a float
                            // division by zero would give Infinity, and the int cast would turn
                            // that into Integer.MAX_VALUE. Example: speed 4 gives pace 250.
                            if (location.getSpeed() > 0) {
                                pace = (int) (1000 / location.getSpeed());
                            }
                            DebugLogger.d(TAG, "pace=" + pace + " distance=" + distance);
                            refreshProcessData(pace);
                            LocationItem item = new LocationItem();
                            item.setLat(wgsPoint.latitude);
                            item.setLng(wgsPoint.longitude);
                            item.setAccuracy(location.getAccuracy());
                            item.setAltitude(location.getAltitude());
                            item.setBearing(location.getBearing());
                            item.setLocationtime(location.getTime());
                            item.setSatellites(location.getSatellites());
                            item.setSpeed(location.getSpeed());
                            item.setLocationtype(location.getLocationType());
                            // One row is stored per accepted fix after the first, with the
                            // converted coordinates.
                            item.save();
                        }
                    }
                    // Reached for every good fix not returned from above, including fixes taken
                    // outside a session.
                    LocationManager.this.location = location;
                }
            }
        }
    };

    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Posts progress to EventBus subscribers. It reads runningSports, so it needs an active
     * session. Calorie is divided by 1000 with integer division, so 31500 is posted as 31.
     */
    public void refreshProcessData(int pace) {
        EventBus.getDefault().post(new SportProcessMessage(distance, runningSports.totalStep, runningSports.calorie / 1000, pace));
    }

    /**
     * Builds a fresh client and option set. updateLocationInterval then applies them with a 10000
     * ms interval and leaves the client stopped, so startLocation starts it afterwards.
     */
    public void init(Context context) {
        //初始化定位
        mLocationClient = new AMapLocationClient(context);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位场景为运动
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //给定位客户端对象设置定位参数
        updateLocationInterval(10000);
    }

    /**
     * Needs init to have run, because it uses both the option and the client. It applies the
     * interval and then stops the client, so a running client must be started again.
     */
    public void updateLocationInterval(int interval) {
        mLocationOption.setInterval(interval);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.stopLocation();
    }

    /**
     * Listeners are kept in order and can be added twice; removeLocationChangeListener drops one
     * occurrence per call.
     */
    public void addLocationChangeListener(AMapLocationListener listener) {
        listeners.add(listener);
    }

    public void removeLocationChangeListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Set by startLocation; when true, the callback stops the client after the first good fix.
     */
    private boolean isOneLocation;

    /**
     * Any previous client is stopped and destroyed before a new one is built, so only one client
     * delivers callbacks.
     */
    public void startLocation(boolean one) {
        this.isOneLocation = one;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        // init builds the new client with the application context and leaves it stopped, so the
        // start call below is what begins delivery.
        init(App.getContext());
        mLocationClient.startLocation();
    }

    /**
     * Does nothing when there is no client or it is not running; the client is kept for a later
     * start.
     */
    public void stopLocation() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stopLocation();
        }
    }

    /**
     * Resets the totals and clears the reference so that the first fix of the session only becomes
     * the starting point.
     */
    public void startSports() {
        location = null;
        sumSpeed = 0;
        locationTimes = 0;
        maxSpeed = 0;
        distance = 0;
        duration = 0;

        startTimes = System.currentTimeMillis();
        sportsState = SportsState.START;
        startLocation(false);
        // A fix handled before this line only sets the reference, because runningSports is still
        // null.
        runningSports = new SportsLocationModel.ResultData();
        runningSports.startTime = Calendar.getInstance();
    }

    private static final String TAG = "LocationManager";

    /**
     * Expects a session begun by startSports, since it writes into runningSports.
     */
    public void stopSports() {
        stopLocation();
        // Adds the seconds since the last start or resume to the total; a pause has banked them
        // already.
        duration = getDuration();
        sportsState = SportsState.STOP;
        runningSports.endTime = Calendar.getInstance();
        runningSports.sportsDuration = duration;
        runningSports.duration = duration;

        // Sessions under 100 m are discarded with a toast: nothing is saved or uploaded, and no
        // stop model is queued.
        if (runningSports.distance < 100) {
            runningSports = null;
            ToastUtils.showShort(App.getAPP(), R.string.sports_distance_too_short);
            return;
        }
        // The local row is written first and is skipped when there is no bracelet serial. The
        // result model and then a stop model are queued with DataUploader.
        saveOrUpdate(runningSports);
        SportsLocationModel sportsRecordProtocol = new SportsLocationModel();
        sportsRecordProtocol.data = runningSports;
        DataUploader.getInstance(App.getContext()).addProtocolModel(sportsRecordProtocol);
        runningSports = null;
        SportsLocationModel locationModel = new SportsLocationModel();
        locationModel.data = new SportsLocationModel.StopData();
        DataUploader.getInstance(App.getContext()).addProtocolModel(locationModel);
    }

    /**
     * Clears the reference so that the gap between the last fix before the pause and the first
     * after resume is never counted.
     */
    public void pauseSports() {
        sportsState = SportsState.PAUSE;
        location = null;
        // Banks whole seconds since the last start or resume; integer division drops the
        // remainder, so 95500 ms adds 95.
        duration += ((System.currentTimeMillis() - startTimes) / 1000);
    }

    /**
     * Only the clock restarts. The reference was cleared by pauseSports, so the next good fix sets
     * it anew.
     */
    public void resumeSports() {
        startTimes = System.currentTimeMillis();
        sportsState = SportsState.START;
    }

    /**
     * While started, this is the banked seconds plus those since the last start or resume. When
     * paused or stopped, it is only the banked total.
     */
    public int getDuration() {
        if (isStart()) {
            return (int) (duration + ((System.currentTimeMillis() - startTimes) / 1000));
        } else {
            return duration;
        }
    }

    public boolean isPause() {
        return sportsState == SportsState.PAUSE;
    }

    public boolean isStart() {
        return sportsState == SportsState.START;
    }

    /**
     * Builds the local history row from the finished result and returns without writing when the
     * bracelet serial is empty.
     */
    private void saveOrUpdate(SportsLocationModel.ResultData data) {
        String sn = WristbandProtocol.getBraceletSN();
        String startTime = DateUtils.getDateTimeHMS(data.startTime.getTime().getTime());
        String endTime = DateUtils.getDateTimeHMS(data.endTime.getTime().getTime());
        DebugLogger.d("saveSportRecord", "sn=" + sn + "  startTime=" + startTime + "  endTime=" + endTime);
        if (TextUtils.isEmpty(sn))
            return;
        // Start and end times go through DateUtils strings and back through this pattern. If they
        // don't parse, the exception is printed and no row is written, and the parsed millis keep
        // only whole seconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date endDate = null;
        Date startDate = null;
        try {
            startDate = simpleDateFormat.parse(startTime);
            endDate = simpleDateFormat.parse(endTime);
            int year = data.endTime.get(Calendar.YEAR);
            // Calendar months start at 0, hence the +1.
            int month = data.endTime.get(Calendar.MONTH) + 1;
            int day = data.endTime.get(Calendar.DAY_OF_MONTH);
            int weekOfYear = data.endTime.get(Calendar.WEEK_OF_YEAR);
            // Minutes since midnight of the end time: 14:30 gives 870.
            int timestamp = data.endTime.get(Calendar.HOUR_OF_DAY) * 60 + data.endTime.get(Calendar.MINUTE);
            RunningRowItem runningRowItem = new RunningRowItem();
            runningRowItem.setTimestamps(timestamp);
            runningRowItem.setSportsTime(data.sportsDuration);
            runningRowItem.setCalorie(data.calorie);
            runningRowItem.setStep(data.totalStep);
            runningRowItem.setStepPerDis(String.valueOf(data.avgStepFrequency));
            runningRowItem.setStepRate(data.avgStride);
            runningRowItem.setDistance(data.distance);
            runningRowItem.setSportsStartMillis(startDate.getTime());
            runningRowItem.setSportsEndMillis(endDate.getTime());
            runningRowItem.setWeekOfYear(weekOfYear);
            runningRowItem.setDay(day);
            runningRowItem.setMonth(month);
            runningRowItem.setYear(year);
            runningRowItem.setAverageHeartRate(data.avgHeartRate);
            runningRowItem.setAveragePace(String.valueOf(data.avgPace));
            runningRowItem.setAverageSpeed(data.avgSpeed);
            runningRowItem.setMaxSpeed(data.maxSpeed);
            runningRowItem.setMaxHeartRate(data.maxHeartRate);
            runningRowItem.setSn(sn);
            runningRowItem.setSportsType(1);
            runningRowItem.setStravaStatus(0);
            // Rows are matched on the end millis when saving or updating.
            runningRowItem.saveOrUpdate("sportsendmillis=?", String.valueOf(runningRowItem.getSportsEndMillis()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
