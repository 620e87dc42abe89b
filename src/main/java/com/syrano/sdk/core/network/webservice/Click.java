/*
 * Builds a JSON body with SessionId and ActionId and posts it to api/Clicks as soon as it is
 * constructed. The IClick callback is answered on the main thread: a 200 answer is a success, and
 * any other status or a transport failure is a failure.
 */
package com.syrano.sdk.core.network.webservice;

import android.app.Activity;

import com.syrano.ws.callbacks.IClick;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Reports to the web service that the user ran an action of a scan session.
 */
public class Click extends WebServiceCall {
    private final IClick callback;

    public Click(Activity activity, String sessionId, String actionId, IClick callback) {
        super(activity);
        this.callback = callback;
        JSONObject click = new JSONObject();
        try {
            click.put("SessionId", sessionId).put("ActionId", actionId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), click.toString());
        send(url("api/Clicks").build(), new Request.Builder().post(body));
    }

    @Override
    void answered(int code, String body) {
        // An empty error body is replaced with the status, so a 500 with no body reports "HTTP
        // 500".
        if (code == 200)
            callback.succes();
        else
            callback.failed(body.isEmpty() ? "HTTP " + code : body);
    }

    @Override
    void failed(String message) {
        callback.failed(message);
    }
}
