/*
 * Ties the phone's camera to the band's shutter. The camera is opened in onResume and released in
 * onPause, and the band is told to enter and leave camera mode at the same points. The preview
 * starts from whichever comes second: opening the camera or creating the surface. The band
 * callback, registered in onCreate and removed in onDestroy under the same name, and the on-screen
 * button both end in takePicture, which does nothing without an open camera.
 */
package com.android.mltcode.happymoving.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.TakePhotoMode;
import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The band as a camera shutter: while the screen is open the band is in camera mode, and its
 * shutter (onTakePhotoReceived) or the screen's button takes a picture with the phone's camera,
 * saved as a JPEG in the app's pictures folder.
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * Null while paused or when opening failed; every camera action checks it.
     */
    private Camera camera;
    /**
     * Set only while the preview surface exists.
     */
    private SurfaceHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        initTitleBar(R.string.camera);
        ((SurfaceView) findViewById(R.id.camera_sv)).getHolder().addCallback(this);
        BraceletManager.getManager().addCallback("onTakePhotoReceived", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // no permission, or the camera is in use
            Log.e(TAG, "open camera", e);
        }
        // Starts the preview only if the surface already exists; otherwise surfaceCreated starts
        // it.
        startPreview();
        // The band is switched into camera mode only when a command sender is present; onPause
        // sends the matching exit.
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().takePhoto(TakePhotoMode.ENTER);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().takePhoto(TakePhotoMode.EXIT);
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BraceletManager.getManager().removeCallback("onTakePhotoReceived", this);
    }

    /**
     * The band's shutter; may be reached off the UI thread.
     */
    public void onTakePhotoReceived() {
        // Moved to the UI thread, where the button also calls takePicture, so camera calls come
        // from one thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                takePicture();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.take_photo_btn) {
            takePicture();
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Millisecond timestamps name the files, which go in the app's own external
                // pictures folder.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "IMG_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                    ToastUtils.showShort(CameraActivity.this, getString(R.string.photo_saved, file.getPath()));
                } catch (IOException e) {
                    Log.e(TAG, "save photo", e);
                }
                // The preview stops after a picture is taken, so it is restarted here. The
                // callback's parameter is used rather than the field, which may be null after
                // onPause.
                camera.startPreview();
            }
        });
    }

    private void startPreview() {
        if (camera != null && holder != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                Log.e(TAG, "preview", e);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that startPreview, for example from a later onResume, waits for the next
        // surfaceCreated.
        this.holder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
