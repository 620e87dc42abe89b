package com.syrano.sdk.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.syrano.sdk.R;
import com.syrano.sdk.core.utils.models.OPCalendar;
import com.syrano.sdk.core.utils.models.OPVcard;
import com.syrano.sdk.custom.CustomToast;
import com.syrano.sdk.permission.Network;
import com.syrano.sdk.view.webview.WebViewActivity;
import com.syrano.ws.tools.Log;
import com.syrano.ws.tools.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers that turn SDK actions into Android intents; every entry point shows a toast or
 * returns quietly instead of throwing on missing input.
 */
public class OnprintTools {
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";
    private static final String TAG = "SDK_TOOLS";
    private static final int PROBE_TIMEOUT_MS = 3000;

    /**
     * Holds the last dial or SMS intent built by callNumber or sendSMS, and stays set after the
     * activity has started.
     */
    public static Intent delayed_intent;

    /**
     * Launches the URL in the external browser or in an internal WebView
     *
     * @param activity  Activity calling the method
     * @param title     String
     * @param url       String
     * @param outside   boolean, if true, URL is launched in the internal WebView
     * @param anonymous boolean, if true, URL is launched anonymously in the internal WebView
     */
    public static void launchUrl(Activity activity, String title, String url, boolean outside, boolean anonymous) {
        // Checks run cheapest first: empty URL, then the internet permission, then connectivity,
        // and only then the network probes in get_valid_url.
        if (Utils.isNullOrEmpty(url)) {
            Toast.makeText(activity, activity.getString(R.string.no_url), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Network.hasPermission(activity)) {
            Toast.makeText(activity, activity.getString(R.string.not_have_internet_permission), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Network.isAvailable(activity)) {
            Toast.makeText(activity, activity.getString(R.string.not_have_connection_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // This can block for up to four HTTP requests, one per scheme for the full URL and for its
        // server part; null means neither scheme answered.
        String formatted_url = get_valid_url(url);
        if (formatted_url == null) {
            CustomToast.showToast(activity, activity.getString(R.string.url_not_accessible), Toast.LENGTH_LONG, 23);
            return;
        }
        // Either flag sends the URL to WebViewActivity; the external browser is used only when
        // both are false.
        if (outside || anonymous) {
            // The resolved URL is probed again here, so the internal path costs at least one more
            // request.
            if (url_is_valid(formatted_url)) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra(WebViewActivity.KEY_TITLE, title);
                intent.putExtra(WebViewActivity.KEY_URL, formatted_url);
                intent.putExtra(WebViewActivity.KEY_ANONYMOUS, anonymous);
                activity.startActivity(intent);
            } else {
                CustomToast.showToast(activity, activity.getString(R.string.url_not_accessible));
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(formatted_url));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the Phone UI
     *
     * @param activity     Activity calling the method
     * @param phone_number String
     */
    static void callNumber(Activity activity, String phone_number) {
        if (Utils.isNullOrEmpty(phone_number))
            return;
        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            Toast.makeText(activity, activity.getString(R.string.not_have_call_feature), Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_DIAL only fills in the dialer and does not place the call, so no call permission
        // is needed.
        delayed_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_number));
        activity.startActivity(delayed_intent);
    }

    /**
     * Starts the SMS UI with populated fields
     *
     * @param activity     Activity calling the method
     * @param phone_number String
     * @param message      String
     */
    static void sendSMS(Activity activity, String phone_number, String message) {
        // The telephony check comes before the field checks, so a device without telephony gets
        // that toast even when the number is empty.
        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            Toast.makeText(activity, activity.getString(R.string.not_have_sms_feature), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isNullOrEmpty(phone_number)) {
            Toast.makeText(activity, activity.getString(R.string.no_phone_number), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isNullOrEmpty(message)) {
            Toast.makeText(activity, activity.getString(R.string.no_message), Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse("smsto:" + phone_number);
        delayed_intent = new Intent(Intent.ACTION_SENDTO, uri);
        delayed_intent.putExtra("sms_body", message);
        activity.startActivity(delayed_intent);
    }

    /**
     * Starts the eMail UI with populated fields
     *
     * @param activity   Activity calling the method
     * @param email_adds array of Strings
     * @param subject    String
     * @param text       String
     */
    static void sendEmail(Activity activity, String[] email_adds, String subject, String text) {
        // Only the first address is checked, so email_adds must hold at least one element.
        if (Utils.isNullOrEmpty(email_adds[0])) {
            Toast.makeText(activity, activity.getString(R.string.no_mail_destination), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // A bare "mailto:" with ACTION_SENDTO limits the choice to email apps; the recipients
        // travel in EXTRA_EMAIL.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, email_adds);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // If no email app is installed, the method returns without feedback.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Converts an iCalendar string into an Android SDK Intent
     * Intent is sent to the default calendar app
     *
     * @param activity  Activity calling the method
     * @param iCalendar String
     */
    static void launchCalendar(Activity activity, String iCalendar) {
        if (Utils.isNullOrEmpty(iCalendar)) {
            Toast.makeText(activity, activity.getString(R.string.no_icalendar), Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivity(OPCalendar.getCalendarIntent(iCalendar));
    }

    /**
     * Starts the share UI
     *
     * @param activity             Activity calling the method
     * @param message              String
     * @param sharable_content_url String
     */

    public static void share(Activity activity, String message, String sharable_content_url) {
        if (Utils.isNullOrEmpty(message)) {
            Toast.makeText(activity, activity.getString(R.string.no_message), Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isNullOrEmpty(sharable_content_url)) {
            Toast.makeText(activity, activity.getString(R.string.no_url), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, message);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharable_content_url);
        activity.startActivity(Intent.createChooser(sharingIntent, "Partager via"));
    }

    /**
     * Builds a map intent
     * intent is sent to Google Maps or Google Play (if not installed)
     *
     * @param activity  Activity calling the method
     * @param latitude  double
     * @param longitude double
     * @param address   String
     * @param zoom      int
     * @param title     String
     */

    static void launchMap(Activity activity, double latitude, double longitude, String address, int zoom, String title) {
        Intent intent = null;
        // A non-empty address takes precedence, and the coordinates, zoom and title are ignored.
        if (!Utils.isNullOrEmpty(address)) {
            Uri gmmIntentUri = Uri.parse(String.format("geo:0,0?q=%s", Uri.encode(address)));
            intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            intent.setPackage("com.google.android.apps.maps");
        } else if (!Utils.isNullOrEmpty(String.valueOf(latitude)) || !Utils.isNullOrEmpty(String.valueOf(longitude))) {
            // Example: latitude 48.85, longitude 2.35, zoom 15 and title Museum give
            // "geo:48.85,2.35?z=15&q=Museum".
            String url = String.format("geo:%s,%s", latitude, longitude);
            if (!Utils.isNullOrEmpty(String.valueOf(zoom))) {
                url = String.format("%s?z=%s", url, zoom);
            } else {
                url = String.format("%s?z=%s", url, "18");
            }
            if (!Utils.isNullOrEmpty(title)) {
                url = String.format("%s&q=%s", url, Uri.encode(title));
            }

            Uri gmmIntentUri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            intent.setPackage("com.google.android.apps.maps");
        }

        // Without Google Maps the Play Store page for it is opened, and the built intent is
        // dropped.
        if (!appInstalledOrNot("com.google.android.apps.maps", activity.getPackageManager()))
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" +
                    "com.google.android.apps.maps")));
        else
            activity.startActivity(intent);
    }

    /**
     * Starts the share UI with the given text
     *
     * @param context Context calling the method
     * @param content String
     */

    static void shareText(Context context, String content) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_via)));
    }

    /** Converts a vCard string into an Android SDK intent
     * @param activity Activity calling the method
     * @param card String
     */
    static void launchVCard(Activity activity, String card) {
        if (Utils.isNullOrEmpty(card))  {
            Toast.makeText(activity, activity.getString(R.string.no_vcard), Toast.LENGTH_SHORT).show();
            return;
        }
        Log.i(TAG, "vCard: "+ card);
        activity.startActivity(OPVcard.getVCardIntent(card));
    }


    private static boolean appInstalledOrNot(String uri, PackageManager pm) {
        boolean app_installed ;
        try {
            // A NameNotFoundException from this call means the package is not installed.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getLocalizedMessage());
            app_installed = false;
        }
        return app_installed;
    }


    /**
     * Corrects and validates the protocole of the URL if it is empty
     * or not HTTP(S).
     * @return the corrected URL if it was valid, null otherwise.
     */
    private static String get_valid_url(String url) {

        // Tries https first, then the other scheme, accepting a URL when either the full URL or
        // its server root answers below 400.
        String port_url = url.trim();
        //	Determine the base protocole of the URL, trying https first.
        if (!port_url.startsWith(HTTP) && !port_url.startsWith(HTTPS)) {
            port_url = HTTPS + port_url;
        }
        if (!url_is_valid(port_url) && !server_is_valid(port_url)) {
            if (port_url.startsWith(HTTPS)) {
                port_url = HTTP + port_url.substring(8);
                if (!url_is_valid(port_url) && !server_is_valid(port_url)) {
                    Log.e(TAG, "get_valid_url BAD URL: " + port_url);
                    port_url = null;
                }
            } else {
                port_url = HTTPS + port_url.substring(7);
                if (!url_is_valid(port_url) && !server_is_valid(port_url)) {
                    Log.e(TAG, "get_valid_url BAD URL: " + port_url);
                    port_url = null;
                }
            }
        }
        return port_url;
    }

    /**
     * Checks if the server part of the URL is available.
     */
    private static boolean server_is_valid(String url) {
        int index = url.indexOf('/', url.indexOf("//") + 2);
        if (index < 0)
            return false;
        return url_is_valid(url.substring(0, index));
    }

    /**
     * Checks if the URL is available.
     * @return true if it was, false otherwise.
     */
    private static boolean url_is_valid(final String url) {
        // A one-element array lets the lambda write the result, because captured locals must be
        // effectively final.
        final boolean[] urlValid = {false};
        // The request runs on its own thread because Android rejects network calls on the main
        // thread. join() still blocks the caller until the request ends or times out.
        Thread thread = new Thread(() -> {
            try {
                HttpURLConnection con =
                        (HttpURLConnection) new URL(url).openConnection();
                // Redirects are not followed for this connection only, so any 3xx answer counts
                // as reachable here.
                con.setInstanceFollowRedirects(false);
                // A host that does not answer fails the probe instead of blocking the caller.
                con.setConnectTimeout(PROBE_TIMEOUT_MS);
                con.setReadTimeout(PROBE_TIMEOUT_MS);
                con.setRequestMethod("GET");
                urlValid[0] = (con.getResponseCode() < 400);
                con.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "checkurl Exception: " + e.getMessage());
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "checkurl InterruptedException: " + e.getMessage());
        }
        // Stays false on any exception or interruption.
        return urlValid[0];
    }
}
