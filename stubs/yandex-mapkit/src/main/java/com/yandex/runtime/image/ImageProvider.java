// Стенд-ин Yandex MapKit (com.yandex.runtime.image.ImageProvider): настоящая библиотека здесь недоступна.
package com.yandex.runtime.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** Источник картинки значка метки. */
public abstract class ImageProvider {

    /** Картинка значка (растровая или векторная графика ресурса, нарисованная в Bitmap). */
    public abstract Bitmap getImage();

    public static ImageProvider fromResource(final Context context, final int resourceId) {
        // The returned provider declares no getId, unlike MapKit's ImageProvider, whose subclasses
        // also supply an identifier string alongside getImage.
        return new ImageProvider() {
            private Bitmap image;

            @Override
            public Bitmap getImage() {
                if (image == null) {
                    Drawable drawable = context.getResources().getDrawable(resourceId, context.getTheme());
                    int w = Math.max(1, drawable.getIntrinsicWidth());
                    int h = Math.max(1, drawable.getIntrinsicHeight());
                    image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    drawable.setBounds(0, 0, w, h);
                    drawable.draw(new Canvas(image));
                }
                return image;
            }
        };
    }
}
