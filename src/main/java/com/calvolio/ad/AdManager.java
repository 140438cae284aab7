package com.calvolio.ad;

public class AdManager {
    public static String tjChannel;

    // AdPlugin reaches the one ad context under this name
    public static class AdContext extends com.calvolio.ad.core.AdContext {
    }
}
