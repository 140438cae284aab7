/*
 * Builds the view for one content: an image that opens the content's target when tapped, plus a
 * top-right Close for styles 1 and 2 that finishes the host activity. getView must run before
 * setImage, since it creates the ImageView that the download fills. Image bytes arrive on the
 * network thread and are set on the main thread, where the first image fires onShow. The optional
 * Listener hears show, click and dismiss.
 */
package com.calvolio.ad.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvolio.ad.e.Navigator;
import com.calvolio.ad.e.UrlUtils;
import com.calvolio.ad.json.op.Interstitial;

/**
 * One content's creative image. Style 0 is the bare image; styles 1 and 2 add a close button.
 */
public class InterstitialView {
    public interface Listener {
        void onShow();
        void onDismiss();
        void onClick();
    }

    public interface Resumer {
        void resume();
    }

    // null: an image has nothing to resume
    public Resumer resumer;
    private final Context context;
    private final Interstitial.Content content;
    private final int style;
    private Listener listener;
    private ImageView image;
    /**
     * Guards onShow, so a later setImage does not report a second show.
     */
    private boolean shown;

    public InterstitialView(Context context, Interstitial.Content content, int style) {
        this.context = context;
        this.content = content;
        this.style = style;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // the creative for the current orientation
    public RelativeLayout getView() {
        RelativeLayout view = new RelativeLayout(context);
        view.setGravity(Gravity.CENTER);
        image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears the click before the target opens.
                if (listener != null) {
                    listener.onClick();
                }
                Navigator.openTarget(context, content.id);
            }
        });
        view.addView(image, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Style 0, used for banner, native and list views, gets no close button.
        if (style == 1 || style == 2) {
            RelativeLayout.LayoutParams corner = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            corner.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            corner.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            view.addView(button(context, "Close", Color.DKGRAY, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                    // Only an activity host is finished; in any other context Close just reports
                    // the dismiss.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }), corner);
        }
        // getCreative lets a content that carries only its id borrow the creative loaded for that
        // id.
        Interstitial.Creative creative = content.getCreative();
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // A relative path such as img/puzzle_p.png is put after the server base.
        setImage(UrlUtils.resolve(landscape ? creative.landscape : creative.portrait));
        return view;
    }

    // the first image shown is the ad's show
    public void setImage(String url) {
        // Created on the calling thread but bound to the main looper, so the post from the fetch
        // thread reaches the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        UrlUtils.fetch(url, new UrlUtils.Answer() {
            @Override
            public void onAnswer(byte[] body) {
                // decodeByteArray returns null for bytes that are not an image; the image is then
                // cleared, yet it still counts as shown and fires onShow.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(body, 0, body.length);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        image.setImageBitmap(bitmap);
                        if (!shown && listener != null) {
                            listener.onShow();
                        }
                        shown = true;
                    }
                });
            }
        });
    }

    // its word in white on the colour
    public static Button button(Context context, String word, int color, View.OnClickListener onClick) {
        Button button = new Button(context);
        button.setText(word);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        button.setOnClickListener(onClick);
        return button;
    }
}
