/*
 * Static accessors over one private preferences file: API key, application instance id, image
 * size, image quality, a black-and-white flag and a tutorial-shown flag. Each read applies its own
 * default.
 */
package com.syrano.ws.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK settings, kept in the app's shared preferences.
 */
public class SDKPref {
    private static final String FILE = "onprint_sdk";
    private static final String API_KEY = "api_key";
    private static final String INSTANCE_ID = "application_instance_id";
    private static final String IMAGE_SIZE = "image_size";
    private static final String IMAGE_QUALITY = "image_quality";
    private static final String BLACK_AND_WHITE = "black_and_white";
    private static final String TUTORIAL_SHOWN = "tutorial_shown";

    private static SharedPreferences prefs(Context context) {
        // Goes through the application context, so any Context a caller passes, an activity or
        // not, reaches the same file.
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void setApiKey(Context context, String apiKey) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get that follows sees the new value.
        prefs(context).edit().putString(API_KEY, apiKey).apply();
    }

    public static String getApiKey(Context context) {
        return prefs(context).getString(API_KEY, null);
    }

    public static void setApplicationInstanceId(Context context, String id) {
        prefs(context).edit().putString(INSTANCE_ID, id).apply();
    }

    public static String getApplicationInstanceId(Context context) {
        return prefs(context).getString(INSTANCE_ID, null);
    }

    public static void setImageSize(Context context, int size) {
        prefs(context).edit().putInt(IMAGE_SIZE, size).apply();
    }

    public static int getImageSize(Context context) {
        // The size is 512 when never set; ONprintBMP scales a picture's longest side down to this.
        return prefs(context).getInt(IMAGE_SIZE, 512);
    }

    public static void setImageQuality(Context context, int quality) {
        prefs(context).edit().putInt(IMAGE_QUALITY, quality).apply();
    }

    public static int getImageQuality(Context context) {
        return prefs(context).getInt(IMAGE_QUALITY, 70);
    }

    public static void setUseBlackAndWhite(Context context, boolean blackAndWhite) {
        prefs(context).edit().putBoolean(BLACK_AND_WHITE, blackAndWhite).apply();
    }

    public static boolean getUseBlackAndWhite(Context context) {
        // Defaults to true, so ONprintBMP turns pictures grey unless the app turns this off.
        return prefs(context).getBoolean(BLACK_AND_WHITE, true);
    }

    /**
     * True until the tutorial has been launched once: the call that answers true records it.
     */
    public static boolean needToLaunchTutorial(Context context) {
        // A later call returns false even if the caller never showed the tutorial after the first
        // true answer.
        if (prefs(context).getBoolean(TUTORIAL_SHOWN, false))
            return false;
        prefs(context).edit().putBoolean(TUTORIAL_SHOWN, true).apply();
        return true;
    }
}
