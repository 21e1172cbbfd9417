package com.s1.lib.internal;

/**
 * Stand-in for the s1 SDK's request failure: what went wrong (HTTP status or I/O error).
 */
public class ServerError {
    private final String message;

    public ServerError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ServerError: " + message;
    }
}
