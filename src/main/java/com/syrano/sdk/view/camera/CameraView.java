/*
 * Runs a full-screen camera preview: the shutter captures a frame, the presenter scans it, and the
 * result comes back through the IOnScan callbacks. onResume resets the controls through initView
 * and builds the camera surface through initCam. A captured frame goes into the static data field,
 * the controls hide and the preview freezes, then the presenter is called. onScanCompleted opens
 * the action screen, and onScanFailed restores the idle view. The class also registers with the
 * Application to count started activities, so it can time each app session and send session
 * counters to Amplitude when the last activity stops.
 */
package com.syrano.sdk.view.camera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.syrano.sdk.MainScreen;
import com.syrano.sdk.R;
import com.syrano.sdk.SDKLayouts;
import com.syrano.sdk.adapter.ImageGalleryAdapter;
import com.syrano.sdk.callback.IActionView;
import com.syrano.sdk.callback.OnCameraListener;
import com.syrano.sdk.core.camera.CameraPreview;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.sdk.presenter.CameraPresenter;
import com.syrano.sdk.view.displayAction.DisplayActionView;
import com.syrano.sdk.view.imageMenu.ImageGalleryView;
import com.syrano.sdk.view.tutorial.TutorialView;
import com.syrano.sdk.view.webview.WebViewActivity;
import com.syrano.ws.interfaces.IOnScan;
import com.syrano.ws.models.ONprintEnrichedImage;
import com.syrano.ws.tools.Log;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CameraView extends AppCompatActivity implements IOnScan, Application.ActivityLifecycleCallbacks {
    private final String TAG = "CamView";

    //layouts
    public static byte[] data;
    /**
     * Widgets are static so the static helpers displayLoader and show_everything can reach them;
     * they are assigned in onCreate, and show_everything returns early while btCamera is still
     * null.
     */
    public static CameraPreview cameraPreview;
    private static AppCompatImageView btCamera, icFlashlight, loader;
    private static FloatingActionMenu btMenu;
    private static FloatingActionButton btAbout, btTutorial;
    private static AppCompatImageView icGallery;
    /**
     * Set once in onCreate from the package manager; show_everything reads it to keep the flash
     * icon hidden on devices without a camera flash.
     */
    private static boolean hasFlashLight;
    /**
     * While true, menuAboutClicked returns at once, so repeated taps cannot stack several About
     * screens.
     */
    public static boolean about_on = false;

    //presenter
    private CameraPresenter cp;

    //values
    private boolean flashActived = false;
    /**
     * Sent with the next session event, then reset to false in send_event, so only one session
     * reports it as true.
     */
    public static boolean first_start = false;

    //stats
    private static int activityReferences = 0;
    /**
     * Remembers whether the last stopped activity was stopping for a configuration change, so the
     * matching restart does not open a new session.
     */
    private static boolean isActivityChangingConfigurations = false;
    /**
     * Set by init_stats and read by getDateDiff to measure the session length.
     */
    private static Date session_date;
    private String session_date_diff;

    //about
    TextView titleDrawer, txtAppVersion, txtSdkVersion;

    /**
     * Per-session counters sent by send_event and reset by init_stats; session_failed is
     * incremented in onScanFailed.
     */
    public static int session_flashs = 0;
    public static int session_failed = 0;
    public static int session_not_enriched = 0;

    //on create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(SDKLayouts.get_camera_layout());
        // set toolbar buttons
        cameraPreview = findViewById(R.id.camera_preview);
        btCamera = findViewById(R.id.bt_camera);
        icFlashlight = findViewById(R.id.ic_flashlight);
        loader = findViewById(R.id.loader);
        btMenu = findViewById(R.id.bt_menu);
        btAbout = findViewById(R.id.bt_menu_about);
        btTutorial = findViewById(R.id.bt_menu_tutorial);
        icGallery = findViewById(R.id.ic_gallery);

        // Lets this activity receive start and stop events for every activity of the app;
        // onDestroy removes the registration.
        this.getApplication().registerActivityLifecycleCallbacks(this);
        titleDrawer = findViewById(R.id.title_drawer);
        txtAppVersion = findViewById(R.id.app_version);
        txtSdkVersion = findViewById(R.id.sdk_version);

        titleDrawer.setText(getString(R.string.version_title));
        txtAppVersion.setText(getString(R.string.app_intro)+" "+getString(R.string.version_name));
        txtSdkVersion.setText(getString(R.string.sdk_intro)+" "+getString(R.string.sdk_version_name));

        if(SDKLayouts.show_camera_menu()) {
            btMenu.getMenuIconView().setImageResource(R.drawable.bt_menu);
        }
        else
        {
            // With the menu disabled, the icon is cleared and the click listener does nothing, so
            // the menu cannot be toggled; initView also opens it without animation.
            btMenu.getMenuIconView().setImageResource(0);
            btMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {}
            });
        }

        btAbout.setImageResource(R.drawable.ic_info);
        btTutorial.setImageResource(R.drawable.ic_question);

        int btMenuColor = ContextCompat.getColor(getBaseContext(), R.color.colorPrimary);
        float[] hsv = new float[3];
        Color.colorToHSV(btMenuColor, hsv);
        // Darkens the primary colour for the pressed state by scaling its HSV value, e.g. a value
        // of 1.0 becomes 0.7 with the same hue and saturation.
        hsv[2] *= 0.7f;
        btMenuColor = Color.HSVToColor(hsv);
        btAbout.setColorPressed(btMenuColor);
        btTutorial.setColorPressed(btMenuColor);
        btAbout.setVisibility(View.INVISIBLE);
        btTutorial.setVisibility(View.INVISIBLE);
        cp = new CameraPresenter(this, this);

        hasFlashLight = this.getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        // The flash toggle is wired only when the device reports a camera flash; otherwise the
        // icon is removed from the layout.
        if (hasFlashLight)
            icFlashlight.setOnClickListener(v -> icFlashlightClicked());
        else
            icFlashlight.setVisibility(View.GONE);

        btCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader starts before the capture so it spins during the scan; initView or
                // onScanCompleted hides it again.
                displayLoader(true);
                btCameraClicked();
            }
        });

        btAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuAboutClicked();
            }
        });

        btTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuTutorialClicked();
            }
        });

        icGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                icGalleryClicked();
            }
        });

        initView();
        cameraPreview.freezeCamera(false);

    }

    public void initCam(final Activity activity)
    {
        cameraPreview.setVisibility(View.VISIBLE);
        // The listener runs for each captured frame and on camera errors; an error resets the
        // controls and sets up the surface again.
        cameraPreview.setUpSurface(activity, new OnCameraListener() {
            @Override
            public void onTakePicture(byte[] bytes) {
                // Kept in a static field so other classes can read the captured bytes; the flash
                // goes off and the preview freezes before the presenter processes them.
                data = bytes;
                cameraPreview.activeFlashLight(false);
                OnProgressScan();
                cp.dataTraitement(activity);
            }

            @Override
            public void onCameraError(String error) {
                Log.e("CameraView",error);
                initView();
                initCam(activity);
            }
        });
        cameraPreview.freezeCamera(false);
    }

    //initialise all widgets on view
    public void initView() {
        // Puts the screen back in its idle state: loader hidden, flash flag cleared, controls
        // shown and flash icon set to disabled.
        displayLoader(false);
        flashActived = false;
        show_everything(true);

        // A visible menu is collapsed; when the menu is disabled it is kept open without
        // animation.
        if(SDKLayouts.show_camera_menu())
            btMenu.close(true);
        else
        btMenu.open(false);

        icFlashlight.setImageResource(R.drawable.ic_flash_disable);
    }

    //displays only progress view
    public void OnProgressScan() {
        // Hides the controls but leaves the loader running, and freezes the preview on the
        // captured frame.
        show_everything(false);
        cameraPreview.freezeCamera(true);
    }

    public static void displayLoader(boolean display) {

        if (display)
        {
            // One full turn pivoting on the view's centre (0.5 of its own width and height),
            // repeated without end at one turn per 1000 ms.
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(1000);

            loader.setAnimation(anim);
            loader.startAnimation(anim);
            loader.setVisibility(View.VISIBLE);
        }
        else{
            loader.clearAnimation();
            loader.setVisibility(View.GONE);
        }
    }

    private void goToGalleryLayoutAtView(int view) {
        Intent intent = new Intent(this, ImageGalleryView.class);
        // PAGE_ID 0 is what icGalleryClicked passes; this activity then finishes, so returning to
        // the camera needs a new instance.
        intent.putExtra("PAGE_ID", view);
        startActivity(intent);
        finish();
    }

    public void btCameraClicked() {
        cameraPreview.takePicture();
    }

    public void menuAboutClicked() {
        if (about_on) {
            return;
        }
        // The About screen starts on top without finishing this activity, unlike the tutorial and
        // gallery paths.
        about_on = true;

        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra(WebViewActivity.KEY_TITLE, getString(R.string.about));
        intent.putExtra(WebViewActivity.KEY_URL, getString(R.string.about_url));
        intent.putExtra(WebViewActivity.KEY_ANONYMOUS, true);
        startActivity(intent);
    }

    public void menuTutorialClicked() {
        Intent intent = new Intent(this, TutorialView.class);
        startActivity(intent);
        finish();
    }

    // activate flashlight on control button click
    public void icFlashlightClicked() {
        // Keeps the flag, the icon and the flash hardware in step; initView resets only the flag
        // and the icon.
        flashActived = !flashActived;
        if (flashActived) {
            icFlashlight.setImageResource(R.drawable.ic_flash_enable);
        }
        else  {
            icFlashlight.setImageResource(R.drawable.ic_flash_disable);
        }
        cameraPreview.activeFlashLight(flashActived);
    }

    // inflate gallery on gallery icon click
    public void icGalleryClicked() {
        goToGalleryLayoutAtView(0);
    }

    // inflate action screen on ONprint notification success
    @Override
    public void onScanCompleted(ONprintEnrichedImage value) {
        // The callback restores the idle camera view and the menu when the user comes back from
        // the action view.
        cp.goToActionView(this,value, new IActionView() {
            @Override
            public void goBackFromActionView() {
                initView();
                cameraPreview.freezeCamera(false);
                btMenu.setVisibility(View.VISIBLE);
            }
        });
        // While the action view is shown, the loader is stopped and the menu hidden.
        displayLoader(false);
        btMenu.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is the API level as a string; above level 5 the first Back press (not
        // a key repeat) is sent to onBackPressed and consumed.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            this.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //backpressed code
    @Override
    public void onBackPressed() {

        // With no fragments stacked, Back does its default work only when MainScreen.root_activity
        // is set; otherwise the press is ignored.
        if (this.getFragmentManager().getBackStackEntryCount() == 0) {
            if(MainScreen.root_activity == null)
            {
                //donothing
                Log.i(TAG,"onBackPressed: root_activity null");
            }
            else
            {
                Log.i(TAG,"onBackPressed: root_activity: "+MainScreen.root_activity.getName());
                super.onBackPressed();
            }
        } else {
            Log.i(TAG,"onBackPressed: popBackStack");
            // Popping the fragment leaves the action view, so the static callback is called to
            // restore the camera controls.
            getFragmentManager().popBackStack();
            if (DisplayActionView.actionViewCallback != null) {
                DisplayActionView.actionViewCallback.goBackFromActionView();
            }
        }
        // Runs on every Back press, in both branches.
        ImageGalleryAdapter.authClick = true;
    }

    //restore default view based values on ONprint SDK Exception
    @Override
    public void onScanFailed(String info) {
        Log.e(TAG,"onScanFailed: "+info);
        // Unfreezes the preview so the user can try again, shows the error text and counts the
        // failure for the session.
        initView();
        cameraPreview.freezeCamera(false);
        CustomToast.showToast(this, info);
        session_failed++;
        Log.e(TAG,"onScanFailed");
    }

    public static void show_everything(boolean show) {

        // Calls made before onCreate has assigned the widgets do nothing.
        if(btCamera == null)
        {
            return;
        }

        int show_everything;
        int show_flashlight;
        if (show) {
            show_everything = View.VISIBLE;
            show_flashlight = View.VISIBLE;
        }
        else  {
            show_everything = View.GONE;
            show_flashlight = View.GONE;
        }

        // Even when show is true, the flash icon stays gone without flash hardware.
        if(!hasFlashLight)
            show_flashlight = View.GONE;

        btCamera.setVisibility(show_everything);
        icGallery.setVisibility(show_everything);
        icFlashlight.setVisibility(show_flashlight);
        btMenu.setVisibility(show_everything);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,"onResume");
        // Every resume rebuilds the surface, because onStop releases the camera.
        initView();
        initCam(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG,"onStop");
        displayLoader(false);
        // Release failures are logged and swallowed so stopping goes on.
        try {
            cameraPreview.releaseCamera();
            cameraPreview.setVisibility(View.GONE);
        } catch(Exception e) {
            Log.e(TAG,"onStop exception");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.getApplication().unregisterActivityLifecycleCallbacks(this);
        try {
            cameraPreview.releaseCamera();
        } catch(Exception e) {
            Log.e(TAG,"onDestroy exception");
        }
    }

    private void init_stats()
    {
        // Starts a new session: the clock and all three counters are reset.
        session_date = new Date();
        session_flashs = 0;
        session_failed = 0;
        session_not_enriched = 0;
    }

    private void record_stats()
    {
        // Stores the elapsed session time as a text string for send_event.
        session_date_diff = getDateDiff();
    }

    private void show_stats()
    {
        Log.e(TAG,"show_stats: time="+session_date_diff+"; flashs="+session_flashs+"; not enriched="+session_not_enriched+"; failed="+session_failed+"; first start = "+first_start);
    }

    /** Listens to and performs statistics */
    @Override
    public void onActivityStarted(Activity activity) {

        // The count covers started activities app-wide; a negative value is clamped to 0 before
        // incrementing.
        if(activityReferences < 0 )
            activityReferences = 0;
        // Only the first started activity opens a session, and not after a rotation: a rotation
        // stops with the flag true (count 0, no record) and restarts with count 1, so init_stats
        // is skipped.
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            init_stats();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

        // A negative count is clamped to 1, so the decrement below brings it to 0.
        if(activityReferences < 0 )
            activityReferences = 1;

        isActivityChangingConfigurations = activity.isChangingConfigurations();
        // The session ends when the last started activity stops for a reason other than a
        // configuration change.
        if (--activityReferences == 0 && !isActivityChangingConfigurations) {

            //record_stats
            record_stats();

            // The event is sent only on API 21 or higher; older versions just log.
            if(Build.VERSION.SDK_INT >= 21)
            try {
                send_event();
            } catch (Exception e) {
                Log.e(TAG,"onActivityStopped send event exception: "+e.getMessage());
            }
            else
            {
                Log.e(TAG,"cannont send event because Android Version="+Build.VERSION.SDK_INT);
            }
        }
    }

    @Override
    public void onActivityCreated    (Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed    (Activity activity) { }

    @Override
    public void onActivityPaused     (Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityDestroyed  (Activity activity) {
    }

    private void send_event()
    {
        try {
        AmplitudeClient amplitude = Amplitude.getInstance();
        // The client starts with the key from the ampli string resource, tracks foreground time
        // for the application, and turns off location listening.
        amplitude.initialize(this, getString(R.string.ampli)).enableForegroundTracking(this.getApplication());
        amplitude.disableLocationListening();

        JSONObject eventProperties = new JSONObject();
        eventProperties.put("time_session", session_date_diff);
        eventProperties.put("flash_number", session_flashs);
        eventProperties.put("not_enriched_number", session_not_enriched);
        eventProperties.put("session_failed", session_failed);
        eventProperties.put("first_start", first_start);
        first_start = false;

        // The event is named after the app_name string of the ws module's resources.
        amplitude.logEvent(getString(com.syrano.ws.R.string.app_name), eventProperties);
        } catch(NoClassDefFoundError e) {
            //do nothing
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
    }

    private String getDateDiff()
    {
        Date dateEnd = new Date();
        // Uses session_date from init_stats; e.g. a diff of 125000 ms gives 125 s, which is 2
        // minutes and 5 seconds and returns "2'5''".
        long diff = dateEnd.getTime() - CameraView.session_date.getTime();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        long minutes = seconds / 60;
        seconds = seconds % 60;

        return ""+minutes+"\'"+seconds+"\'\'";
    }

}
