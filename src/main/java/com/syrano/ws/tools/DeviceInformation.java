/*
 * Wraps a Context to report the device's language code, read from the locale of the current
 * resources configuration.
 */
package com.syrano.ws.tools;

import android.content.Context;

public class DeviceInformation {
    private final Context context;

    public DeviceInformation(Context context) {
        this.context = context;
    }

    /** The device's language code, such as "en". */
    public String getSystemLanguage() {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
