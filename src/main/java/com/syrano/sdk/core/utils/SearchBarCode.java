/*
 * The constructor picks the source: the first one takes the static CameraView.data frame, and the
 * second keeps a file path that is decoded on the background thread. doInBackground converts the
 * bitmap to luminance for ZXing, decodes all codes with the multi-reader and builds the result in
 * memory. onPostExecute hands that result, or null, to the ISearchBarCode callback together with
 * the activity.
 */
package com.syrano.sdk.core.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.syrano.sdk.core.network.callback.ISearchBarCode;
import com.syrano.sdk.view.camera.CameraView;
import com.syrano.ws.models.Action;
import com.syrano.ws.models.ActionType;
import com.syrano.ws.models.Content;
import com.syrano.ws.models.ImageScanSource;
import com.syrano.ws.models.ONprintEnrichedImage;

import io.realm.RealmList;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * Looks for every barcode in a picture (the captured frame, or a saved file) and answers on the
 * main thread: null when there is none, else a QRCODE result titled with the first code's text and
 * holding one action per code, a URL action for a web address and a text action otherwise.
 */
public class SearchBarCode extends AsyncTask<Void, Void, ONprintEnrichedImage> {
    private final Activity activity;
    private final byte[] data;
    private final String path;
    private final ISearchBarCode callback;

    public SearchBarCode(Activity activity, ISearchBarCode callback) {
        this.activity = activity;
        // The frame reference is taken at construction, so a later picture assigned to
        // CameraView.data does not change what this task scans.
        this.data = CameraView.data;
        this.path = null;
        this.callback = callback;
    }

    public SearchBarCode(Activity activity, String path, ISearchBarCode callback) {
        this.activity = activity;
        this.data = null;
        this.path = path;
        this.callback = callback;
    }

    @Override
    protected ONprintEnrichedImage doInBackground(Void... voids) {
        // Frame bytes win over a path. With neither, or with a picture that cannot be decoded, the
        // task answers null.
        Bitmap bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length)
                : path != null ? BitmapFactory.decodeFile(path) : null;
        if (bitmap == null)
            return null;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // Uses one int per pixel, so a 4000 × 3000 picture needs 12 million ints, about 48 MB on
        // top of the bitmap.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes ZXing spend more time searching, trading speed for accuracy.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Result[] results;
        try {
            // The multiple reader runs the single reader over parts of the picture to find more
            // than one code. It throws NotFoundException when there is none, which becomes null.
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            return null;
        }
        // Guards against an empty array too, so the callback only ever gets null or a result with
        // at least one action.
        if (results.length == 0)
            return null;

        ONprintEnrichedImage image = new ONprintEnrichedImage();
        // Uses a random id, since a barcode result has no id from the web service.
        image.setONprintImageId(UUID.randomUUID().toString());
        image.setTitle(results[0].getText());
        image.setSource(ImageScanSource.QRCODE.toString());
        RealmList<Action> actions = new RealmList<>();
        for (int i = 0; i < results.length; i++) {
            String text = results[i].getText();
            boolean url = text.matches("(?i)^(https?://|www\\.).*");
            Content content = new Content();
            if (url)
                content.setUrl(text);
            else
                content.setContent(text);
            Action action = new Action();
            // Ids and order follow ZXing's result order, giving barcode-0, barcode-1 and so on, so
            // the action with order 0 carries the title's code.
            action.setId("barcode-" + i);
            action.setOrder(i);
            action.setName(text);
            action.setType((url ? ActionType.URL : ActionType.TEXT).getValue());
            action.setContent(content);
            actions.add(action);
        }
        image.setActions(actions);
        return image;
    }

    @Override
    protected void onPostExecute(ONprintEnrichedImage image) {
        callback.isBarCodeDetected(activity, image);
    }
}
