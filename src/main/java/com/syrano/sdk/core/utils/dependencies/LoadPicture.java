/*
 * Shares one lazily built Picasso instance across all calls and loads URLs, or a scan's saved
 * file, into image views. Empty or null URLs are skipped.
 */
package com.syrano.sdk.core.utils.dependencies;

import android.app.Activity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.models.Style;
import com.syrano.ws.tools.Utils;

import java.io.File;

/**
 * Loads pictures into image views with Picasso.
 */
public class LoadPicture {
    private static Picasso picasso;

    /**
     * Built from the application context rather than the view's activity, so the single instance
     * outlives any screen. Synchronized so that two first calls do not build two instances.
     */
    private static synchronized Picasso picasso(ImageView view) {
        if (picasso == null)
            picasso = new Picasso.Builder(view.getContext().getApplicationContext()).build();
        return picasso;
    }

    public static void load(Activity activity, String url, ImageView view) {
        if (!Utils.isNullOrEmpty(url))
            picasso(view).load(url).into(view);
    }

    /** Stretched over the view, which takes the button's opacity. */
    public static void load(Activity activity, String url, ImageView view, Style style) {
        if (Utils.isNullOrEmpty(url))
            return;
        // An opacity of 0 or below leaves the view's current alpha unchanged.
        if (style != null && style.getButton() != null && style.getButton().getOpacity() > 0)
            view.setAlpha(style.getButton().getOpacity());
        picasso(view).load(url).fit().into(view);
    }

    /** The scan's saved picture when there is one, else its BigThumbnailUrl, else none. */
    public static void load(ONprintEnrichedImage image, ImageView view) {
        if (image == null)
            return;
        String path = image.getPathONprintImageFile();
        // A stale path whose file no longer exists falls back to the thumbnail URL.
        if (path != null && new File(path).exists())
            picasso(view).load(new File(path)).fit().centerCrop().into(view);
        else if (!Utils.isNullOrEmpty(image.getBigThumbnailUrl()))
            picasso(view).load(image.getBigThumbnailUrl()).fit().centerCrop().into(view);
        else {
            // Cancelling first stops an earlier load for a recycled view from later filling it
            // with another scan's picture.
            picasso(view).cancelRequest(view);
            view.setImageDrawable(null);
        }
    }
}
