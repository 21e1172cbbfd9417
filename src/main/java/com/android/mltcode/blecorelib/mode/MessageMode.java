package com.android.mltcode.blecorelib.mode;

/**
 * Ordinal is the notification type and the bit in the message switch mask; OTHER goes out as 31.
 */
public enum MessageMode {
    CALL, SMSS, WETCHAT, QQ, TAOBAO, ALIPAY, LINE, TWITTER, SKYPE, FACEBOOK, WHATSAPP, INSTAGRAM,
    LINKEDIN, MESSENGER, KAKAOTALK, GMAIL, SNAPCHAT, OTHER
}
