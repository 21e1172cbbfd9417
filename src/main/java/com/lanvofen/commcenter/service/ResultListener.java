package com.lanvofen.commcenter.service;

import com.lanvofen.commcenter.protocol.ReciveMsg;

import java.util.List;

/**
 * Gets the messages the platform pushes, as the protocol decodes them.
 */
public interface ResultListener {
	void onResultSuccess(List<ReciveMsg> msgs);

	void onResultFeilad(String error);
}
