package com.calvolio.ad.e;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Navigator {
    // a target with a scheme as it is, any other as a package's market page
    public static Intent intentFor(String target) {
        Uri uri = Uri.parse(target);
        if (uri.getScheme() == null) {
            uri = Uri.parse("market://details?id=" + target);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static void openTarget(Context context, String target) {
        context.startActivity(intentFor(target));
    }

    public static void viewAppInMarket(Context context, String name, String appId) {
        openTarget(context, name);
    }
}
