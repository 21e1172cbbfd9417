/*
 * Builds ViewPager pages on demand. instantiateItem creates a fresh ImageView, starts a Glide load
 * of that image's path, adds the view to the container and returns the view itself as the page
 * key. isViewFromObject compares that key by identity, and destroyItem removes it. The click
 * listener is read at tap time, so a listener set after pages exist still takes effect.
 */
package com.android.mltcode.happymoving.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.mltcode.happymoving.entity.PhotoPickerImage;
import com.bumptech.glide.RequestManager;

import java.util.List;

/**
 * The pages of PhotoPagerActivity: one picture each, loaded with Glide; a tap on a picture goes
 * to the listener.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    public interface onPagerItemClickListener {
        void onItemClick(ViewGroup container, View imageView, int pos);
    }

    private final RequestManager mGlide;
    private final List<PhotoPickerImage> mImages;
    /**
     * May stay null; taps are then ignored.
     */
    private onPagerItemClickListener mListener;

    public PhotoPagerAdapter(RequestManager glide, List<PhotoPickerImage> images) {
        mGlide = glide;
        mImages = images;
    }

    public void setListener(onPagerItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Glide loads asynchronously, so the page can show empty until the image arrives.
        mGlide.load(mImages.get(position).path).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // position is the index captured when this page was built.
                    mListener.onItemClick(container, v, position);
                }
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
