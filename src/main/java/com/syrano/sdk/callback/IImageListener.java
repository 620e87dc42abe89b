/*
 * Receives the list index of the gallery picture the user tapped.
 */
package com.syrano.sdk.callback;

public interface IImageListener {
    void onImageClicked(int index);
}
