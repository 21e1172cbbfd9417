/*
 * Replays one recorded run on an AMap map as an animated track under a panel of run figures.
 * onCreate reads the run from the intent, fills the panel, centres the camera on the last known
 * location and calls qrySportTrack. Points come from the server or, when it returns none, from
 * local LocationItem rows in the run's time range. drawTrackLine thins them on a worker thread
 * into mLatLngs. The handler then fits the zoom, and mRunnable feeds it indexes every 10 ms,
 * drawing one segment per message plus start and end markers.
 */
package com.android.mltcode.happymoving.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.LocationItem;
import com.android.mltcode.happymoving.database.RunningRowItem;
import com.android.mltcode.happymoving.entity.TrackBean;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.location.LocationManager;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.utils.ContextUtil;
import com.android.mltcode.happymoving.utils.DialogUtil;
import com.android.mltcode.happymoving.utils.Douglas;
import com.android.mltcode.happymoving.utils.ZoomLevelUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class SportsTrackActivity extends BaseActivity {

    MapView mMapView;
    AMap mMap;
    int mLineColor;
    /**
     * Message codes for mHandler: the worker signals that the thinned points are ready, and
     * mRunnable posts one track step.
     */
    final int WHAT_FILTER_FINISH = 0;
    final int WHAT_TRACK = 1;
    /**
     * Shared between threads. The worker thread refills it, and the main-thread handler and
     * runnable read it by index while drawing.
     */
    ArrayList<LatLng> mLatLngs = new ArrayList<>();
    /**
     * Formats the run's start and end millis for the stime and etime request parameters.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Read from the intent in onCreate. It supplies the serial, the time range and the panel
     * figures for every query.
     */
    private RunningRowItem runningRowItem;

    private TextView tvDistance, tvCalorie, tvName, tvPace, tvTime, tvDate;

    /**
     * The progress dialog shown here is closed on each ending path: failure, a non-zero retCode, a
     * non-string reply, a JSON error, an empty point set, or the handler after thinning.
     */
    public void qrySportTrack() {
        DialogUtil.showProgress(this, R.string.loading);
        HashMap<String, String> map = new HashMap<>();
        map.put("sn", runningRowItem.getSn());
        map.put("type", "1");
        map.put("stime", dateFormat.format(new Date(runningRowItem.getSportsStartMillis())));
        map.put("etime", dateFormat.format(new Date(runningRowItem.getSportsEndMillis())));
        NetWorkManager.getInstance().qrySportTrack(map, new RequestCallback() {
            @Override
            public void onSuccess(Object t) {
                if (t instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) t);
                        if (jsonObject.optInt("retCode", -1) == 0) {
                            if (mMap != null) {
                                // Removes earlier overlays before a new track is drawn.
                                mMap.clear();
                            }
                            String data = jsonObject.optString("data");
                            // A data string of two characters or fewer, such as an empty JSON
                            // array, counts as no server track and falls back to local points.
                            if (!TextUtils.isEmpty(data) && data.length() > 2) {
                                Gson gson = new Gson();
                                List<TrackBean> trackBeans = gson.fromJson(data, new TypeToken<List<TrackBean>>() {
                                }.getType());
                                if (trackBeans == null || trackBeans.isEmpty()) {
                                    getLatLonByLocation();
                                } else {
                                    ArrayList<LatLng> latLngs = new ArrayList<>();
                                    for (TrackBean trackBean : trackBeans) {
                                        LatLng latLng = trackBean.getLatLng();
                                        // Points with latitude or longitude exactly 0 are dropped
                                        // before thinning.
                                        if (latLng != null && latLng.latitude != 0.0d && latLng.longitude != 0.0d) {
                                            latLngs.add(latLng);
                                        }
                                    }
                                    drawTrackLine(latLngs);
                                }
                            } else {
                                //使用本地轨迹数据
                                getLatLonByLocation();
                            }
                        } else {
                            DialogUtil.closeProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.closeProgress();
                    }
                } else {
                    DialogUtil.closeProgress();
                }
            }

            @Override
            public void onFail(ServerError e) {
                DialogUtil.closeProgress();
            }
        });
    }

    /**
     * Reads stored fixes whose locationtime lies within the run's start and end millis, inclusive.
     * If there are none, the dialog is closed and the map stays empty.
     */
    private void getLatLonByLocation() {
        List<LocationItem> locationItems = DataSupport.
                where("locationtime>=? AND locationtime<=?"
                        , String.valueOf(runningRowItem.getSportsStartMillis()),
                        String.valueOf(runningRowItem.getSportsEndMillis()))
                .find(LocationItem.class);
        if (locationItems != null && !locationItems.isEmpty()) {
            ArrayList<LatLng> latLngs = new ArrayList<>();
            for (LocationItem item : locationItems) {
                LatLng latLng = item.getLatLng();
                if (latLng != null && latLng.latitude != 0.0d && latLng.longitude != 0.0d) {
                    latLngs.add(latLng);
                }
            }
            drawTrackLine(latLngs);
        } else {
            DialogUtil.closeProgress();
        }
    }

    /**
     * Thinning runs off the main thread. Below 3000 points the distance filter is used; otherwise
     * 1.0 is passed to Douglas and its compress() result is kept. Only a non-empty result is
     * published to mLatLngs and handed to the handler.
     */
    private void drawTrackLine(ArrayList<LatLng> points) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<LatLng> filterTrackDatas;
                if (points.size() < 3000) {
                    filterTrackDatas = filterTrackDataByDistance(points);
                } else {
                    filterTrackDatas = new Douglas(points, 1.0).compress();
                }
                mLatLngs.clear();
                if (filterTrackDatas != null && !filterTrackDatas.isEmpty()) {
                    mLatLngs.addAll(filterTrackDatas);
                    mHandler.sendEmptyMessage(WHAT_FILTER_FINISH);
                } else {
                    DialogUtil.closeProgress();
                }
            }
        }).start();
    }

    /**
     * Keeps the first point, then adds each next point lying more than 3 metres from the key point
     * and makes it the new key; when a point is too close, the key moves to the point before it.
     * For example, with A, then B 2 m from A, then C 5 m from A, B is skipped and C kept. A
     * single-point list is returned whole, and an empty list yields an empty result.
     */
    private List<LatLng> filterTrackDataByDistance(List<LatLng> list) {
        List<LatLng> latLngs = new ArrayList<>();
        if (list.size() == 1) {
            latLngs.add(list.get(0));
            return latLngs;
        }
        int keyIndex = 0;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                latLngs.add(list.get(i));
            }
            if ((i + 1 < size)) {
                LatLng keyLatLng = list.get(keyIndex);
                LatLng currentLatLng = list.get(i + 1);
                float distance = AMapUtils.calculateLineDistance(keyLatLng, currentLatLng);
                if (distance > 3) {
                    latLngs.add(currentLatLng);
                    keyIndex = i + 1;
                } else {
                    keyIndex = i;
                }
            }
        }
        // Drops the point added at i == 0, so in the A, B, C example only C is returned.
        if (latLngs.size() > 0)
            latLngs.remove(0);
        return latLngs;
    }

    /**
     * Created on the thread that builds the activity, so messages from the worker and mRunnable
     * run on the main thread, where the map calls happen.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_FILTER_FINISH:
                    // Fits the camera to all thinned points before drawing starts, then waits 500
                    // ms before the first step.
                    ZoomLevelUtils.setZoomLevel(mLatLngs, mMap);
                    DialogUtil.closeProgress();
                    mHandler.postDelayed(mRunnable, 500);
                    break;
                case WHAT_TRACK:
                    int index = msg.arg1;
                    // Index 0 places only the start marker. Each later index draws the segment
                    // from the previous point, so a track of n points becomes n - 1 short
                    // polylines.
                    if (index == 0) {
                        MarkerOptions mo = new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_track_start))
                                .position(mLatLngs.get(index));
                        mMap.addMarker(mo);
                    } else {
                        List<LatLng> points = new ArrayList<>();
                        points.add(mLatLngs.get(index - 1));
                        points.add(mLatLngs.get(index));
                        PolylineOptions po = new PolylineOptions().width(10)
                                .color(mLineColor)
                                .addAll(points);
                        mMap.addPolyline(po);
                        // The last index also gets the end marker; with a single point only the
                        // start marker appears.
                        if (index == (mLatLngs.size() - 1)) {
                            MarkerOptions mo = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_track_end))
                                    .position(mLatLngs.get(index));
                            mMap.addMarker(mo);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Next index that mRunnable will post. It starts at 0, so the first step draws the start
     * marker.
     */
    int mIndex;
    /**
     * Posts one WHAT_TRACK per point at 10 ms intervals and stops rescheduling itself once every
     * index has been sent; for example, 200 points take about two seconds.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIndex < mLatLngs.size()) {
                Message message = mHandler.obtainMessage(WHAT_TRACK);
                message.arg1 = mIndex;
                mHandler.sendMessage(message);
                mIndex++;
                mHandler.postDelayed(this, 10);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_track);
        mLineColor = getResources().getColor(R.color.color_theme);
        // The run to show arrives as a Parcelable extra under this key.
        runningRowItem = getIntent().getParcelableExtra("RunningRowItem");
        tvDistance = findViewById(R.id.distance_tv);
        tvName = findViewById(R.id.name_tv);
        tvCalorie = findViewById(R.id.calorie_tv);
        tvPace = findViewById(R.id.pace_tv);
        tvTime = findViewById(R.id.time_tv);
        tvDate = findViewById(R.id.date_tv);

        tvDistance.setText(ContextUtil.getDistanceString(getApplicationContext(), (int) runningRowItem.getDistance()));
        // Calorie is divided by 1000 with integer division before formatting.
        tvCalorie.setText(getString(R.string.calorie_kcal, String.valueOf(runningRowItem.getCalorie() / 1000)));
        tvName.setText(TextUtils.isEmpty(UserBean.getInstance().userName) ? "" : UserBean.getInstance().userName);
        // Sports time in seconds becomes h:m:s; for example, 3725 shows as 01:02:05.
        tvTime.setText(String.format("%02d:%02d:%02d", runningRowItem.getSportsTime() / 3600,
                runningRowItem.getSportsTime() % 3600 / 60, runningRowItem.getSportsTime() % 3600 % 60));
        // The pace slot shows the step count.
        tvPace.setText(String.valueOf(runningRowItem.getStep()));
        // Timestamps is split as minutes of the day, so 545 gives 09:05 after the date.
        tvDate.setText(String.format("%d-%02d-%02d %02d:%02d"
                , runningRowItem.getYear(), runningRowItem.getMonth(), runningRowItem.getDay()
                , runningRowItem.getTimestamps() / 60, runningRowItem.getTimestamps() % 60));
        mMapView = findViewById(R.id.mapview);
        // MapView needs the activity's lifecycle calls forwarded, starting with onCreate here and
        // continuing in onResume, onPause and onDestroy.
        mMapView.onCreate(savedInstanceState);
        mMap = mMapView.getMap();
        AMapLocation location = LocationManager.getManager().getLocation();
        if (location != null) {
            // Starts at zoom 14 around the last fix from LocationManager, if there is one, until
            // the track's own zoom is applied.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                    location.getLongitude()), 14));
        }
        qrySportTrack();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null)
            mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ends the track animation if it is still drawing
        mHandler.removeCallbacksAndMessages(null);
        if (mMapView != null)
            mMapView.onDestroy();
    }

}
