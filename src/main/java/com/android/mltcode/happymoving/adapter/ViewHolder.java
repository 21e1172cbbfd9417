/*
 * Caches a row's child views for list recycling. get either inflates a new row, whose constructor
 * stores the holder as the row's tag, or takes the holder back from a recycled row's tag. getView
 * looks up each id once and then serves it from a sparse array.
 */
package com.android.mltcode.happymoving.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A list row's views, found once and kept in the row's tag.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get casts this tag back, so nothing else may replace a row's tag.
        convertView.setTag(this);
    }

    /** The holder of a recycled row, or of a new row inflated from the layout. */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // Only found views are worth caching. An id missing from the row yields null, so it is
            // looked up again on every call.
            views.put(viewId, view);
        }
        return view;
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) getView(viewId);
    }

    public void setTextView(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setTextView(int viewId, int textRes) {
        ((TextView) getView(viewId)).setText(textRes);
    }
}
