package com.syrano.sdk.callback;

import java.io.File;

public interface ISaveFile {
    /** The saved picture, or null when it could not be written. */
    void onFileSaved(File file);
}
