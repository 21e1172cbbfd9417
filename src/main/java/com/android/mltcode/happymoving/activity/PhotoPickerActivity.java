/*
 * Reads the launch extras, asks for the image-read permission when needed, then fills a grid from
 * MediaStore and returns the chosen paths to the caller. mCells backs the grid and may start with
 * a null camera cell, while mImages holds only real pictures, so PhotoPagerActivity gets indexes
 * that leave out the camera cell. A grid tap opens the camera, returns one path or starts the
 * pager. onActivityResult turns the camera's or the pager's answer into the same "select_result"
 * reply through finishWith.
 */
package com.android.mltcode.happymoving.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.adapter.CommonAdapter;
import com.android.mltcode.happymoving.adapter.ViewHolder;
import com.android.mltcode.happymoving.entity.PhotoPickerImage;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * The picture picker behind {@link com.android.mltcode.happymoving.utils.PhotoPicker}: a grid of
 * the gallery's pictures (MediaStore), newest first, with a camera cell first when asked. Single
 * mode returns the tapped picture; multi mode opens PhotoPagerActivity to choose and returns its
 * choice. The result is RESULT_OK with the ArrayList&lt;String&gt; extra "select_result".
 */
public class PhotoPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Intent extra keys shared with the caller; EXTRA_RESULT is also the key read back from
     * PhotoPagerActivity's reply.
     */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_MULTI = "multi";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_ORIGIN = "origin";
    public static final String EXTRA_RESULT = "select_result";

    /**
     * These request codes tell onActivityResult whether the camera or the pager answered.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PAGER = 2;

    private boolean mShowCamera, mMulti;
    private int mCount;
    private ArrayList<String> mOrigin;
    /** The grid's cells: null is the camera cell. */
    private final ArrayList<PhotoPickerImage> mCells = new ArrayList<>();
    private final ArrayList<PhotoPickerImage> mImages = new ArrayList<>();
    private CommonAdapter<PhotoPickerImage> mAdapter;
    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        initTitleBar(R.string.choose_picture);
        mShowCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        mMulti = getIntent().getBooleanExtra(EXTRA_MULTI, false);
        // Up to 9 paths are allowed when the caller gives no count.
        mCount = getIntent().getIntExtra(EXTRA_COUNT, 9);
        mOrigin = getIntent().getStringArrayListExtra(EXTRA_ORIGIN);
        // mOrigin, the paths already chosen, is never null after this, so the pager and the camera
        // result can use it directly.
        if (mOrigin == null) {
            mOrigin = new ArrayList<>();
        }
        GridView grid = findViewById(R.id.grid);
        mAdapter = new CommonAdapter<PhotoPickerImage>(this, mCells, R.layout.item_photo_picker) {
            @Override
            public void convert(ViewHolder holder, PhotoPickerImage item) {
                // Cells are recycled, so both branches reset the image: a camera cell clears any
                // picture a previous real cell left in it.
                holder.getView(R.id.camera_tv).setVisibility(item == null ? View.VISIBLE : View.GONE);
                if (item != null) {
                    Glide.with(PhotoPickerActivity.this).load(item.path).into(holder.getImageView(R.id.image));
                } else {
                    holder.getImageView(R.id.image).setImageDrawable(null);
                }
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);

        // API 33 and up ask for READ_MEDIA_IMAGES, older releases for READ_EXTERNAL_STORAGE. Below
        // API 23 no runtime request is made and the gallery loads at once.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, 1);
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Loads whatever the grant; loadImages copes with a query that throws SecurityException or
        // returns no cursor.
        loadImages();
    }

    private void loadImages() {
        // Clearing both lists first lets a second call rebuild the grid without duplicates. The
        // camera cell goes in before the pictures, so it stays at position 0.
        mCells.clear();
        mImages.clear();
        if (mShowCamera) {
            mCells.add(null);
        }
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            // DATE_ADDED DESC puts the newest pictures first. Columns are read by index in
            // projection order: path, name, date added.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                mImages.add(new PhotoPickerImage(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        mCells.addAll(mImages);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoPickerImage image = mCells.get(position);
        if (image == null) {
            openCamera();
        } else if (!mMulti) {
            ArrayList<String> result = new ArrayList<>();
            result.add(image.path);
            finishWith(result);
        } else {
            Intent intent = new Intent(this, PhotoPagerActivity.class);
            intent.putExtra(PhotoPagerActivity.EXTRA_FLAG, PhotoPagerActivity.FLAG_CHOOSE);
            // The pager gets mImages, not mCells, so the index passed below is the picture's place
            // without the camera cell.
            intent.putExtra(PhotoPagerActivity.EXTRA_IMAGE_LIST, mImages);
            intent.putStringArrayListExtra(PhotoPagerActivity.EXTRA_SELECT_LIST, mOrigin);
            intent.putExtra(PhotoPagerActivity.EXTRA_CURRENT_ITEM, mImages.indexOf(image));
            intent.putExtra(PhotoPagerActivity.EXTRA_DEFAULT_COUNT, mCount);
            startActivityForResult(intent, REQUEST_PAGER);
        }
    }

    /** Takes a picture into the cache folder "camera", handed to the camera app through a FileProvider. */
    private void openCamera() {
        File dir = new File(getCacheDir(), "camera");
        dir.mkdirs();
        mCameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        // The camera app writes through this content URI, which the write-grant flag below opens
        // to it.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mCameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or pager leaves the picker open.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PAGER && data != null) {
            finishWith(data.getStringArrayListExtra(EXTRA_RESULT));
        } else if (requestCode == REQUEST_CAMERA && mCameraFile != null && mCameraFile.length() > 0) {
            // Multi mode appends the new shot to the earlier choice; single mode returns it alone.
            // With mCount 9 and nine paths already chosen, the shot is left out and the nine come
            // back unchanged.
            ArrayList<String> result = new ArrayList<>(mMulti ? mOrigin : new ArrayList<String>());
            if (result.size() < mCount) {
                result.add(mCameraFile.getAbsolutePath());
            }
            finishWith(result);
        }
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
        finish();
    }
}
