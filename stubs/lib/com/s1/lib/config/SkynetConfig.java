package com.s1.lib.config;

/**
 * Stand-in for the s1 SDK's settings: App switches its debug mode off at start.
 */
public class SkynetConfig {
    public static boolean DEBUG_VERSION = true;
}
