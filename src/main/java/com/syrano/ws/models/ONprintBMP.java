/*
 * Does all its work once, in the constructor, reading three SDKPref settings: size 512, quality 70
 * and black and white on when never set. get_pic only returns the stored bytes.
 */
package com.syrano.ws.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syrano.ws.tools.SDKPref;

import java.io.ByteArrayOutputStream;

/**
 * A captured picture made ready to send: its longest side at most the SDK image size, grey when
 * black and white is set, compressed at the SDK quality.
 */
public class ONprintBMP {
    private final byte[] pic;

    public ONprintBMP(Context context, byte[] jpeg) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Bytes that don't decode as an image are kept as given, unscaled and uncompressed.
        if (bitmap == null) {
            pic = jpeg;
            return;
        }
        int size = SDKPref.getImageSize(context);
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > size) {
            // Both sides scale by size/longest with integer division: 2048x1536 at size 512 gives
            // 512x384. Math.max keeps a very thin side from reaching 0; without it, 4000x3 would
            // give width 512 and height 0.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * size / longest),
                    Math.max(1, bitmap.getHeight() * size / longest), true);
        }
        if (SDKPref.getUseBlackAndWhite(context))
            bitmap = grey(bitmap);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, SDKPref.getImageQuality(context), out);
        pic = out.toByteArray();
    }

    private static Bitmap grey(Bitmap source) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Red, green and blue are weighted by 299, 587 and 114 thousandths; pure red 255 gives
            // 76245/1000 = 76.
            int y = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
            pixels[i] = 0xff000000 | (y << 16) | (y << 8) | y;
        }
        Bitmap grey = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        grey.setPixels(pixels, 0, width, 0, 0, width, height);
        return grey;
    }

    public byte[] get_pic() {
        return pic;
    }
}
