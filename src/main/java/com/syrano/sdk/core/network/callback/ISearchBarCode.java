package com.syrano.sdk.core.network.callback;

import android.app.Activity;

import com.syrano.ws.models.ONprintEnrichedImage;

public interface ISearchBarCode {
    /** The codes found as a QRCODE result, or null when there is none. */
    void isBarCodeDetected(Activity activity, ONprintEnrichedImage image);
}
