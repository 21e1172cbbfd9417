/*
 * Runs the photo picker from a plain host activity against a content provider registered under the
 * media authority, then follows one selection from the grid through the pager and back. The
 * picker's start intent is taken from the host and the pager's from the picker. The pager's result
 * is fed back to the picker by hand, since Robolectric does not deliver results between activities
 * by itself.
 */
package com.android.mltcode.happymoving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;

import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.utils.PhotoPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The picture picker over the gallery, choosing in the pager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class PhotoPickerTest {

    /** The gallery: two pictures, newest first. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Each row holds three values in a fixed order, so the picker must ask for exactly
            // three columns; MatrixCursor rejects a row whose length differs from the column
            // count.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{"/sdcard/DCIM/b.jpg", "b.jpg", 2L});
            cursor.addRow(new Object[]{"/sdcard/DCIM/a.jpg", "a.jpg", 1L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void multiPickChoosesInThePagerAndReturnsThePaths() {
        // Registers Gallery under the authority media, so the picker's MediaStore image query
        // reaches it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Turns the camera cell on and allows multiple choices; the result comes back to the host
        // with request code 10.
        PhotoPicker.create().showCamera(true).count(3).multi().start(host, 10);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        GridView grid = picker.findViewById(R.id.grid);
        // Three cells: the camera cell followed by the two pictures.
        assertEquals(3, grid.getAdapter().getCount());
        // Position 2 is the third cell, a.jpg, because the camera cell takes 0 and b.jpg takes 1.
        grid.performItemClick(null, 2, 2);
        Intent toPager = shadowOf(picker).getNextStartedActivity();
        PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, toPager).setup().get();
        ((android.widget.CheckBox) pager.findViewById(R.id.selected_cbox)).setChecked(true);
        pager.findViewById(R.id.commit_btn).performClick();
        assertTrue(pager.isFinishing());

        // After receiving the pager's result, the picker must finish with RESULT_OK and only
        // a.jpg's path in select_result.
        shadowOf(picker).receiveResult(toPager, Activity.RESULT_OK, shadowOf(pager).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }
}
