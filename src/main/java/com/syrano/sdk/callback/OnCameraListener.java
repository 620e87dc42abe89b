/*
 * Receives a picture's JPEG bytes from CameraPreview, or a text describing a camera failure.
 */
package com.syrano.sdk.callback;

public interface OnCameraListener {
    void onTakePicture(byte[] bytes);

    void onCameraError(String error);
}
