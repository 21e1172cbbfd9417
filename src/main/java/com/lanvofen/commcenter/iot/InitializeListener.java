/*
 * Receives the outcome of HoinIOT.initialize: failure when reading the settings, loading the
 * protocol or starting the link throws.
 */
package com.lanvofen.commcenter.iot;

public interface InitializeListener {
	void onInitializeSuccess();

	void onInitializeFailure();
}
