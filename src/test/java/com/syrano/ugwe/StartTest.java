/*
 * Tests the start path: SplashScreen leads to MainScreen, which opens either the tutorial or the
 * camera. ScanTest reuses next and start to walk the same path. next runs the main looper for
 * three virtual seconds so that delayed launches fire, then returns the first started intent that
 * names a component. Static state changed by the tests, the fifth tutorial layout and
 * MainScreen.root_activity, is reset after each test so later tests see four slides and no caller.
 */
package com.syrano.ugwe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.syrano.sdk.MainScreen;
import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.tutorial.TutorialView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Granted up front by start; the refusal test reuses them as the permission names in its
     * simulated answer.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA};

    /** The next screen that the activity starts, after its delays have run. */
    public static Intent next(Activity activity) {
        // Three seconds of virtual time let delayed posts run before the started intents are read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Intents without a component are skipped; null means the activity started no screen.
        while (intent != null && intent.getComponent() == null)
            intent = shadowOf(activity).getNextStartedActivity();
        return intent;
    }

    /** Starts the app as a user does, permissions granted, and returns the screen that MainScreen opens. */
    public static Intent start() {
        // Granted before any screen is built, so the walk doesn't stop at a permission request as
        // it does in the refusal test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Intent main = next(Robolectric.buildActivity(SplashScreen.class).setup().get());
        // Fails early if the splash leads anywhere but MainScreen.
        assertEquals(MainScreen.class.getName(), main.getComponent().getClassName());
        // MainScreen is built with the splash's intent, so the extras it carries reach it.
        return next(Robolectric.buildActivity(MainScreen.class, main).setup().get());
    }

    @After
    public void fourSlides() {
        // Both values are static, so they are reset here; 0 leaves the tutorial at four slides, as
        // the tutorial test shows.
        SDKLayouts.set_tutorial_layout_5(0);
        MainScreen.root_activity = null;
    }

    @Test
    public void startShowsTheTutorialOnceThenTheCameraAndReportsTheSession() {
        // The first run ends on the tutorial, and the second run in the same test ends on the
        // camera.
        assertEquals(TutorialView.class.getName(), start().getComponent().getClassName());
        Intent camera = start();
        assertEquals(CameraView.class.getName(), camera.getComponent().getClassName());

        ActivityController<CameraView> controller = Robolectric.buildActivity(CameraView.class, camera).setup();
        for (int id : new int[]{R.id.camera_preview, R.id.bt_camera, R.id.ic_gallery, R.id.bt_menu})
            assertEquals(View.VISIBLE, controller.get().findViewById(id).getVisibility());
        // Leaving the foreground is expected to log a session event containing time_session under
        // the Amplitude tag.
        controller.pause().stop();
        assertTrue(ShadowLog.getLogsForTag("Amplitude").stream().anyMatch(l -> l.msg.contains("\"time_session\"")));
        controller.destroy();
        // Reads Application's private callback list by reflection, to check that the destroyed
        // activity no longer has a registration there.
        assertFalse(((List<?>) ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks")).contains(controller.get()));
    }

    @Test
    public void aHostScreenWaitingForAResultIsKeptAsTheCaller() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<MainScreen> main = Robolectric.buildActivity(MainScreen.class);
        // The caller must be set before setup so that onCreate sees it and records its class.
        shadowOf(main.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), SplashScreen.class));
        main.setup();
        assertEquals(SplashScreen.class, MainScreen.root_activity);
    }

    private static ViewPager tutorial(ActivityController<TutorialView> controller) {
        return controller.get().findViewById(R.id.viewpager);
    }

    @Test
    public void tutorialHasFourSlidesOrFiveAndItsLastButtonOpensTheCamera() {
        ActivityController<TutorialView> four = Robolectric.buildActivity(TutorialView.class).setup();
        assertEquals(4, tutorial(four).getAdapter().getCount());
        View button = four.get().findViewById(R.id.button_tutorial);
        // Page 2 of four is not the last, so the button is expected hidden. The looper is idled
        // after page 3 so that the page-change handling runs before visibility is read.
        tutorial(four).setCurrentItem(2);
        assertEquals(View.GONE, button.getVisibility());
        tutorial(four).setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(CameraView.class.getName(), next(four.get()).getComponent().getClassName());
        assertTrue(four.get().isFinishing());

        // Registering a fifth layout adds a page, so page 3 is no longer the last and the button
        // stays hidden; back press is the other way out to the camera.
        SDKLayouts.set_tutorial_layout_5(R.layout.tutorial_five);
        ActivityController<TutorialView> five = Robolectric.buildActivity(TutorialView.class).setup();
        assertEquals(5, tutorial(five).getAdapter().getCount());
        tutorial(five).setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        assertTrue(five.get().findViewById(R.id.button_tutorial).getVisibility() != View.VISIBLE);
        five.get().onBackPressed();
        assertEquals(CameraView.class.getName(), next(five.get()).getComponent().getClassName());
    }

    @Test
    public void refusedPermissionShowsTheAlertWhoseOkAsksAgain() {
        Intent main = next(Robolectric.buildActivity(SplashScreen.class).setup().get());
        MainScreen screen = Robolectric.buildActivity(MainScreen.class, main).setup().get();
        // Without granted permissions, MainScreen is expected to request them during setup.
        assertNotNull(shadowOf(screen).getLastRequestedPermission());
        int denied = PackageManager.PERMISSION_DENIED;
        // The user refuses in the system's permission screen, which answers the activity.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{denied, denied, denied});
        // Delivers the denial as the framework does, through dispatchActivityResult with the
        // requestPermissions who string and request code 100, so the app's own result handling
        // runs.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"), ClassParameter.from(int.class, 100),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, answer),
                ClassParameter.from(String.class, "permissions"));

        Dialog alert = ShadowDialog.getLatestDialog();
        // Back must not dismiss the alert. The positive button instead makes a new request, which
        // is compared by identity with the first.
        alert.onBackPressed();
        assertTrue(alert.isShowing());
        Object firstRequest = shadowOf(screen).getLastRequestedPermission();
        ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotSame(firstRequest, shadowOf(screen).getLastRequestedPermission());
        // No screen follows while the permissions stay refused.
        assertNull(next(screen));
    }
}
