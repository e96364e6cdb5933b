/*
 * Picasso transformation that redraws the bitmap through a shader onto a new transparent bitmap of
 * the same size, so pixels outside the rounded rectangle stay transparent.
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
 *  <b>Func:</b> Picasso圆角 <br/>
 *
 * Rounds the corners with the radius in pixels; margin leaves a transparent border of that many
 * pixels. TOP rounds only the two top corners.
 */
public class RoundedCornersTransformation implements Transformation {

    public enum CornerType {
        ALL, TOP
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(int radius, int margin) {
        this(radius, margin, CornerType.ALL);
    }

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP shaders map the source pixels to their own positions, so the margin cuts off the
        // edge of the picture rather than shrinking it.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        float right = width - margin;
        float bottom = height - margin;
        // Example: 200x100 with margin 10 and radius 20 draws the rectangle from (10,10) to
        // (190,90) with corners of radius 20.
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        if (cornerType == CornerType.TOP) {
            // The lower part is drawn again without rounding, so only the top corners stay round.
            canvas.drawRect(new RectF(margin, margin + radius, right, bottom), paint);
        }

        // The result is always a new bitmap, so the source is recycled as Picasso requires.
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType + ")";
    }
}
