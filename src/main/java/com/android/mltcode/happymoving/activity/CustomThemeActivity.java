/*
 * Edits the background of one watch-face slot on the connected band. The slot's bit in the
 * BackgroundBean status value marks a custom background. When that bit is set, the saved image for
 * this theme and device is shown; otherwise the theme's default URL is loaded. Editing goes from
 * picker to square crop, then scaling to the band's width and height, packing into binBuffer and
 * transfer through OtaActivity. After a successful transfer the image is saved, its path is
 * recorded in the database and the bit is set. Reset shows the default image, and on save it
 * clears the bit and tells the band directly.
 */
package com.android.mltcode.happymoving.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mltcode.blecorelib.bean.BackgroundBean;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.utils.ImageBinUtils;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.crop.Crop;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.database.ThemeBackgroundItem;
import com.android.mltcode.happymoving.entity.ThemeBean;
import com.android.mltcode.happymoving.utils.PhotoPicker;
import com.android.mltcode.happymoving.utils.PictureUtil;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 自定义表盘背景
 */
public class CustomThemeActivity extends BaseActivity {
	private ThemeBean mThemeBean;
	private ImageView ivTheme, ivTimeIcon;
	private View btnReset;//重置
	private BackgroundBean mBackgroundBean;
	private static final int REQUEST_IMAGE = 1;//选择图片
	private static final int REQUEST_UPDATE = 2;//上传
	private int index = 0;//当前背景的index
	private byte[] binBuffer;//转换后的bin
	private int flag;//0：上传/编辑，1：重置
	private Bitmap mBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_theme);
		initTitleBar(R.string.crop__edit);
		TextView tvSend = (TextView) findViewById(R.id.menu_btn);
		tvSend.setText(R.string.save);
		tvSend.setVisibility(View.VISIBLE);
		index = getIntent().getIntExtra("index", 0);
		mThemeBean = (ThemeBean) getIntent().getParcelableExtra("ThemeBean");
		mBackgroundBean = BackgroundBean.getInstance();
		btnReset = findViewById(R.id.reset_btn);
		ivTheme = (ImageView) findViewById(R.id.theme_iv);
		ivTimeIcon = (ImageView) findViewById(R.id.time_icon_tv);
		
		//获取当前背景
		boolean isBackgroundCustom = (mBackgroundBean.getStatusValue() & 1 << index) > 0;
		boolean isLoaded = true;
		if(isBackgroundCustom) {
			isLoaded = initBackgroundCustom(ivTheme, mThemeBean.id);
		}
		// Falls back to the default artwork both when the slot is not custom and when no stored
		// image row exists. In that case the reset button gets the disabled-looking background.
		if (!isBackgroundCustom || !isLoaded) {
			Glide.with(mContext).load(mThemeBean.themeurl)
					.error(R.mipmap.ic_bracelet_theme_bg)
					.into(ivTheme);
			btnReset.setBackgroundResource(R.drawable.bg_btn_disable);
		} else {
			btnReset.setBackgroundResource(R.drawable.bg_btn_n);
		}
		Glide.with(mContext).load(mThemeBean.timeurl)
				.error(R.mipmap.ic_bracelet_theme)
				.into(ivTimeIcon);
		
		findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mBackgroundBean != null) {
					flag = 0;
					PhotoPicker.create()
							.showCamera(true)
							.single()
							.start(CustomThemeActivity.this, REQUEST_IMAGE);
				}
			}
		});
		
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset only changes the preview and the flag here; nothing reaches the band until
				// save.
				flag = 1;
				Glide.with(mContext).load(mThemeBean.themeurl)
								.error(R.mipmap.ic_bracelet_theme_bg)
								.into(ivTheme);
			}
		});

		tvSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the reset and the picture go to the band, so nothing is saved once it has gone.
				if (BraceletManager.getManager().getCmdSender() == null) {
					return;
				}
				if (flag == 1) {
					// The bit is subtracted only when it is set, which clears it; for example,
					// status 5 with index 2 becomes 1. The full status is then sent with the
					// band's width, height and support value.
					if((mBackgroundBean.getStatusValue() & (1 << index)) > 0) {
						int status = mBackgroundBean.getStatusValue() - (1 << index);
						mBackgroundBean.setStatusValue(status);
					}
					BraceletManager.getManager().getCmdSender()
									.setBackgroundStatus(mBackgroundBean.getWidth(), mBackgroundBean.getHeight(),
													mBackgroundBean.getSupportValue(), mBackgroundBean.getStatusValue());
					// Blanks the stored path for this theme id.
					Settings.bracelet().putString("key_bracelet_background_path_" + mThemeBean.id, "");
					setResult(RESULT_OK);
					finish();
				} else if (flag == 0 && binBuffer != null) {
					sendTheme();
				}
			}
		});
	}
	
	/**
	 * 获取当前背景
	 * @param imageView 图片控件
	 * @param id 表盘id
	 */
	private boolean initBackgroundCustom(ImageView imageView, int id){
		// Looks up the stored image row by theme id and current device address, so each band keeps
		// its own custom background. Returns false when no row exists, so onCreate shows the
		// default.
		List<ThemeBackgroundItem> items =  DataSupport
						.where("key=? and mac=?", String.valueOf(id), BraceletManager.getManager().getDeviceAddress())
						.find(ThemeBackgroundItem.class);
		if(!items.isEmpty()){
			Drawable drawable = Drawable.createFromPath(items.get(0).getValue());
			imageView.setImageDrawable(drawable);
		} else  {
			return false;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_IMAGE){
			if(resultCode == RESULT_OK){
				// The picker returns paths under "select_result", and the first one is cropped.
				List<String> selectedPhotos = data.getStringArrayListExtra("select_result");
				File temp = new File(selectedPhotos.get(0));
				Uri imageUri = Uri.fromFile(temp);
				//修剪图片
				beginCrop(imageUri);
			}
		} else if(requestCode == Crop.REQUEST_CROP){
			handleCrop(resultCode, data);
		} else if(requestCode == REQUEST_UPDATE){
			if(resultCode == RESULT_OK){
				// Runs after OtaActivity reports success. The full-size crop is written to the
				// external cache; theme id 3, for example, gives bracelet_theme_bg3.png. The row
				// is saved and the bit is set only if that write succeeds.
				String path = getExternalCacheDir().getPath() + File.separator + "bracelet_theme_bg"+ mThemeBean.id + ".png";
				boolean isSave = PictureUtil.saveBitmap(mBitmap, path);
				if(isSave){
					//存储到数据库
					ThemeBackgroundItem item = new ThemeBackgroundItem();
					item.setKey(String.valueOf(mThemeBean.id));
					item.setValue(path);
					item.setMac(BraceletManager.getManager().getDeviceAddress());
					// saveOrUpdate with the mac and key conditions updates an existing row for
					// this theme and device instead of adding a second one.
					item.saveOrUpdate("mac=? and key=?", item.getMac(), item.getKey());
					
					//改变背景
					int status = mBackgroundBean.getStatusValue() | (1 << index);
					mBackgroundBean.setStatusValue(status);

					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}
	
	
	/**
	 * 修剪图片
	 * @param source 原图
	 */
	private void beginCrop(Uri source) {
		// Every crop writes to the same cache file named cropped, replacing the previous one.
		Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
		Crop.of(source, destination)
						.asSquare()
						.start(this);
	}
	
	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {
			InputStream inputStream = null;
			try {
				Uri resultUri = Crop.getOutput(result);
				inputStream = getContentResolver().openInputStream(resultUri);
				// mBitmap keeps the unscaled crop for the preview and for saving after the
				// transfer. Only the copy scaled to the band's size is packed for slot index.
				mBitmap = BitmapFactory.decodeStream(inputStream);
				
				float scaleW = mBackgroundBean.getWidth();
				float scaleH = mBackgroundBean.getHeight();

				Bitmap bitmap = ImageBinUtils.getScaleBitmap(mBitmap, scaleW, scaleH);
				
				binBuffer = ImageBinUtils.getPackBuffer(bitmap, index);
				
				ivTheme.setImageBitmap(mBitmap);
			} catch (Exception e) {
				e.printStackTrace();
				// An earlier crop's buffer must not be sent in place of this one.
				binBuffer = null;
				Toast.makeText(this, R.string.crop__pack_error, Toast.LENGTH_SHORT).show();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void sendTheme(){
		// startActivityForResult returns before OtaActivity starts, so the buffer reaches the
		// command sender before the transfer screen runs. The outcome comes back as
		// REQUEST_UPDATE.
		startActivityForResult(new Intent(this, OtaActivity.class)
						.putExtra("fileType", OtaActivity.FILE_TYPE_BACKGROUND), REQUEST_UPDATE);
		BraceletManager.getManager().getCmdSender()
						.setOtaFile(binBuffer);
	}

	@Override
	protected void onDestroy() {
		// Drops the bitmap and packed buffer references as the screen closes.
		mBitmap = null;
		binBuffer = null;
		super.onDestroy();
	}
}
