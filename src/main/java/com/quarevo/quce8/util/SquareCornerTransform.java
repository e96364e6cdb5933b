/*
 * Crops to the centred square, then draws it through a shader with rounded corners onto a new
 * transparent bitmap; CircleTransform uses ratio 0.5.
 */
package com.quarevo.quce8.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 *  <b>Func:</b> Picasso方形圆角 <br/>
 *
 * Crops the middle square and rounds its corners; the radius is the given fraction of the side.
 */
public class SquareCornerTransform implements Transformation {

    private final float radiusRatio;

    public SquareCornerTransform(float radiusRatio) {
        this.radiusRatio = radiusRatio;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Example: 300x200 gives size 200 at x 50, y 0; a ratio of 0.5 then gives radius 100, a
        // full circle.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // The source is recycled here only if createBitmap made a copy; otherwise squared is the
        // source and is recycled after drawing. Either way it is recycled once.
        if (squared != source) {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size * radiusRatio;
        canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);

        squared.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "SquareCornerTransform(radiusRatio=" + radiusRatio + ")";
    }
}
