package com.brinedor.weather.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapHelper {

    /**
     * Decodes an image file; null when it can't be read.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Shrinks each side to 1/factor; null stays null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int factor) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / factor, bitmap.getHeight() / factor, true);
    }

    /**
     * Draws text on a transparent bitmap `width` pixels wide, or as wide as the text where width
     * is -1.
     */
    public static Bitmap createTextBitmap(Context context, String text, int color, int textSizePx, int width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSizePx);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        if (width == -1) {
            width = (int) Math.ceil(paint.measureText(text));
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, metrics.bottom - metrics.top), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);
        return bitmap;
    }
}
