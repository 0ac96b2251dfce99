// Stand-in for Glide's bitmap transformation: the loader passes each decoded bitmap through transform().
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

/**
 * Glide's transform also receives a bitmap pool and the target width and height; this stub passes
 * only the bitmap.
 */
public abstract class BitmapTransformation {
    /** Returns the changed bitmap (or the same one when nothing changes). */
    public abstract Bitmap transform(Bitmap source);
}
