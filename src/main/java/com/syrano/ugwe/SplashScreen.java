/*
 * Launch activity: logs an analytics event, initialises ONprint with the API key from resources,
 * applies feature flags read from string resources to SDKLayouts and then starts MainScreen. The
 * flags are set before startActivity, so the SDK screens read the chosen layout settings when they
 * open.
 */
package com.syrano.ugwe;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.amplitude.api.Amplitude;
import com.syrano.sdk.MainScreen;
import com.syrano.sdk.SDKLayouts;
import com.syrano.ws.ONprint;

public class SplashScreen extends AppCompatActivity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Amplitude.getInstance().initialize(this, "YOUR_AMPLITUDE_API_KEY").enableForegroundTracking(getApplication());
        Amplitude.getInstance().logEvent(getString(R.string.app_name));


        ONprint.init(this, getString(R.string.onprint_api_key));

        // mise en place du mainscreen directement au lancement de l'app
        Intent intent = new Intent(this, MainScreen.class);

        // Envoi des events ici
        Amplitude.getInstance().initialize(this, "YOUR_AMPLITUDE_API_KEY").enableForegroundTracking(getApplication());
        Amplitude.getInstance().logEvent(getString(R.string.app_name));


        if (!getConfigValue(R.string.show_camera_menu)) {
            SDKLayouts.no_camera_menu();
        }
        if (!getConfigValue(R.string.show_tuto_anim)) {
            SDKLayouts.no_tuto_anim();
        }
        // When the tuto_4_pages flag is not "true", the fifth tutorial page gets its layout.
        if (!getConfigValue(R.string.tuto_4_pages)) {
            SDKLayouts.set_tutorial_layout_5(R.layout.tutorial_five);
        }

        startActivity(intent);
    }

    /**
     * True only when the string is exactly "true"; "True", any other text or a lookup exception
     * gives false, and exceptions are logged.
     */
    private boolean getConfigValue(@StringRes int config_id) {
        try {
            String config = getString(config_id);
            return (config.equals("true"));
        }
        catch (Exception e) {
            Log.e(":OP:", "SplashScreen exception: " + e.getMessage());
        }
        return false;
    }
}
