/*
 * Callbacks for image-menu work: new items for the list, loader visibility, and the result or
 * error message of an image search.
 */
package com.syrano.sdk.callback;

import com.syrano.ws.models.ONprintEnrichedImage;

import java.util.List;

public interface IImageMenuListener {
    void addDataToList(List<ONprintEnrichedImage> items);

    void displayLoader(boolean status);

    void searchImageCompleted(ONprintEnrichedImage image);

    void searchImageError(String errMess);
}
