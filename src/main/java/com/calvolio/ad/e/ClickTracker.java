package com.calvolio.ad.e;

public class ClickTracker {
    // tells the server's click tracking that pkg was installed
    public static void trackClick(String pkg) {
        UrlUtils.fetch("click?" + UrlUtils.query("package", pkg), null);
    }
}
