package ru.jalnezo.simedpatientcommon;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Картинка-фон с обрезкой по центру (как centerCrop), которая не меняется, когда вид становится
 * ниже (например, при открытой клавиатуре): масштаб и сдвиг считаются по наибольшей высоте,
 * которую вид имел при текущей ширине.
 */
public class FixedCenterCrop extends AppCompatImageView {

    private int fixedWidth;
    private int fixedHeight;

    public FixedCenterCrop(Context context) {
        this(context, null);
    }

    public FixedCenterCrop(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedCenterCrop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Новая ширина (поворот экрана) задаёт размеры заново; при той же ширине высота только растёт.
        if (width != fixedWidth) {
            fixedWidth = width;
            fixedHeight = height;
        } else if (height > fixedHeight) {
            fixedHeight = height;
        }
        updateMatrix();
        return super.setFrame(l, t, r, b);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || fixedWidth <= 0 || fixedHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        float scale = Math.max(fixedWidth / dw, fixedHeight / dh);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((fixedWidth - dw * scale) / 2f, (fixedHeight - dh * scale) / 2f);
        setImageMatrix(matrix);
    }
}
