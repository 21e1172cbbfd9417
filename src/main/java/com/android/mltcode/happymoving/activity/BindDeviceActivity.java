/*
 * Runs the screen that finds a Bluetooth LE bracelet, connects to the one the user taps and
 * registers the binding with the server. Permission and location checks lead to a filtered scan.
 * Scan results land in a signal-sorted list shown by an inner RecyclerView adapter. A row tap
 * stops scanning, connects through BraceletManager and posts an HTTP bind request. EventBus
 * connect and bind events then switch the view, and the screen finishes once the bracelet reports
 * a bind and the stored state shows it bound. A broadcast receiver sends the user home if
 * Bluetooth is switched off.
 */
package com.android.mltcode.happymoving.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.EvenMessage;
import com.android.mltcode.blecorelib.imp.BLEService;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.scanner.BluetoothDeviceFilter;
import com.android.mltcode.blecorelib.scanner.ExtendedBluetoothDevice;
import com.android.mltcode.blecorelib.scanner.OnScannerDeviceListener;
import com.android.mltcode.blecorelib.scanner.Scanner;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.happymoving.App;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.entity.DeviceBean;
import com.android.mltcode.happymoving.entity.DeviceModelBean;
import com.android.mltcode.happymoving.entity.DeviceSortBean;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.utils.ActivityCollector;
import com.android.mltcode.happymoving.utils.ContextUtil;
import com.android.mltcode.happymoving.utils.DialogUtil;
import com.android.mltcode.happymoving.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BindDeviceActivity extends BaseActivity implements OnScannerDeviceListener, View.OnClickListener {

	/**
	 * Intent extras read in onCreate; the filter value and code are stored but not consulted by
	 * the scan filter.
	 */
	public static final String EXTRA_FILTER_VALUE = "extra_filter_value";
	public static final String EXTRA_CODE = "extra_code";
	public static final String EXTRA_MODEL_NAME = "extra_name";

	/**
	 * Backing list for BLeAdapter, kept sorted by signal level and changed only on the main
	 * thread; row positions index straight into it.
	 */
	private List<ExtendedBluetoothDevice> mList = new ArrayList<>();
	private BLeAdapter mAdapter;
	private Scanner mScanner;
	private BluetoothAdapter mBluetoothAdapter;
	private ExecutorService mThreadPool;
	private RecyclerView recyclerView;

	/**
	 * All four must be granted before hasCompletePhoneAuth reports true; requested together with
	 * request code 0x01.
	 */
	private String[] authComArr = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.BLUETOOTH,
			Manifest.permission.BLUETOOTH_ADMIN
	};

	private String code, deviceAddr, deviceName;
	/**
	 * Set by the first bind event; bindSucc does nothing until it is true, so an HTTP success that
	 * arrives earlier cannot close the screen.
	 */
	private boolean isDeviceBonded;
	/**
	 * Limits the runtime permission prompt to one showing per activity instance.
	 */
	private boolean hasRequestComAuth;
	private String filterValue;

	private View band_iv;
	private ImageView ivSearch;
	private TextView title_tv;
	private TextView subtitle_tv;
	private int filterType;
	/**
	 * Far below every threshold in getRssiLevel, so it maps to level 0.
	 */
	private static final int NO_RSSI = -1000;
	private static final boolean DEVICE_IS_BONDED = true;
	private static final boolean DEVICE_NOT_BONDED = false;
	/**
	 * A device given this value maps to level 5 in getRssiLevel, since 23 > -50.
	 */
	private static final int CONNECT_RSSI = 23;
	private AnimationDrawable animationDrawable;

	/**
	 * Sorts by descending signal level: for rssi -40 (level 5) and -80 (level 2), compare gives 2
	 * - 5 = -3, so the -40 device comes first. Levels lie in 0..5, so the subtraction cannot
	 * overflow.
	 */
	private Comparator comparator = new Comparator<ExtendedBluetoothDevice>() {
		@Override
		public int compare(ExtendedBluetoothDevice lhs, ExtendedBluetoothDevice rhs) {
			return getRssiLevel(rhs.rssi) - getRssiLevel(lhs.rssi);
		}
	};

	/**
	 * Asks PackageManager about each permission for this package and stops at the first one not
	 * granted.
	 */
	private boolean hasCompletePhoneAuth() {
		PackageManager pm = getPackageManager();
		for (String auth : authComArr) {
			int permissionResult = pm.checkPermission(auth, getPackageName());
			if (PackageManager.PERMISSION_GRANTED != permissionResult) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Below Android M the permissions come from the manifest, so scanning starts at once. On M and
	 * later the scan only starts here when everything is granted and a location provider is on. If
	 * permissions are missing and the prompt was already shown, nothing happens.
	 */
	private void requstPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!hasCompletePhoneAuth()) {
				if (!hasRequestComAuth) {                    //判断是否已经弹出过界面
					hasRequestComAuth = true;
					DebugLogger.d(TAG, "requstPermissions " + authComArr);
					requestPermissions(authComArr, 0x01);    //动态申请
				}
			} else {
				if (!isOpenGps()) {
					openGPS();
				} else {
					startScanBle();
				}
			}
		} else {
			startScanBle();
		}
	}

	/**
	 * Opens the system location settings and starts the scan straight away, without waiting for
	 * the settings screen to return.
	 */
	private void openGPS() {
		startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
		startScanBle();
	}

	/**
	 * Accepts only devices with a name. When a model list exists, from the user or from the cached
	 * copy in settings, the name must equal some model's bloothname; with a list and no match, the
	 * device is dropped without checking UUIDs. Only an empty or absent list falls back to the
	 * service UUID test. Any exception rejects the device.
	 */
	private void startScanBle() {
		mScanner.startScan(new BluetoothDeviceFilter() {
			@Override
			public boolean accept(ExtendedBluetoothDevice device) {
				try {
					String namech = null;
					if (device.device != null && !TextUtils.isEmpty(device.name)) {
						namech = device.name;
					} else {
						return false;
					}

					List<DeviceSortBean> list = UserBean.getInstance().deviceSortList;
					if (list == null || list.size() == 0) {
						list = Settings.bracelet().getObject("key bracelet_device_list");
					}
					if (list != null && list.size() > 0) {
						for (DeviceSortBean bean : list) {
							if (bean.list == null) {
								continue;
							}
							for (DeviceModelBean modelBean : bean.list) {
								if (modelBean == null || TextUtils.isEmpty(modelBean.bloothname)) {
									continue;
								}
								String name = modelBean.bloothname;
								if (!TextUtils.isEmpty(name)) {
									if (name.equals(namech)) {
										return true;
									}
								}
							}
						}
					} else {
						return compareUUID(device, "0000fba0-0000-1000-8000-00805f9b34fb");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}
		}, BindDeviceActivity.this);
	}

	/**
	 * Either provider counts as location being on, so network-only location is enough.
	 */
	private boolean isOpenGps() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return gps || network;
	}

	/**
	 * Grant results are only logged; scanning proceeds regardless, with location settings opened
	 * first if no provider is on.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 0x01) {
			for (int i = 0; i < grantResults.length; i++) {
				int result = grantResults[i];
				DebugLogger.d(TAG, "onRequestPermissionsResult permission=" + permissions[i] + " result=" + result);
			}

			if (!isOpenGps()) { //判断是否开启GPS
				openGPS();
			} else {
				startScanBle();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_device);
		// The scan can start here if the adapter is already enabled, and again through
		// requstPermissions just below.
		setStatusBarHeight();
		// Newly found devices pass through it back to the main thread, the only one that changes mList.
		mThreadPool = Executors.newFixedThreadPool(10);
		// Registration is paired with the unregister in onDestroy, which delivers
		// onDeviceConnected and onBindReceived.
		EventBus.getDefault().register(this);
		filterValue = getIntent().getStringExtra(EXTRA_FILTER_VALUE);
		code = getIntent().getStringExtra(EXTRA_CODE);

		band_iv = findViewById(R.id.band_iv);
		recyclerView = (RecyclerView) findViewById(R.id.devicelist);
		title_tv = (TextView) findViewById(R.id.title_tv);
		subtitle_tv = (TextView) findViewById(R.id.subtitle_tv);
		ivSearch = (ImageView) findViewById(R.id.search_iv);
		animationDrawable = (AnimationDrawable) ivSearch.getDrawable();
		animationDrawable.start();

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		DebugLogger.d(TAG, "BluetoothAdapter=" + mBluetoothAdapter);

		mScanner = Scanner.getInstance();
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			startScanBle();
		}

		requstPermissions();
		mAdapter = new BLeAdapter();
		recyclerView.setAdapter(mAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// Runs after any scan and permission prompt already started, and finishes the activity on
		// hardware without Bluetooth LE.
		ensureBLESupported();
		registerReceiver();
	}

	private void ensureBLESupported() {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			finish();
		}
	}

	/**
	 * Nulling the pool also makes addScannedDevice stop queuing new devices should a late result
	 * arrive.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mScanner.stopScan();
		if (mThreadPool != null) {
			mThreadPool.shutdownNow();
			mThreadPool = null;
		}

		unregisterReceiver(mReceiver);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Scanner callbacks may come off the main thread, so each result is hopped onto it before
	 * touching mList or the adapter.
	 */
	@Override
	public void onScanResult(final ExtendedBluetoothDevice device) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addScannedDevice(device);
			}
		});
	}

	@Override
	public void onScannerStatus(ScannerStatus status) {

	}

	@Override
	public void onScanFailure(String error) {

	}

	/**
	 * Each result switches to the list view. A device already in mList, found through the list's
	 * equality check, only gets its rssi refreshed with a payload, which triggers the icon-only
	 * bind path. An unseen device is added later on the main thread, then the list is re-sorted
	 * and fully redrawn.
	 */
	private void addScannedDevice(final ExtendedBluetoothDevice device) {
		changeView(1);
		final int index = mList.indexOf(device);
		if (index >= 0) {
			mList.get(index).rssi = device.rssi;
			mAdapter.notifyItemChanged(index, "update rssi");
		} else if (mThreadPool != null) {
			mThreadPool.submit(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A repeat sighting may have queued the same device meanwhile.
							if (!mList.contains(device)) {
								mList.add(device);
								Collections.sort(mList, comparator);
							}
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			});
		}

		DebugLogger.d("addBondedDevice", "namech=" + device.device.getName() + " address=" + device.device.getAddress());
	}

	/**
	 * Renders mList rows with name, address and a signal icon whose image level is getRssiLevel of
	 * the rssi.
	 */
	class BLeAdapter extends RecyclerView.Adapter<BLeAdapter.MyHolder> {

		@Override
		public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = getLayoutInflater().inflate(R.layout.device_list_row, null);
			return new MyHolder(view);
		}

		@Override
		public void onBindViewHolder(MyHolder holder, int position) {
			ExtendedBluetoothDevice device = mList.get(position);
			holder.tvName.setText(device.name);
			holder.tvAddress.setText(device.address);
			holder.ivRssi.setImageLevel(getRssiLevel(device.rssi));
			holder.ivRssi.setVisibility(View.VISIBLE);
		}

		/**
		 * An empty payload list means a full rebind; any payload, such as the "update rssi" one
		 * from addScannedDevice, only redraws the signal icon.
		 */
		@Override
		public void onBindViewHolder(MyHolder holder, int position, List<Object> payloads) {
			if (payloads.isEmpty()) {
				onBindViewHolder(holder, position);
			} else {
				ExtendedBluetoothDevice device = mList.get(position);
				holder.ivRssi.setImageLevel(getRssiLevel(device.rssi));
			}
		}

		@Override
		public int getItemCount() {
			return mList.size();
		}

		class MyHolder extends RecyclerView.ViewHolder {
			TextView tvName, tvAddress;
			ImageView ivRssi;

			public MyHolder(View itemView) {
				super(itemView);
				tvName = (TextView) itemView.findViewById(R.id.name);
				tvAddress = (TextView) itemView.findViewById(R.id.address);
				ivRssi = (ImageView) itemView.findViewById(R.id.rssi);
				// Saves the tapped device's name before connecting, because rquesteBindHttp looks
				// the product code up by that saved name.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ExtendedBluetoothDevice device = mList.get(getLayoutPosition());
						Settings.bracelet().putString("key_latst_connected_name", device.device.getName());
						onDeviceSelected(device);
					}
				});
			}
		}
	}

	/**
	 * Scanning stops before the connection attempt. The progress dialog shown here is closed by
	 * onDeviceConnected or onBindReceived.
	 */
	private void onDeviceSelected(ExtendedBluetoothDevice device) {
		mScanner.stopScan();
		device.isBonded = DEVICE_IS_BONDED;
		device.rssi = CONNECT_RSSI;
		BLEService.UserDisconnectedFlag = false;
		connect(device);
		DialogUtil.showProgress(this, R.string.connecting);
	}

	/**
	 * Keeps name and address for rquesteBindHttp and requestWxqrcode, stores whether the device
	 * advertises the given service UUID as the need-pair flag, then starts the BLE connection and
	 * the server bind side by side.
	 */
	private void connect(ExtendedBluetoothDevice device) {
		deviceName = device.name;
		deviceAddr = device.address;
		boolean need_pair = BluetoothDeviceFilter.compareUUID(device, "00001812-0000-1000-8000-00805f9b34fb");
		Settings.bracelet().putBoolean("key_is_need_pair", need_pair);
		BraceletManager.getManager().connect(device.device);
		rquesteBindHttp(deviceAddr);
		DebugLogger.d("Bond", "[service]  connect");
	}

	/**
	 * Type 1 shows the device list, type 2 shows the band image with its prompt text; any other
	 * value only stops the search animation and hides its icon.
	 */
	private void changeView(int type) {
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
		ivSearch.setVisibility(View.GONE);
		if (type == 1) {
			recyclerView.setVisibility(View.VISIBLE);
			band_iv.setVisibility(View.GONE);
			title_tv.setText(R.string.select_ble_device);
			subtitle_tv.setText("");
		} else if (type == 2) {
			recyclerView.setVisibility(View.GONE);
			band_iv.setVisibility(View.VISIBLE);
			title_tv.setText(R.string.click_band);
			subtitle_tv.setText(R.string.click_band_detail);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_btn) {
			BraceletManager.getManager().disconnect();
			finish();
		}
	}

	/**
	 * Reached once the BLE link is up; the user is then shown the band prompt while the bind
	 * handshake runs.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceConnected(EvenMessage.BLEConnect.Connected evenMessage) {
		DialogUtil.closeProgress();
		changeView(2);
	}

	/**
	 * The bound flag is set for any result, so later bindSucc calls can act. On success the screen
	 * closes only when the address's stored flag is false, as written by rquesteBindHttp when it
	 * skipped the server, or when the user already holds a band SN for it. WAIT results are
	 * ignored, and other failures return to the list.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBindReceived(EvenMessage.BLEConnect.BindSucc evenMessage) {
		isDeviceBonded = true;
		DialogUtil.closeProgress();
		if (evenMessage.result == ResultMode.SUCCESS) {
			String address = BraceletManager.getManager().getDeviceAddress();
			boolean bindRes = Settings.bracelet().getBoolean(address, true);
			boolean appBinded = TextUtils.isEmpty(UserBean.getInstance().getBandDeviceSN(address));
			if (!appBinded || !bindRes) {
				DebugLogger.d(TAG, "onBindReceived is binded");
				bindSucc();
			}
		} else if (evenMessage.result != ResultMode.WAIT) {
			ToastUtils.show(getApplicationContext(), R.string.bind_fail, 0);
			changeView(1);
		}
	}

	/**
	 * Takes the user home only after a bind event has set isDeviceBonded; before that the call is
	 * a no-op.
	 */
	private void bindSucc() {
		if (isDeviceBonded) {
			finish();
			ActivityCollector.forwardToHome();
			ToastUtils.showSuccShort(getApplicationContext(), R.string.bind_succ);
		}
	}

	/**
	 * Clears the remembered device name and MAC and drops the connection so the user can pick
	 * again from the list; an empty message skips the toast.
	 */
	private void bindFail(String message) {
		if (!TextUtils.isEmpty(message)) {
			ToastUtils.show(getApplicationContext(), message, 0);
		}
		Settings.bracelet().putString("key_latst_connected_name", "");
		Settings.bracelet().putString("key_latst_connected_mac", "");
		BraceletManager.getManager().disconnect();
		changeView(1);
	}

	private void requestCheckDeviceByMac(final BluetoothDevice device) {
		if (!ContextUtil.isNetworkAvailable(getApplicationContext())) {
			bindFail(getString(R.string.bind_fail));
			return;
		}
		DebugLogger.d(TAG, "requestCheckDeviceByMac address=" + device.getAddress());
		NetWorkManager.getInstance().checkDeviceByMac(device.getAddress(), new RequestCallback() {
			@Override
			public void onSuccess(Object o) {
				DebugLogger.d(TAG, "rquesteBindHttp o=" + o);
				if (o instanceof String) {
					try {
						JSONObject jsonObject = new JSONObject((String) o);
						String retCode = jsonObject.optString("retCode");
						String message = jsonObject.optString("message");
						if ("0".equals(retCode)) {
							jsonObject.optString("data");
							BraceletManager.getManager().connect(device);
						} else {
							DialogUtil.closeProgress();
							bindFail(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						bindFail(getString(R.string.bind_fail));
					}
				} else {
					bindFail(getString(R.string.bind_fail));
				}
			}

			@Override
			public void onFail(ServerError error) {
				bindFail(getString(R.string.bind_fail));
			}
		});

	}

	/**
	 * Finds the product code for the saved device name, falling back to deviceName, and the
	 * labelled break stops at the first matching model. With no code or no network, the address is
	 * flagged false in settings so onBindReceived will still finish binding locally. Otherwise the
	 * code is saved and the server bind is posted.
	 */
	private void rquesteBindHttp(final String address) {
		String namech = Settings.bracelet().getString("key_latst_connected_name", deviceName);
		String productCode = null;
		List<DeviceSortBean> list = UserBean.getInstance().deviceSortList;
		if (list == null || list.size() == 0) {
			list = Settings.bracelet().getObject("key bracelet_device_list");
		}
		if (list != null) {
			search:
			for (DeviceSortBean bean : list) {
				if (bean.list == null) {
					continue;
				}
				for (DeviceModelBean modelBean : bean.list) {
					if (namech != null && namech.equals(modelBean.bloothname)) {
						productCode = modelBean.code;
						break search;
					}
				}
			}
		}

		if (TextUtils.isEmpty(productCode) || !ContextUtil.isNetworkAvailable(getApplicationContext())) {
			Settings.bracelet().putBoolean(address, false);
			bindSucc();
			return;
		}
		Settings.bracelet().putString("key_bracelet_code", productCode);

		DebugLogger.d(TAG, "rquesteBindHttp namech=" + namech + " address=" + address);
		final String finalCode = productCode;
		NetWorkManager.getInstance().bindDevice(UserBean.getInstance().userid, address, namech, finalCode, new RequestCallback() {
			@Override
			public void onSuccess(Object o) {
				DebugLogger.d(TAG, "rquesteBindHttp o=" + o);
				if (o instanceof String) {
					try {
						JSONObject jsonObject = new JSONObject((String) o);
						String retCode = jsonObject.optString("retCode");
						String message = jsonObject.optString("message");
						// optString returns an empty string when retCode is absent, so a missing
						// code takes the failure path with the server's message.
						if ("0".equals(retCode)) {
							String data = jsonObject.optString("data");
							bindSucc();
							App.getAPP().getUserDetailInfo();
							if (!TextUtils.isEmpty(data)) {
								// The data field is parsed as a JSON array of DeviceBean and
								// appended to the user's device list. Only the first entry's
								// wxqrcode is used: it is stored if present, otherwise fetched.
								List<DeviceBean> bindlist = new Gson().fromJson(data, new TypeToken<List<DeviceBean>>() {
								}.getType());

								if (bindlist != null) {
									UserBean.getInstance().deviceList.addAll(bindlist);
								}
								if (bindlist != null && bindlist.size() > 0) {
									if (TextUtils.isEmpty(bindlist.get(0).wxqrcode)) {
										requestWxqrcode(finalCode, bindlist.get(0));
									} else {
										Settings.bracelet().putString("key_wechat_sports", bindlist.get(0).wxqrcode);
									}
								}
							} else {
								DebugLogger.e("Bond", "Bind band data is empty");
							}
						} else {
							bindFail(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						bindFail(getString(R.string.bind_fail));
						DebugLogger.e("Bond", "Bind band error");
					}
				} else {
					bindFail(getString(R.string.bind_fail));
				}
			}

			@Override
			public void onFail(ServerError error) {
				DebugLogger.e("Bond", "Bind band fail");
				bindFail(getString(R.string.bind_fail));
			}
		});
	}

	/**
	 * Requests the WeChat QR code with the connected address as the uuid argument. On retCode "0"
	 * the nested data object's wxqrcode is written to the bean and to settings. Server failures
	 * and parse errors are dropped without notifying the user.
	 */
	private void requestWxqrcode(String code, final DeviceBean deviceBean) {
		String packageName = getPackageName();
		String uuid = deviceAddr;
		NetWorkManager.getInstance().appDealDeviceWechat(UserBean.getInstance().userid, packageName, uuid, code, new RequestCallback() {
			@Override
			public void onSuccess(Object o) {
				if (o instanceof String) {
					try {
						JSONObject jsonObject = new JSONObject((String) o);
						String retCode = jsonObject.optString("retCode");
						jsonObject.optString("message");
						if ("0".equals(retCode)) {
							String data = jsonObject.optString("data");
							if (!TextUtils.isEmpty(data)) {
								JSONObject object = new JSONObject(data);
								String wxqrcode = object.optString("wxqrcode");
								deviceBean.wxqrcode = wxqrcode;
								Settings.bracelet().putString("key_wechat_sports", wxqrcode);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFail(ServerError error) {

			}
		});
	}

	private void registerReceiver() {
		IntentFilter bluetoothFilter = new IntentFilter();
		bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, bluetoothFilter);
	}

	/**
	 * Reacts only to the adapter turning off or being off. A missing state extra defaults to 0,
	 * which matches neither case.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (state) {
					case BluetoothAdapter.STATE_TURNING_OFF:
					case BluetoothAdapter.STATE_OFF:
						ActivityCollector.forwardToHome();
						break;
				}
			}
		}
	};

	/**
	 * Maps dBm to icon levels 0 to 5 with strict thresholds: -49 gives 5, -50 gives 4, -94 gives
	 * 1, and -95 or lower gives 0.
	 */
	private int getRssiLevel(int rssi) {
		if (rssi > -50) {
			return 5;
		} else if (rssi > -65) {
			return 4;
		} else if (rssi > -75) {
			return 3;
		} else if (rssi > -85) {
			return 2;
		} else if (rssi > -95) {
			return 1;
		} else {
			return 0;
		}
	}
}
