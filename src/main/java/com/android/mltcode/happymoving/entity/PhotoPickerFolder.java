/*
 * A folder in a photo picker, with its path, name, cover image and images.
 */
package com.android.mltcode.happymoving.entity;

import android.text.TextUtils;

import java.util.List;

public class PhotoPickerFolder{

        public String path;
        public String name;
        public PhotoPickerImage cover;
        public List<PhotoPickerImage> images;

        /**
         * Two folders are equal when their paths are equal, which includes both paths being null.
         * hashCode uses the same path, so folders behave consistently as set members or map keys.
         */
        @Override
        public boolean equals(Object obj) {
            try {
                PhotoPickerFolder other = (PhotoPickerFolder) obj;
                return other != null && TextUtils.equals(other.path, path);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return path == null ? 0 : path.hashCode();
        }
}
