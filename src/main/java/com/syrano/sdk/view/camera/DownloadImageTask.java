/*
 * Downloads an image in the background from the URL stored as the tag of the LinearLayout given to
 * execute. The decoded bitmap is then set as that layout's background on the main thread in
 * onPostExecute.
 */
package com.syrano.sdk.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<LinearLayout, Void, Bitmap> {
    LinearLayout layout = null;
    Context context;

    public DownloadImageTask(Context context) {
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(LinearLayout... layouts) {
        // Only the first layout is used, and its tag must be a String URL.
        layout = layouts[0];
        return download_Image((String)layout.getTag());
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        BitmapDrawable background = new BitmapDrawable(context.getResources(), result);
        layout.setBackground(background);
    }

    private Bitmap download_Image(String url) {
        Bitmap bm = null;
        // Any failure, including a stream that does not decode, returns null.
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            InputStream is = conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            if(bm != null)
                return bm;
        } catch (Exception e) {}
        return bm;
    }
}
