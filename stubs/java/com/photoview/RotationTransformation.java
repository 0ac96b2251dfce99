// Stand-in for the PhotoView sample's rotation transformation: turns the decoded bitmap by an angle in degrees.
package com.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RotationTransformation extends BitmapTransformation {
    private final float degrees;

    public RotationTransformation(Context context, float degrees) {
        this.degrees = degrees;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (degrees % 360 == 0)
            return source;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
