/*
 * Checks the views the SDK adds to the activity's content frame and the intents it starts. Helpers
 * read the frame's children or its newest child, click the first view whose text contains a word,
 * and take the data of the next started activity. Each test calls an AdPlugin method and checks
 * layout params, child counts or that intent.
 */
package com.calvolio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ViewsTest extends SdkTestBase {
    private ViewGroup frame() {
        return game.findViewById(android.R.id.content);
    }

    private View last() {
        // getChildAt returns null on an empty frame, so callers fail there.
        return frame().getChildAt(frame().getChildCount() - 1);
    }

    private void click(String word) {
        ArrayList<View> found = new ArrayList<>();
        // Android matches text case-insensitively by containment; get(0) throws if nothing
        // matches.
        frame().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private String next() {
        // Consumes the recorded start, so a second call sees the next one.
        return shadowOf(game).getNextStartedActivity().getDataString();
    }

    @Test
    public void bannerIsPlacedMovedAndHidden() {
        AdPlugin.inst.showBanner();
        RelativeLayout banner = (RelativeLayout) last();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // The first argument sets the banner's gravity in the frame, the second the gravity of its
        // contents.
        AdPlugin.inst.setBannerPos(Gravity.TOP, Gravity.TOP | Gravity.RIGHT);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(Gravity.TOP | Gravity.RIGHT, banner.getGravity());
        AdPlugin.inst.hideBanner();
        assertNull(banner.getParent());
    }

    @Test
    public void nativeShowsAtPlaceAndSize() {
        // Arguments are width, height, left and top: 200×100 at (10, 20).
        AdPlugin.inst.showNative(game, 200, 100, 10, 20);
        FrameLayout.LayoutParams box = (FrameLayout.LayoutParams) last().getLayoutParams();
        assertEquals(List.of(200, 100, 10, 20), List.of(box.width, box.height, box.leftMargin, box.topMargin));
        // Rect (30, 40)–(130, 90) becomes width 130 − 30 = 100 and height 90 − 40 = 50 at margins
        // 30, 40, replacing the earlier native so the frame has one child.
        AdPlugin.inst.showNativeRect(30, 40, 130, 90);
        box = (FrameLayout.LayoutParams) last().getLayoutParams();
        assertEquals(List.of(1, 100, 50, 30, 40), List.of(frame().getChildCount(), box.width, box.height, box.leftMargin, box.topMargin));
        AdPlugin.inst.hideNative();
        assertEquals(0, frame().getChildCount());
    }

    @Test
    public void quitViewClosesOnBackAndCancelAndQuits() {
        // Back is not consumed while no quit view is shown; once the view is shown, back closes it
        // and returns true.
        assertFalse(AdPlugin.inst.onBackPressed());
        AdPlugin.inst.switchQuitViewInUIThread();
        assertTrue(AdPlugin.inst.onBackPressed());
        assertEquals(0, frame().getChildCount());
        AdPlugin.inst.switchQuitViewInUIThread();
        click("Cancel");
        assertEquals(0, frame().getChildCount());
        AdPlugin.inst.switchQuitViewInUIThread();
        click("Quit");
        assertTrue(game.isFinishing());
    }

    @Test
    public void moreAppsListsContentsAndOpensTheirMarketPage() {
        AdPlugin.inst.showMoreApps();
        ViewGroup list = (ViewGroup) last();
        assertEquals(3, list.getChildCount());
        ((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.racer", next());
        click("Close");
        assertEquals(0, frame().getChildCount());
    }

    @Test
    public void leavingTheGameStartsViewIntents() {
        AdPlugin.inst.share("https://example.com/game");
        assertEquals("https://example.com/game", next());
        AdPlugin.inst.rate();
        assertEquals("market://details?id=com.calvolio.game", next());
        AdPlugin.inst.viewAppInMarket("com.example.racer");
        assertEquals("market://details?id=com.example.racer", next());
        assertTrue(AdPlugin.inst.toWeb("https://example.com"));
        assertEquals("https://example.com", next());
    }

    @Test
    public void deviceHelpers() {
        AdPlugin.inst.hideSystemUI();
        assertEquals(5894, game.getWindow().getDecorView().getSystemUiVisibility());
        // English is expected under the test's default locale.
        assertEquals("English", AdPlugin.inst.getLanguage());
    }

    @Test
    public void lifecycleKeepsLatestOpenAndDestroyRemovesViews() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(game);
        // Zeroing latest.open first shows that onStart writes it anew.
        prefs.edit().putLong("latest.open", 0).commit();
        AdPlugin.inst.onStart();
        assertTrue(prefs.getLong("latest.open", 0) > 0);
        AdPlugin.inst.showBanner();
        AdPlugin.inst.showNative(game, 10, 10, 0, 0);
        AdPlugin.inst.onDestroy();
        assertEquals(0, frame().getChildCount());
    }
}
