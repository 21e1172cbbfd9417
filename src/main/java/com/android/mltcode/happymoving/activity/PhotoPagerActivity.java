/*
 * Shows images full-screen in a swipeable pager, in a browse mode or a choose mode. In choose mode
 * a checkbox adds or removes the current image's path in resultList, up to mDefaultCount entries.
 * The commit button returns that list as "select_result". In browse mode, with the save extra set,
 * the same button is relabelled and downloads the current image instead. The download listener
 * posts its outcome to DownloadHandler, which adds the file to the media store. updateDoneStatus
 * keeps the checkbox and button text in step with resultList whenever the page or the selection
 * changes.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.adapter.PhotoPagerAdapter;
import com.android.mltcode.happymoving.entity.PhotoPickerImage;
import com.android.mltcode.happymoving.utils.ToastUtils;
import com.android.mltcode.happymoving.view.HackyViewPager;
import com.bumptech.glide.Glide;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		PhotoPagerAdapter.onPagerItemClickListener , CompoundButton.OnCheckedChangeListener {
	public static final int FLAG_BROWSE = 0;
	public static final int FLAG_CHOOSE = 1;
	public static final String EXTRA_FLAG = "_flag";
	public static final String EXTRA_IMAGE_LIST = "image_list";
	public static final String EXTRA_SELECT_LIST = "select_list";
	public static final String EXTRA_CURRENT_ITEM = "current_item";
	/** 照片选择时，最大可选数量 */
	public static final String EXTRA_DEFAULT_COUNT = "default_count";
    public static final String EXTRA_IMAGE_SAVE = "extra_image_save";
	private static final String TAG = "PhotoPagerActivity";

    private View titleLayout;
	private View selectLayout;
	private TextView tvSerialNumber;
	private Button btnCommit;
	private CheckBox cboxSelect;
	private PhotoPagerAdapter mAdapter;

	/**
	 * Selection cap; the intent can override it, otherwise 9.
	 */
	private int mDefaultCount = 9;
	private int mFlag = FLAG_BROWSE;
	private List<PhotoPickerImage> mImages;
	/**
	 * Paths of the selected images; may start pre-filled from EXTRA_SELECT_LIST and is what commit
	 * returns.
	 */
	private ArrayList<String> resultList = new ArrayList<>();
	private HackyViewPager mViewPager;
    private boolean isSavePhoto = false;
    /**
     * Index used by the save action; only onPageSelected updates it.
     */
    private int currentImagePosition = 0;
    private DownloadHandler mHandler = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivyt_photo_pager);

		setStatusBarHeight();
		mFlag = getIntent().getIntExtra(EXTRA_FLAG, FLAG_BROWSE);
		isSavePhoto = getIntent().getBooleanExtra(EXTRA_IMAGE_SAVE, false);
		if (mFlag == FLAG_CHOOSE) {
			// Choose mode expects a serialized PhotoPickerImage list, while browse mode expects
			// plain path strings.
			mImages = (List<PhotoPickerImage>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		} else {
			List<String> tmpList = getIntent().getStringArrayListExtra(EXTRA_IMAGE_LIST);
			if(tmpList!=null){
				List<PhotoPickerImage> list=new ArrayList<>();
				for (String s : tmpList) {
					// Each browse string serves as both fields of the image with a zero third
					// value, so the adapter can treat both modes alike.
					list.add(new PhotoPickerImage(s,s,0L));
				}
				mImages=list;
			}
		}
		int current = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);
		mDefaultCount = getIntent().getIntExtra(EXTRA_DEFAULT_COUNT, 9);
		ArrayList<String> selectPaths = getIntent().getStringArrayListExtra(EXTRA_SELECT_LIST);
		if (selectPaths != null && selectPaths.size() > 0) {
			resultList.addAll(selectPaths);
		}

		titleLayout = findViewById(R.id.title_layout);
		selectLayout = findViewById(R.id.selected_layout);
		titleLayout.setOnClickListener(this);
		selectLayout.setOnClickListener(this);

		findViewById(R.id.back_iv).setOnClickListener(this);
		tvSerialNumber = (TextView) findViewById(R.id.serial_number_tv);
		if (mImages != null) {
			// Counter is one-based, e.g. starting item 0 of 5 images shows "1/5".
			tvSerialNumber.setText((current + 1) + "/" + mImages.size());
		}
		btnCommit = (Button) findViewById(R.id.commit_btn);
		btnCommit.setOnClickListener(this);
		cboxSelect = (CheckBox) findViewById(R.id.selected_cbox);
		cboxSelect.setOnCheckedChangeListener(this);

		if (mFlag == FLAG_BROWSE) {
			btnCommit.setVisibility(View.GONE);
			selectLayout.setVisibility(View.GONE);
		} else if (mFlag == FLAG_CHOOSE) {
			btnCommit.setVisibility(View.VISIBLE);
			selectLayout.setVisibility(View.VISIBLE);
		}

		mViewPager = (HackyViewPager) findViewById(R.id.viewpager);
		mAdapter = new PhotoPagerAdapter(Glide.with(this), mImages);
		mAdapter.setListener(this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(current);
		mViewPager.addOnPageChangeListener(this);
		// Reads mImages.get(current), so a non-null list containing the start index is required
		// here.
		updateDoneStatus(current);

		mHandler =new DownloadHandler();
	}

	/**
	 * Checks the box only when the current path is in resultList. It shows the done label with the
	 * count and cap, e.g. 3 selected of 9, or the plain done label when nothing is selected. In
	 * browse mode with saving enabled, the button is finally forced visible and labelled save.
	 */
	private void updateDoneStatus(int postion) {
		String path = mImages.get(postion).path;
		if (resultList != null && resultList.size() > 0) {
			cboxSelect.setChecked(resultList.contains(path));
			int size = resultList.size();
			btnCommit.setText(getString(R.string.mis_action_button_string,
					getString(R.string.mis_action_done), size, mDefaultCount));
		} else {
			btnCommit.setText(R.string.mis_action_done);
			cboxSelect.setChecked(false);
		}
        if (isSavePhoto&&mFlag==FLAG_BROWSE){
            btnCommit.setVisibility(View.VISIBLE);
            btnCommit.setText(R.string.save);
        }
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if(mImages!=null) {
			tvSerialNumber.setText((position + 1) + "/" + mImages.size());
            currentImagePosition = position;
		}
		updateDoneStatus(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_iv:
				finish();
				break;
			case R.id.commit_btn:
                String commitName = ((Button) v).getText().toString();
                // The button's current label decides its role: the save text downloads, and any
                // other text commits the selection.
                if (!TextUtils.isEmpty(commitName)&&commitName.equals(getString(R.string.save))){
                    downloadImagePhoto(mImages.get(currentImagePosition).path);
                }else{
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("select_result", resultList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
				break;
		}
	}

	@Override
	public void onItemClick(ViewGroup container, View imageView, int pos) {
		if (titleLayout.getVisibility() == View.VISIBLE) {
			titleLayout.setVisibility(View.GONE);
			selectLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
			// The select bar is only brought back in choose mode, so browse mode keeps it hidden.
			if (mFlag == FLAG_CHOOSE) {
				selectLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int current = mViewPager.getCurrentItem();
		String path = mImages.get(current).path;
		if (isChecked) {
			if (!resultList.contains(path)) {
				// At the cap the box is unchecked again. That re-enters this listener with false,
				// and since the path is not in the list nothing further happens. With 9 of 9
				// selected, a tenth check is reverted.
				if (resultList.size() < mDefaultCount) {
					resultList.add(path);
					// setChecked inside updateDoneStatus sets the state the box already has, so it
					// does not fire this listener again.
					updateDoneStatus(current);
				} else {
					cboxSelect.setChecked(false);
				}
			}
		} else {
			if (resultList.contains(path)) {
				resultList.remove(path);
				updateDoneStatus(current);
			}
		}
	}


    private void downloadImagePhoto(String fileUrl){
        // Download results may arrive off the main thread, so they are forwarded to mHandler: arg1
        // 0 with the local path in obj for success, arg1 1 for failure. Progress is ignored.
        DownladManager.getInstance(mContext).downloadFile(fileUrl, new DownladManager.FileCacheManagerDownLoadListener() {
            @Override
            public void onDownLoadSucceed(String data) {
                if (mHandler!=null){
                    Message mess = new Message();
                    mess.arg1=0;
                    mess.obj=data;
                    mHandler.sendMessage(mess);
                }
            }

            @Override
            public void onDownLoadFailure() {
                if (mHandler!=null){
                    Message mess = new Message();
                    mess.arg1=1;
                    mHandler.sendMessage(mess);
                }
            }

            @Override
            public void onDonwLoading(int process) {

            }
        });
    }

    /**
     * Created in onCreate with no looper argument, so it handles messages on the main thread,
     * where toasts and broadcasts are issued.
     */
    class DownloadHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1==0){
                ToastUtils.showShort(mContext ,R.string.download_success);
                String strPath=(String) msg.obj;
                try {
                    // A failed insert is only logged. The scan broadcast below still runs for the
                    // same path.
                    MediaStore.Images.Media.insertImage(getContentResolver(), strPath, null, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  Uri.parse("file://" + strPath)));
            }else{
                ToastUtils.showShort(mContext ,R.string.download_fail);
            }
        }
    }
}
