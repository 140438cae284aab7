package com;

public class TjConfig {
    // reports carry the app id instead of the Tj key
    public static boolean useXmediaId;
}
