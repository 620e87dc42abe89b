/*
 * Both constructors send their request right away. One posts the picture's body to
 * api/EnrichedImages, and the other GETs api/EnrichedImages/{id}. Both add the optional
 * languageCode and extra query parameters, and the answer reaches the IEnrichedImage callback on
 * the main thread.
 */
package com.syrano.sdk.core.network.webservice;

import android.app.Activity;

import com.syrano.ws.ONprint;
import com.syrano.ws.callbacks.IEnrichedImage;
import com.syrano.ws.models.ONprintBMP;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Asks the web service for the enriched image that a picture shows, or for one by its id:
 * a JSON object → enriched; no match (404) → notEnriched; anything else → failed.
 */
public class EnrichedImage extends WebServiceCall {
    private final IEnrichedImage callback;

    public EnrichedImage(Activity activity, ONprintBMP picture, String mimeType, String language, String extra, IEnrichedImage callback) {
        super(activity);
        this.callback = callback;
        send(query(url("api/EnrichedImages"), language, extra), new Request.Builder().post(ONprint.get_request_body(picture)));
    }

    public EnrichedImage(Activity activity, String id, String language, String extra, IEnrichedImage callback) {
        super(activity);
        this.callback = callback;
        // A null id becomes an empty path segment, so the GET goes to api/EnrichedImages/ with a
        // trailing slash.
        send(query(url("api/EnrichedImages").addPathSegment(id == null ? "" : id), language, extra), new Request.Builder().get());
    }

    /**
     * Null values are left out rather than sent empty. For example, language "fr" with extra null
     * gives only ?languageCode=fr.
     */
    private static HttpUrl query(HttpUrl.Builder url, String language, String extra) {
        if (language != null)
            url.addQueryParameter("languageCode", language);
        if (extra != null)
            url.addQueryParameter("extra", extra);
        return url.build();
    }

    @Override
    void answered(int code, String body) {
        if (code == 404) {
            callback.notEnriched();
            return;
        }
        if (code != 200) {
            callback.failed(body.isEmpty() ? "HTTP " + code : body);
            return;
        }
        // A 200 whose body is not a JSON object, such as an empty body, is reported as a failure
        // with the parser's message.
        try {
            callback.enriched(activity, new JSONObject(body));
        } catch (JSONException e) {
            callback.failed(e.getMessage());
        }
    }

    @Override
    void failed(String message) {
        callback.failed(message);
    }
}
