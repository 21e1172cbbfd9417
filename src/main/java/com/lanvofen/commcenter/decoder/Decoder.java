package com.lanvofen.commcenter.decoder;

/**
 * Turns the bytes read from the link into frames.
 */
public interface Decoder {
	void decode(byte[] data, int len);

	void reset();
}
