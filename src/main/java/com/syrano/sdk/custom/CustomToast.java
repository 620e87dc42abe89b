/*
 * Shows a message in a toast built from the toast_layout view. showToast inflates the layout,
 * writes the message into its CustomTextview, then sets gravity, duration and view on one static
 * Toast and shows it. That Toast is created on the application context on first use and reused
 * after. The short form logs and returns on a null activity; otherwise it uses Toast.LENGTH_LONG
 * and gravity value 23.
 */
package com.syrano.sdk.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.syrano.sdk.R;
import com.syrano.ws.tools.Log;

// This is a class to customize your Toast display
public class CustomToast extends Toast {

    private static Toast toast;

    public CustomToast(Context context) {
        super(context);
    }

    private static View getLayout(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.toast_layout,
                activity.findViewById(R.id.toast_layout_root));
    }

    public static void showToast(Activity activity, String message, int duration, int gravity) {
        View view = getLayout(activity);

        // Must run before the toast is configured below, since the shared toast stays null until
        // the first call.
        getToast(activity);
        //customize the Toast
        ((CustomTextview) view.findViewById(R.id.toast_text)).setText(message);
        toast.setGravity(gravity, 0, 0);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }

    public static void showToast(Activity activity, String message) {
        if (activity == null) {
            Log.e("CustomToast", "activity is null");
            return;
        }
        showToast(activity, message, Toast.LENGTH_LONG, 23);
    }

    private static void getToast(Activity activity) {
        if (toast == null) {
            toast = new Toast(activity.getApplication());
        }
    }

}
