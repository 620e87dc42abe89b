/*
 * Sets up the web service client. init does nothing for a null or empty key; otherwise it saves
 * the key, stores the app label (or "(unknown)") and version name in ONprintParam, and on the
 * first run, detected by a missing application instance id, writes default image settings and a
 * random UUID as that id. Because the defaults are written only when the id is absent, later init
 * calls keep any changed settings.
 */
package com.syrano.ws;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syrano.ws.models.ONprintBMP;
import com.syrano.ws.tools.ONprintParam;
import com.syrano.ws.tools.SDKPref;
import com.syrano.ws.tools.Utils;

import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ONprint {
    public static void init(Context context, String apiKey) {
        if (!Utils.isNullOrEmpty(apiKey))
        {
            SDKPref.setApiKey(context, apiKey);
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo ai;
            try {
                ai = packageManager.getApplicationInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                ai = null;
            }
            ONprintParam.APP_NAME = (String) (ai != null ? packageManager.getApplicationLabel(ai) : "(unknown)");

            try {
                PackageInfo pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if( pInfo != null ) ONprintParam.VERSION = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if( Utils.isNullOrEmpty(SDKPref.getApplicationInstanceId(context)) ) {
                // First-run defaults: images sized 512, quality 70, black and white.
                SDKPref.setImageSize(context, 512);
                SDKPref.setImageQuality(context, 70);
                SDKPref.setUseBlackAndWhite(context, true);
                SDKPref.setApplicationInstanceId(context, UUID.randomUUID().toString());
            }
        }
    }

    /**
     * Wraps the picture bytes from get_pic as an image/jpeg body for an OkHttp request.
     */
    public static RequestBody get_request_body(ONprintBMP picture) {
        return RequestBody.create(MediaType.parse("image/jpeg"), picture.get_pic());
    }
}
