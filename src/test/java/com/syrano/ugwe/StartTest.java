package com.syrano.ugwe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.syrano.sdk.MainScreen;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.sdk.view.tutorial.TutorialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA};

    static Intent next(Activity activity) {
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheTutorialOnceThenTheCamera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent main = next(splash);
        assertEquals(MainScreen.class.getName(), main.getComponent().getClassName());
        Activity mainScreen = Robolectric.buildActivity(MainScreen.class, main).setup().get();
        Intent tutorial = next(mainScreen);
        assertEquals(TutorialView.class.getName(), tutorial.getComponent().getClassName());

        Activity again = Robolectric.buildActivity(MainScreen.class, main).setup().get();
        Intent camera = next(again);
        assertEquals(CameraView.class.getName(), camera.getComponent().getClassName());
        CameraView view = Robolectric.buildActivity(CameraView.class, camera).setup().get();
        assertEquals(View.VISIBLE, view.findViewById(com.syrano.sdk.R.id.bt_camera).getVisibility());
        assertNotNull(CameraView.cameraPreview);
    }
}
