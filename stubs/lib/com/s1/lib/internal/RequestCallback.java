package com.s1.lib.internal;

/**
 * Stand-in for the s1 SDK's request callback: the app's NetWorkManager calls it on the main
 * thread with the raw JSON body (a String) or a ServerError.
 */
public interface RequestCallback {
    void onSuccess(Object result);

    void onFail(ServerError error);
}
