package com.android.lanvofen.happymoving.view.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Interface for image decoding classes.
 */
public interface ImageDecoder {

    /**
     * Decode an image.
     *
     * @param context used to access resources.
     * @param uri     image URI.
     * @return decoded bitmap.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
