package com.syrano.sdk.core.network.webservice;

import android.app.Activity;

import com.syrano.ws.tools.ONprintParam;
import com.syrano.ws.tools.SDKPref;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends one request to the image-recognition web service, with the API key and instance id that
 * ONprint.init stored, and answers on the main thread.
 */
abstract class WebServiceCall implements Callback {
    private static final OkHttpClient client = new OkHttpClient();
    protected final Activity activity;

    WebServiceCall(Activity activity) {
        this.activity = activity;
    }

    static HttpUrl.Builder url(String path) {
        return HttpUrl.get(ONprintParam.WS_URL).newBuilder().addPathSegments(path);
    }

    void send(HttpUrl url, Request.Builder request) {
        String apiKey = SDKPref.getApiKey(activity);
        String instanceId = SDKPref.getApplicationInstanceId(activity);
        request.url(url)
                .header("ApiKey", apiKey == null ? "" : apiKey)
                .header("InstanceId", instanceId == null ? "" : instanceId)
                .header("AppName", ONprintParam.APP_NAME)
                .header("AppVersion", String.valueOf(ONprintParam.VERSION));
        client.newCall(request.build()).enqueue(this);
    }

    /** Runs on the main thread with the answer's status and body. */
    abstract void answered(int code, String body);

    /** Runs on the main thread when no answer came. */
    abstract void failed(String message);

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(() -> failed(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        int code = response.code();
        try (Response answer = response) {
            String body = answer.body() == null ? "" : answer.body().string();
            activity.runOnUiThread(() -> answered(code, body));
        } catch (IOException e) {
            onFailure(call, e);
        }
    }
}
