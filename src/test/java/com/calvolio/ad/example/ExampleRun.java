package com.calvolio.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import adserver.StubAdServer;

import com.calvolio.ad.AdPlugin;
import com.calvolio.ad.adapter.op.OpAdapter;
import com.calvolio.ad.e.SdkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The example: starts the stand-in server, runs GameActivity and prints what each call did.
 * Run it with: mvn test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        StubAdServer.start(StubAdServer.PORT);
        List<String> events = new CopyOnWriteArrayList<>();
        AdPlugin.inst.setAdEventListener(event -> {
            System.out.println("  event: " + event);
            events.add(event);
        });
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        await(() -> SdkInfo.configLoaded && OpAdapter.loaded);
        System.out.println("set-up loaded the config (banner_on=" + SdkInfo.appInfo.banner_on
                + ", interstitial_on=" + SdkInfo.appInfo.interstitial_on + ") and "
                + OpAdapter.contents().length + " contents from the stand-in");

        AdPlugin.inst.showInterstitial();
        Intent shown = shadowOf(game).getNextStartedActivity();
        System.out.println("showInterstitial started " + shown.getComponent().getShortClassName()
                + " for " + shown.getStringExtra("content.id"));

        AdPlugin.inst.rate();
        System.out.println("rate opened " + shadowOf(game).getNextStartedActivity().getDataString());

        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        AdPlugin.inst.postRank("weekly", 1200);
        AdPlugin.inst.getRank("weekly", 0, 0, 10);
        await(() -> events.get(events.size() - 1).contains("ranks"));
        game.onBackPressed();
        ViewGroup frame = game.findViewById(android.R.id.content);
        System.out.println("back: the quit view is " + (frame.getChildCount() > 0 ? "shown" : "not shown"));
    }
}
