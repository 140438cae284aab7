/*
 * Base for the SDK tests. Before each test it starts StubAdServer, clears static controls, builds
 * a fresh activity, records every event string, initialises and starts the SDK, and waits until
 * config and contents are loaded; after each test it calls onDestroy. await is the shared wait
 * used by subclasses and ExampleRun.
 */
package com.calvolio.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import adserver.StubAdServer;

import com.calvolio.ad.adapter.op.OpAdapter;
import com.calvolio.ad.core.AdContext;
import com.calvolio.ad.e.SdkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A game activity that has set up the SDK against the stand-in server, as a game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Activity game;
    /**
     * Copy-on-write, so the listener can append while a test reads.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startSdk() throws Exception {
        // start does nothing when a server already runs, so each test may call it.
        StubAdServer.start(StubAdServer.PORT);
        // AdContext.controls is static, so this drops values set by an earlier test.
        AdContext.controls.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AdPlugin.inst.setAdEventListener(events::add);
        AdPlugin.inst.initXmedia(RuntimeEnvironment.getApplication(), "com.calvolio.game", "");
        AdPlugin.inst.start(game);
        await(() -> SdkInfo.configLoaded && OpAdapter.loaded);
    }

    @After
    public void destroy() {
        AdPlugin.inst.onDestroy();
    }

    // runs the main looper until the condition holds; fails after five seconds
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The timeout is checked after the condition, so a condition met late still passes;
            // the 10 ms sleep lets other threads make progress.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
