/*
 * Owns the Camera that setUpSurface opens and ties its preview to this view's surface. The preview
 * is attached when the surface already exists, or later in surfaceCreated, and it is stopped when
 * the surface is destroyed. The frozen flag is shared by freezeCamera and startPreview, so a
 * frozen view stays on its last frame even when the surface comes back. Failures go through error,
 * which logs the message and posts it to the listener on the main thread after ERROR_DELAY_MS. The
 * owner must call releaseCamera to free the camera, after which setUpSurface can open it again.
 */
package com.syrano.sdk.core.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syrano.sdk.callback.OnCameraListener;
import com.syrano.ws.tools.Log;

import java.io.IOException;

/**
 * Camera preview in a SurfaceView on the device's back camera. A picture is handed to the
 * listener as JPEG bytes; a camera that cannot be used is reported to the listener a second later,
 * so that its retry does not spin.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";
    private static final int ERROR_DELAY_MS = 1000;
    private Camera camera;
    private OnCameraListener listener;
    private boolean frozen = false;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * When a camera is already open this returns early but still swaps the listener, so a second
     * call only changes who is told. Camera.open with no id opens the first back camera and
     * returns null when the device has none, hence the explicit throw.
     */
    public void setUpSurface(Activity activity, OnCameraListener listener) {
        this.listener = listener;
        if (camera != null)
            return;
        try {
            camera = Camera.open();
            if (camera == null)
                throw new RuntimeException("no back camera");
            // The surface may not exist yet at setup, and in that case surfaceCreated attaches it
            // later.
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid())
                camera.setPreviewDisplay(getHolder());
            startPreview();
        } catch (Exception e) {
            // Releasing before reporting leaves camera null, so a retry through setUpSurface opens
            // a fresh camera.
            releaseCamera();
            error("camera cannot be opened: " + e.getMessage());
        }
    }

    public void takePicture() {
        if (camera == null) {
            error("camera is not open");
            return;
        }
        try {
            // Only the JPEG callback is given, with shutter and raw left null, so the listener
            // receives compressed bytes.
            camera.takePicture(null, null, (data, cam) -> {
                if (listener != null)
                    listener.onTakePicture(data);
            });
        } catch (RuntimeException e) {
            error("picture failed: " + e.getMessage());
        }
    }

    /** True stops the preview on the last frame, false starts it again. */
    public void freezeCamera(boolean freeze) {
        // The flag is stored even when no camera is open, so a later setUpSurface or
        // surfaceCreated honours it.
        frozen = freeze;
        if (camera == null)
            return;
        if (freeze)
            camera.stopPreview();
        else
            startPreview();
    }

    public void activeFlashLight(boolean on) {
        if (camera == null)
            return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Torch keeps the light on continuously. If the device rejects the parameters, the
            // RuntimeException is only logged.
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "flash: " + e.getMessage());
        }
    }

    public void releaseCamera() {
        if (camera == null)
            return;
        // Stops the preview before releasing, and clearing the field makes every other method see
        // no camera and return early.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void startPreview() {
        if (camera != null && !frozen)
            camera.startPreview();
    }

    private void error(String message) {
        Log.e(TAG, message);
        // The listener is captured now, so a later setUpSurface with another listener does not
        // redirect this message.
        final OnCameraListener target = listener;
        if (target != null)
            new Handler(Looper.getMainLooper()).postDelayed(() -> target.onCameraError(message), ERROR_DELAY_MS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null)
            return;
        try {
            // Reattaches the open camera each time the surface is created, for example when the
            // view comes back into sight. A frozen preview stays stopped.
            camera.setPreviewDisplay(holder);
            startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open when the surface goes away, and only its preview stops.
        if (camera != null)
            camera.stopPreview();
    }
}
