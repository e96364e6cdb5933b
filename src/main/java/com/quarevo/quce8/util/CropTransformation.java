/*
 * Picasso transformation that cuts one centred region out of the bitmap. With a positive
 * aspectRatio the region is as large as the ratio allows; otherwise the pixel size from the
 * two-int constructor is used, clamped to the bitmap. key() includes every setting so Picasso
 * caches each variant apart.
 */
package com.quarevo.quce8.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 *  <b>Func:</b> Picasso裁剪 <br/>
 *
 * Crops a region of the given pixel size, or the largest region of the given width/height ratio,
 * placed by the gravities.
 */
public class CropTransformation implements Transformation {

    public enum GravityHorizontal {
        CENTER
    }

    public enum GravityVertical {
        CENTER
    }

    private int width;
    private int height;
    /**
     * aspectRatio stays 0 with the two-int constructor, which selects the fixed-size branch in
     * transform.
     */
    private float aspectRatio;
    private GravityHorizontal gravityHorizontal = GravityHorizontal.CENTER;
    private GravityVertical gravityVertical = GravityVertical.CENTER;

    public CropTransformation(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public CropTransformation(float aspectRatio, GravityHorizontal gravityHorizontal, GravityVertical gravityVertical) {
        this.aspectRatio = aspectRatio;
        this.gravityHorizontal = gravityHorizontal;
        this.gravityVertical = gravityVertical;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int cropWidth;
        int cropHeight;
        if (aspectRatio > 0) {
            // Example: 400x300 at ratio 1.0 gives 1.33 > 1, so the crop is 300x300 at left 50, top
            // 0; a 300x400 source gives 300x300 at top 50.
            if ((float) sourceWidth / sourceHeight > aspectRatio) {
                cropHeight = sourceHeight;
                cropWidth = Math.round(sourceHeight * aspectRatio);
            } else {
                cropWidth = sourceWidth;
                cropHeight = Math.round(sourceWidth / aspectRatio);
            }
        } else {
            // The size is taken from the file's bounds; a picture turned by its EXIF data may be
            // narrower, so the crop stays within it.
            cropWidth = Math.min(width, sourceWidth);
            cropHeight = Math.min(height, sourceHeight);
        }
        // Both gravities are CENTER: the region sits in the middle.
        int left = (sourceWidth - cropWidth) / 2;
        int top = (sourceHeight - cropHeight) / 2;

        // createBitmap can return the source itself when the region covers it whole, so the source
        // is recycled only when a new bitmap came back, as Picasso expects of a transformation.
        Bitmap bitmap = Bitmap.createBitmap(source, left, top, cropWidth, cropHeight);
        if (bitmap != source) {
            source.recycle();
        }
        return bitmap;
    }

    @Override
    public String key() {
        return "CropTransformation(width=" + width + ", height=" + height + ", aspectRatio=" + aspectRatio
                + ", gravityHorizontal=" + gravityHorizontal + ", gravityVertical=" + gravityVertical + ")";
    }
}
