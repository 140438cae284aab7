/*
 * Runs GameActivity as a game would and prints each step: server start, events as they arrive, the
 * loaded config and content count, the activity an interstitial started, the ranking reply, and
 * whether back shows the quit view. Unlike SdkTestBase it sets up nothing per test, so it starts
 * the server and listener itself, before the activity's onCreate starts the SDK.
 */
package com.calvolio.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.ViewGroup;

import adserver.StubAdServer;

import com.calvolio.ad.AdPlugin;
import com.calvolio.ad.SdkTestBase;
import com.calvolio.ad.adapter.op.OpAdapter;
import com.calvolio.ad.e.SdkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example: starts the stand-in server, runs GameActivity and prints what each call did.
 * Run it with: mvn test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        StubAdServer.start(StubAdServer.PORT);
        List<String> events = new CopyOnWriteArrayList<>();
        AdPlugin.inst.setAdEventListener(event -> {
            System.out.println("  event: " + event);
            events.add(event);
        });
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        SdkTestBase.await(() -> SdkInfo.configLoaded && OpAdapter.loaded);
        System.out.println("set-up loaded the config (interstitial_on=" + SdkInfo.appInfo.interstitial_on
                + ") and " + OpAdapter.contents().length + " contents from the stand-in");

        AdPlugin.inst.showInterstitial();
        // Prints the next started intent, or null when none was started.
        System.out.println("showInterstitial started " + shadowOf(game).getNextStartedActivity());

        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        AdPlugin.inst.postRank("weekly", 1200);
        AdPlugin.inst.getRank("weekly", 0, 0, 10);
        // Waits for the ranking page, whose event contains "ranks".
        SdkTestBase.await(() -> events.get(events.size() - 1).contains("ranks"));
        // With nothing open, GameActivity's back opens the quit view.
        game.onBackPressed();
        ViewGroup frame = game.findViewById(android.R.id.content);
        System.out.println("back: the quit view is " + (frame.getChildCount() > 0 ? "shown" : "not shown"));
    }
}
