// Stand-in for Glide's bitmap ImageView target: shows the placeholder/error drawable and takes the bitmap in a(Bitmap).
package com.bumptech.glide.g.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class c {
    private final ImageView view;

    public c(ImageView view) {
        this.view = view;
    }

    /** Receives the loaded bitmap; subclasses override it to show it their own way. */
    protected void a(Bitmap resource) {
        view.setImageBitmap(resource);
    }

    public final ImageView view() {
        return view;
    }

    public final void show(Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    public final void deliver(Bitmap resource) {
        a(resource);
    }
}
