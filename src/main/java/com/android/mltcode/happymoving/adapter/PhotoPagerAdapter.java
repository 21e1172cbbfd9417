// placeholder until #11
package com.android.mltcode.happymoving.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.mltcode.happymoving.entity.PhotoPickerImage;
import com.bumptech.glide.RequestManager;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    public interface onPagerItemClickListener {
        void onItemClick(ViewGroup container, View view, int position);
    }

    public PhotoPagerAdapter(RequestManager glide, List<PhotoPickerImage> images) {
    }

    public void setListener(onPagerItemClickListener listener) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
