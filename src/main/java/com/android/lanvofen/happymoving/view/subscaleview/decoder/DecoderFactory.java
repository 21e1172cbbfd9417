package com.android.lanvofen.happymoving.view.subscaleview.decoder;

/**
 * Generic interface for code that can instantiate objects based on a reusable class or instance.
 * Used internally for {@link com.android.lanvofen.happymoving.view.subscaleview.decoder.ImageDecoder} and {@link com.android.lanvofen.happymoving.view.subscaleview.decoder.ImageRegionDecoder}.
 *
 * @param <T> the type of objects this factory creates.
 */
public interface DecoderFactory<T> {

    /**
     * Called every time a new instance is needed.
     *
     * @return a new instance of a class or even the same instance, depending on the implementation.
     */
    T make() throws IllegalAccessException, InstantiationException;

}
