/*
 * One report per stats event; DefaultStatsReporter sends each to the server.
 */
package com.calvolio.ad.stats;

public interface StatsReporter {
    void report(String sender, String action, String content, String pkg);
}
