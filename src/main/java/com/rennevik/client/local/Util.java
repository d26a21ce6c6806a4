package com.rennevik.client.local;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap helpers for thumbnails and covers.
 */
public class Util {

    private Util() {
    }

    /**
     * Returns a new targetWidth x targetHeight bitmap holding the source scaled to cover the
     * target and cropped around its centre. With scaleUp false a source smaller than the target
     * is not enlarged: it is centred as it is on a transparent background. The source is recycled
     * only when recycle is true.
     */
    public static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth, int targetHeight,
            boolean scaleUp, boolean recycle) {
        if (source == null || targetWidth <= 0 || targetHeight <= 0) {
            return source;
        }
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        float scale = Math.max((float) targetWidth / srcWidth, (float) targetHeight / srcHeight);
        if (!scaleUp && scale > 1f) {
            scale = 1f;
        }
        Matrix matrix = (scaler != null) ? scaler : new Matrix();
        matrix.setScale(scale, scale);
        // centre the scaled source on the target; the canvas crops what lies outside
        matrix.postTranslate((targetWidth - srcWidth * scale) / 2f, (targetHeight - srcHeight * scale) / 2f);

        Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (recycle) {
            source.recycle();
        }
        return result;
    }
}
