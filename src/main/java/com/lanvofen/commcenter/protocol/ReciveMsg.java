package com.lanvofen.commcenter.protocol;

import java.io.Serializable;

/**
 * A message the platform pushed, as Protocol.decodeRecivePacket makes it.
 */
public class ReciveMsg implements Serializable {
	private static final long serialVersionUID = 1L;
}
