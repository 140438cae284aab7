/*
 * Checks what a started SDK holds: server config and contents, controls that override config, and
 * how the config order chooses the app id.
 */
package com.calvolio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.calvolio.ad.adapter.op.OpAdapter;
import com.calvolio.ad.e.SdkInfo;

import org.junit.Test;

import java.util.Hashtable;

public class SetupTest extends SdkTestBase {
    @Test
    public void startLoadsConfigAndContentsFromServer() {
        assertEquals(1, SdkInfo.appInfo.banner_on);
        assertEquals(1, SdkInfo.appInfo.interstitial_on);
        assertEquals(30, SdkInfo.appInfo.interstitial_span);
        assertEquals(1, SdkInfo.appInfo.push_on);
        // Contents keep the server's order: puzzle first, racer second.
        assertEquals("com.example.puzzle", OpAdapter.contents()[0].id);
        assertEquals("img/racer_l.png", OpAdapter.contents()[1].getCreative().landscape);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getLong("latest.open", 0) > 0);
    }

    @Test
    public void controlsStayOverConfigLoadedLater() throws Exception {
        Hashtable<String, Integer> controls = new Hashtable<>();
        controls.put("interstitial_on", 0);
        // Controls take effect at once and survive a later config load, while keys they do not
        // name, such as banner_on, keep the server's value.
        AdPlugin.inst.setControls(controls);
        assertEquals(0, SdkInfo.appInfo.interstitial_on);

        AdPlugin.inst.start(game);
        await(() -> SdkInfo.configLoaded);
        assertEquals(0, SdkInfo.appInfo.interstitial_on);
        assertEquals(1, SdkInfo.appInfo.banner_on);
    }

    @Test
    public void configOrderPicksAppId() {
        AdPlugin.inst.setDefaultConfig(game, "com.calvolio.default", "pub", "inter", "native");
        // Order 0 gives the initXmedia id and order 1 the default config's; order 0 with appId
        // cleared falls back to the default config's id.
        assertEquals("com.calvolio.game", SdkInfo.getAppId());
        AdPlugin.inst.setConfigOrder(1);
        assertEquals("com.calvolio.default", SdkInfo.getAppId());
        AdPlugin.inst.setConfigOrder(0);
        SdkInfo.appId = null;
        assertEquals("com.calvolio.default", SdkInfo.getAppId());
    }
}
