package com.calvolio.ad.e;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The ad server, whose base URL is the manifest's com.calvolio.ad.SERVER meta-data.
 */
public class UrlUtils {
    private static final String TAG = "UrlUtils";
    // one thread, so that requests reach the server in order (a rank before its page)
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor();
    public static UrlUtils instance;
    public final Context context;
    final String base;

    private UrlUtils(Context context, String base) {
        this.context = context;
        this.base = base;
    }

    public static void init(Context context) {
        try {
            String base = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.calvolio.ad.SERVER");
            instance = new UrlUtils(context.getApplicationContext(), base);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logInfo(TAG, "no server set: " + e.getMessage());
        }
    }

    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A path with a scheme stays as it is; any other is put after the server's base URL.
     */
    public static String resolve(String path) {
        return Uri.parse(path).getScheme() != null ? path : instance.base + path;
    }

    // name=value&... of the pairs, the values URL-encoded
    public static String query(Object... pairs) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            query.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(encode(String.valueOf(pairs[i + 1])));
        }
        return query.toString();
    }

    public interface Answer {
        void onAnswer(byte[] body) throws Exception;
    }

    /**
     * GETs path off the UI thread and hands the body to answer, if any, there; a failure is logged.
     */
    public static void fetch(final String path, final Answer answer) {
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(resolve(path)).openStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    if (answer != null) {
                        answer.onAnswer(body.toByteArray());
                    }
                } catch (Exception e) {
                    Logger.logInfo(TAG, path + " failed: " + e);
                }
            }
        });
    }
}
