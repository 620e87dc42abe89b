/*
 * Stand-in for Amplitude's analytics client: each event is written to the device log under the
 * tag "Amplitude" and nothing leaves the machine.
 */
package com.amplitude.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AmplitudeClient {
    private String apiKey;

    public AmplitudeClient initialize(Context context, String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public AmplitudeClient enableForegroundTracking(Application application) {
        return this;
    }

    public AmplitudeClient disableLocationListening() {
        return this;
    }

    public void logEvent(String eventType) {
        logEvent(eventType, null);
    }

    public void logEvent(String eventType, JSONObject eventProperties) {
        Log.i("Amplitude", "event [" + apiKey + "] " + eventType + (eventProperties == null ? "" : " " + eventProperties));
    }
}
