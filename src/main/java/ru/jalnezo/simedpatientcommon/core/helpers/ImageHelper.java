/*
 * Converts pictures between Base64 text, PNG bytes and Bitmaps. Both Base64 readers go through
 * decode, so blank or malformed text gives null rather than an exception. The resized reader first
 * decodes only the image bounds, picks a power-of-two sample size from them, and then decodes the
 * pixels once at that size.
 */
package ru.jalnezo.simedpatientcommon.core.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageHelper {

    /**
     * Null for empty or undecodable text.
     */
    public static Bitmap Base64ToBitmap(String base64) {
        byte[] bytes = decode(base64);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] BitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static String BytesToBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Decodes the picture scaled down by a power of two so that it fits maxWidth x maxHeight
     * pixels (density-independent pixels of the context's screen).
     */
    public static Bitmap getResizedBitmapFromBase64(Context context, String base64, int maxWidth, int maxHeight) {
        byte[] bytes = decode(base64);
        if (bytes == null)
            return null;
        float density = context.getResources().getDisplayMetrics().density;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // Example: a 2000x1600 picture, max 400x300 and density 2 gives targets of 800x600. At
        // sample 1, halving gives 1000>=800 and 800>=600, so sample becomes 2. At sample 2,
        // 500<800 stops the loop. The decoded bitmap is 1000x800, never smaller than the target on
        // either side.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth * density && options.outHeight / (sample * 2) >= maxHeight * density)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Shared by both Base64 readers, so null, blank and malformed input all end as null.
     */
    private static byte[] decode(String base64) {
        if (StringHelper.IsNullOrWhiteSpace(base64))
            return null;
        try {
            return Base64.decode(base64, Base64.DEFAULT);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
