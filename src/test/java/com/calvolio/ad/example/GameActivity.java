/*
 * Shows the order a game uses: onCreate calls initXmedia, setDefaultConfig, setTj and setDataEye,
 * then start. Back goes to the SDK first and opens the quit view only when the SDK did not consume
 * it, and onDestroy tells the SDK before the activity is torn down.
 */
package com.calvolio.ad.example;

import android.app.Activity;
import android.os.Bundle;

import com.calvolio.ad.AdPlugin;

/**
 * A game's activity, using the SDK as a game does.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdPlugin.inst.initXmedia(getApplication(), "com.calvolio.game", "");
        AdPlugin.inst.setDefaultConfig(this, "com.calvolio.game", "publisher", "inter", "native");
        AdPlugin.inst.setTj("tj-key", "example-channel", false);
        AdPlugin.inst.setDataEye("dataeye-key", "example-channel");
        AdPlugin.inst.start(this);
    }

    @Override
    public void onBackPressed() {
        if (!AdPlugin.inst.onBackPressed()) {
            AdPlugin.inst.switchQuitViewInUIThread();
        }
    }

    @Override
    protected void onDestroy() {
        AdPlugin.inst.onDestroy();
        super.onDestroy();
    }
}
