/*
 * Checks what the SDK reports through its event listener: ranking round trips through the server,
 * and the tjkey and channel added to events.
 */
package com.calvolio.ad;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import org.junit.Test;

public class ReportsTest extends SdkTestBase {
    @Test
    public void ranksKeepEachPlayersBestAndComeBestFirst() throws Exception {
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "p1");
        // The expected page keeps p1's best, 30 over 10 (StubAdServer merges with Math::max), and
        // sorts p1 above p2's 20; players are named by the ANDROID_ID set before each post.
        AdPlugin.inst.postRank("weekly", 10);
        AdPlugin.inst.postRank("weekly", 30);
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "p2");
        AdPlugin.inst.postRank("weekly", 20);
        AdPlugin.inst.getRank("weekly", 0, 0, 10);
        await(() -> events.size() == 4);
        assertEquals("{\"ranking\":\"weekly\",\"page\":0,\"ranks\":[{\"rank\":1,\"player\":\"p1\",\"score\":30.0},"
                + "{\"rank\":2,\"player\":\"p2\",\"score\":20.0}]}", events.get(3));
    }

    @Test
    public void eventsCarryTjKeyAndChannel() {
        AdPlugin.inst.setTj("key1", "chan1", false);
        AdPlugin.inst.showOwnInterstitial();
        assertEquals("event?adtype=303&action=10&place=0&tjkey=key1&channel=chan1", events.get(0));
        // An empty channel keeps chan1, and with true the tjkey becomes the app id given to
        // initXmedia.
        AdPlugin.inst.setTj("key2", "", true);
        AdPlugin.inst.showMoreApps();
        assertEquals("event?adtype=500&action=10&place=8&tjkey=com.calvolio.game&channel=chan1", events.get(1));
    }
}
