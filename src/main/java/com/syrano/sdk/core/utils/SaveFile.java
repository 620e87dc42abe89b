package com.syrano.sdk.core.utils;

import android.os.AsyncTask;

import com.syrano.sdk.callback.ISaveFile;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.ws.tools.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Writes the captured frame, taken when this task is built, to a new JPEG file in the app's files
 * folder, and hands that file (null on failure) to the callback.
 */
public class SaveFile extends AsyncTask<Void, Void, File> {
    private final File folder;
    private final byte[] data;
    private final ISaveFile callback;

    public SaveFile(CameraView view, ISaveFile callback) {
        this.folder = view.getFilesDir();
        this.data = CameraView.data;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(Void... voids) {
        if (data == null)
            return null;
        File file = new File(folder, "scan_" + System.currentTimeMillis() + "_" + UUID.randomUUID() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file;
        } catch (IOException e) {
            Log.e("SaveFile", e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        callback.onFileSaved(file);
    }
}
