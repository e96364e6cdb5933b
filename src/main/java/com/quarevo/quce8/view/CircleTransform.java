/*
 * Half the side as radius: a 200-pixel square gets radius 100, a full circle.
 */
package com.quarevo.quce8.view;

import com.quarevo.quce8.util.SquareCornerTransform;

/**
 * Picasso transformation that crops the middle square of the picture into a circle (avatars):
 * a square whose corner radius is half its side.
 */
public class CircleTransform extends SquareCornerTransform {

    public CircleTransform() {
        super(0.5f);
    }
}
