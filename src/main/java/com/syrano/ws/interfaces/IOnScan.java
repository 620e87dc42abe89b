/*
 * Scan listener: onScanCompleted gets the enriched image, and onScanFailed gets a text describing
 * the failure.
 */
package com.syrano.ws.interfaces;

import com.syrano.ws.models.ONprintEnrichedImage;

public interface IOnScan {
    void onScanCompleted(ONprintEnrichedImage value);

    void onScanFailed(String info);
}
