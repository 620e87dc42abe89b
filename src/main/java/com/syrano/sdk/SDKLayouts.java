package com.syrano.sdk;

import android.app.Activity;

/**
 * Screens and options of the SDK that a host app may change before starting MainScreen.
 */
public class SDKLayouts {
    private static boolean splash_screen_on = true;
    private static boolean first_start_tuto_on = true;
    private static boolean camera_menu = true;
    private static boolean tuto_anim = true;
    private static int tuto_5 = 0;
    private static Class<? extends Activity> no_result_dialog = null;
    /** Activity that starts the no-result screen, when there is one. */
    public static Activity activity;

    public static void no_camera_menu() {
        camera_menu = false;
    }

    public static boolean show_camera_menu() {
        return camera_menu;
    }

    public static void no_tuto_anim() {
        tuto_anim = false;
    }

    public static boolean is_tuto_anim_on() {
        return tuto_anim;
    }

    /** Adds a fifth tutorial slide with this layout. */
    public static void set_tutorial_layout_5(int layout) {
        tuto_5 = layout;
    }

    /** The fifth slide's layout, 0 when the tutorial has four slides. */
    public static int get_tuto_5() {
        return tuto_5;
    }

    public static boolean is_splash_screen_on() {
        return splash_screen_on;
    }

    public static boolean is_first_start_tuto_on() {
        return first_start_tuto_on;
    }

    public static int get_camera_layout() {
        return R.layout.camera_view;
    }

    public static int get_action_layout() {
        return R.layout.display_action_view;
    }

    public static int get_favorite_layout() {
        return R.layout.favorite_view;
    }

    public static int get_web_layout() {
        return R.layout.web_view;
    }

    public static Class<? extends Activity> get_no_result_dialog() {
        return no_result_dialog;
    }
}
