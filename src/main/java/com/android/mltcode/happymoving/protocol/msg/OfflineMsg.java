/*
 * A received message whose content text MainService rebroadcasts when the device goes offline.
 */
package com.android.mltcode.happymoving.protocol.msg;

import com.lanvofen.commcenter.protocol.ReciveMsg;

public class OfflineMsg extends ReciveMsg {
    private static final long serialVersionUID = 1L;
    public String content;
}
