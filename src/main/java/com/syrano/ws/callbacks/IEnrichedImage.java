/*
 * Three-way callback: enriched with a Context and the JSON data, notEnriched, or failed with a
 * message.
 */
package com.syrano.ws.callbacks;

import android.content.Context;

import org.json.JSONObject;

public interface IEnrichedImage {
    void enriched(Context context, JSONObject data);

    void notEnriched();

    void failed(String errorMsg);
}
