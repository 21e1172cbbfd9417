/*
 * Runs a firmware, UI or background update on the bracelet and shows its progress until the device
 * reports an outcome. onCreate reads the file path and type from the intent, then bindService
 * registers this screen for progress callbacks. For types other than background, it reads the
 * file, decodes it when the latest software info asks for that, and hands the bytes to the command
 * sender. onOtaUpdateReceived then drives the progress ring and status text, and closes the screen
 * three seconds after success or failure. Phone notifications are switched off while the screen
 * exists and switched back on in onDestroy.
 */
package com.android.mltcode.happymoving.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.OtaMode;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.notice.NotificationService;
import com.android.mltcode.happymoving.utils.ContextUtil;
import com.android.mltcode.happymoving.view.CircleProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OtaActivity extends BaseActivity {
	/**
	 * Chooses which software info's decode flag is consulted; the background type sends no file
	 * from here and only reports RESULT_OK on success.
	 */
	public static final int FILE_TYPE_OTA = 1;
	public static final int FILE_TYPE_UI = 2;
	public static final int FILE_TYPE_BACKGROUND = 3;

    //类属性
	private CircleProgressBar progress;
	private TextView tvPercent;
	private ImageView ivIcon;
	private TextView tvStatus;

	/**
	 * Read once from the intent; absent means FILE_TYPE_OTA.
	 */
	private int fileType;
	private String versionCode;

	private File firmwareFile;
	/**
	 * Selects the source in readBinary: 1 is the bundled raw resource, 2 is a fixed file in
	 * external storage, and any other value is firmwareFile.
	 */
	private int mBinFileIndex = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ota);

		setStatusBarHeight();
		// The screen has no file to read unless the path extra is non-empty.
		versionCode = getIntent().getStringExtra("versionCode");
        String filePath = getIntent().getStringExtra("filePath");
		fileType = getIntent().getIntExtra("fileType", FILE_TYPE_OTA);
        if (!TextUtils.isEmpty(filePath)){
            firmwareFile = new File(filePath);
        }
		progress = (CircleProgressBar) findViewById(R.id.progress);
		tvPercent = (TextView) findViewById(R.id.percent_tv);
		ivIcon = (ImageView) findViewById(R.id.icon_iv);
		tvStatus = (TextView) findViewById(R.id.status_tv);
		bindService();
		// Notification forwarding stays off until onDestroy sets the flag back, so other traffic
		// does not run alongside the transfer.
		NotificationService.isReceiveNotice = false;
	}

	/**
	 * 从文件中读取制定的内容
	 */
	private byte[] readBinary() {
		// Stays null when any read fails, which bindService treats as a failed update.
		byte[] data = null;
		InputStream fis;
		try {
			if (mBinFileIndex == 1) {
				fis = getResources().openRawResource(R.raw.h108c_136);
			} else if (mBinFileIndex == 2) {
				String otaPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "ferace_ota.bin";
				// Replaces any path taken from the intent.
				firmwareFile = new File(otaPath);
				fis = new FileInputStream(firmwareFile);
			} else {
				fis = new FileInputStream(firmwareFile);
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream();  //字节输出流
			byte[] buffer = new byte[1024];
			int len = 0;
			// read returns -1 only at end of stream, so a zero-length read keeps looping rather
			// than ending early.
			while ((len = fis.read(buffer, 0, 1024)) >= 0) {
				bos.write(buffer, 0, len);
			}
			fis.close();
			data = bos.toByteArray();
			DebugLogger.i(TAG, "Binary data size : " + data.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService();
		NotificationService.isReceiveNotice=true;
	}

	private void bindService() {
		// Registered under the progress method's name and removed under the same name in
		// unbindService, so both strings must match.
		BraceletManager.getManager().addCallback("onOtaUpdateReceived", this);
		if (fileType != FILE_TYPE_BACKGROUND) {
			// With no command sender the screen just waits and no file is read.
			if (BraceletManager.getManager().getCmdSender() != null) {
				boolean isNeedDecode;
				if (fileType == FILE_TYPE_UI) {
					isNeedDecode = SoftwareManager.getManager().getLastUiSoftwareInfo().isNeedDecode();
				} else {
					isNeedDecode = SoftwareManager.getManager().getLastFirmware().isNeedDecode();
				}
				byte[] data = readBinary();
				// A file that cannot be read ends the screen as a failed update; nothing is sent.
				if (data == null) {
					onOtaUpdateReceived(OtaMode.ERROR, 0);
				} else if (isNeedDecode) {
					data = decrypt(data);
				}
				BraceletManager.getManager().getCmdSender().setOtaFile(data);
			}
		}

	}

	private void unbindService() {
		BraceletManager.getManager().removeCallback("onOtaUpdateReceived", this);
	}

	/**
	 * Maps START, PROGRESS and FINISH to their views, and treats any other mode, including ERROR,
	 * as failure. Work is posted to the UI thread because views may only be touched there. The
	 * percent text keeps two decimals, while the ring gets the value cast to int, so 42.7 shows
	 * "42.70%" but fills 42.
	 */
	public void onOtaUpdateReceived(final OtaMode mode, final float percent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mode == OtaMode.START) {
					tvPercent.setText(ContextUtil.getTwoDecimalString(percent) + "%");
					tvStatus.setText(R.string.sending_wait);
					progress.setMaxProgress(100);
				} else if (mode == OtaMode.PROGRESS) {
					tvPercent.setText(ContextUtil.getTwoDecimalString(percent) + "%");
					tvStatus.setText(R.string.waiting_update);
					progress.setProgress((int) percent);
				} else if (mode == OtaMode.FINISH) {
					tvPercent.setVisibility(View.GONE);
					ivIcon.setImageResource(R.mipmap.ic_ota_succ);
					tvStatus.setText(R.string.update_succ);
					if (fileType == FILE_TYPE_BACKGROUND) {
						setResult(RESULT_OK);
					}
					finishActivity();
				} else {
					tvPercent.setVisibility(View.GONE);
					ivIcon.setImageResource(R.mipmap.ic_ota_fail);
					tvStatus.setText(R.string.update_fail);
					finishActivity();
				}
			}
		});
	}

	private void finishActivity() {
		// The 3000 ms delay keeps the success or failure icon on screen before the activity
		// closes.
		tvPercent.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 3000);
	}


	/**
	 * Decodes in place and returns the same array. Each byte has 100 subtracted, then all bits
	 * inverted. For example 0 becomes -100 (0x9C), which inverts to 0x63, so the result is 99.
	 */
	public static byte[] decrypt(byte[] binByte) {
		int i;
		for (i = 0; i < binByte.length; i++) {
			binByte[i] -= 100;
			binByte[i] ^= -1;
			binByte[i] &= 0xff;
		}
		return binByte;
	}

}
