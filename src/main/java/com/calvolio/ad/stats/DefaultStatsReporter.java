package com.calvolio.ad.stats;

import com.calvolio.ad.core.AdContext;
import com.calvolio.ad.e.UrlUtils;

/**
 * Sends stats to the server with the DataEye key and channel.
 */
public class DefaultStatsReporter implements StatsReporter {
    @Override
    public void report(String sender, String action, String content, String pkg) {
        UrlUtils.fetch("stats?" + UrlUtils.query("sender", sender, "action", action, "content", content,
                "package", pkg, "key", AdContext.dataEyeKey, "channel", AdContext.dataEyeChannel), null);
    }
}
