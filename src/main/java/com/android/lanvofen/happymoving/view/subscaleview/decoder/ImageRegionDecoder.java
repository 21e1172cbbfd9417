package com.android.lanvofen.happymoving.view.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Interface for region decoders, that take a bitmap and a rect and return a bitmap containing
 * just that area of the source image.
 */
public interface ImageRegionDecoder {

    /**
     * Initialise the decoder.
     *
     * @param context used to access resources.
     * @param uri     image URI.
     * @return the bitmap dimensions.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * Decode a region of the image with the given sample size.
     *
     * @param sRect rectangle to decode.
     * @param sampleSize sample size.
     * @return decoded bitmap.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * Whether the decoder is ready for calls to decodeRegion().
     *
     * @return true if initialisation is complete.
     */
    boolean isReady();

    /**
     * Releases the resources held by the decoder.
     */
    void recycle();

}
