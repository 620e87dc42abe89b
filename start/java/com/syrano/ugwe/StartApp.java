/*
 * Follows the app's screens in a loop. show builds one activity and prints it, and the loop then
 * acts as the user on MainScreen, the tutorial and the camera. After idling three virtual seconds,
 * the loop follows the next started intent that names a component, until no intent is started.
 * Each screen is paused and stopped before the next is shown. print walks the view tree and prints
 * only visible app views that have ids.
 */
package com.syrano.ugwe;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syrano.sdk.MainScreen;
import com.syrano.sdk.R;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.tutorial.TutorialView;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Runs the app in Robolectric as a phone would: App is the application, SplashScreen is
 * launched, the permissions are granted when MainScreen asks, and each screen that shows is
 * followed and printed, through the tutorial to the camera; then the app leaves the foreground.
 * It does the host's part and no more.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA};

    @Test
    public void start() {
        // Sends Robolectric's captured log, including the Amplitude events, to standard output
        // alongside the printed screens.
        ShadowLog.stream = System.out;
        // This phone has a camera with a flash.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<? extends Activity> screen = show(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        while (screen != null) {
            Activity activity = screen.get();
            // MainScreen is answered only once it has requested. The grant is made in the shadow
            // first so that later permission checks pass, then the result goes straight to
            // onRequestPermissionsResult with request code 100.
            if (activity instanceof MainScreen && shadowOf(activity).getLastRequestedPermission() != null) {
                System.out.println("  the user grants: internet, network state, camera");
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
                int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
                activity.onRequestPermissionsResult(100, PERMISSIONS, granted);
            }
            if (activity instanceof CameraView) {
                System.out.println("  the user opens the menu");
                ((FloatingActionMenu) activity.findViewById(R.id.bt_menu)).open(false);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                print(activity.findViewById(R.id.bt_menu), "    ");
            }
            if (activity instanceof TutorialView) {
                ViewPager pager = activity.findViewById(R.id.viewpager);
                int count = pager.getAdapter().getCount();
                // Every slide is shown in turn, with an idle after each so that page-change
                // handling runs.
                for (int i = 0; i < count; i++) {
                    pager.setCurrentItem(i);
                    ShadowLooper.idleMainLooper();
                    System.out.println("  slide " + (i + 1) + "/" + count);
                }
                System.out.println("  the user taps the camera button");
                // StartTest expects this button to open the camera.
                activity.findViewById(R.id.button_tutorial).performClick();
            }
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The system's permission screen was answered above.
            while (next != null && next.getComponent() == null)
                next = shadowOf(activity).getNextStartedActivity();
            // When no further screen is started, the run ends.
            if (next == null) {
                System.out.println("  the user leaves the app");
                screen.pause().stop();
                break;
            }
            screen.pause().stop();
            screen = show(next);
        }
    }

    private static ActivityController<? extends Activity> show(Intent intent) {
        Class<? extends Activity> type;
        try {
            // Loads the target class by the component's name; asSubclass throws ClassCastException
            // if it is not an activity.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        System.out.println("SCREEN " + type.getSimpleName());
        // Printing starts at the window's decor view so that the whole layout is covered.
        print(controller.get().getWindow().getDecorView(), "  ");
        return controller;
    }

    private static void print(View view, String indent) {
        // A view is printed only if it has an id, is itself visible, and its id is an app resource
        // (top byte 0x7f) from the com.syrano.ugwe package. The 0x7f check comes first, so
        // framework ids never reach the name lookup.
        if (view.getId() != View.NO_ID && view.getVisibility() == View.VISIBLE && view.getId() >>> 24 == 0x7f
                && view.getResources().getResourcePackageName(view.getId()).equals("com.syrano.ugwe")) {
            // TextViews print their text and floating action buttons print their label; other
            // views print only their name and class.
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                    : view instanceof com.github.clans.fab.FloatingActionButton ? " \"" + ((com.github.clans.fab.FloatingActionButton) view).getLabelText() + "\"" : "";
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ")" + text);
        }
        // Children are visited even when the parent was not printed, at the same indent, so
        // nesting is not shown; a hidden parent's children are judged by their own visibility.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
