// Stand-in for the Glide image loader: decodes an image file (or a video's frame) on the calling thread, sampled to the view.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class l {
    private final Context context;

    private l(Context context) {
        this.context = context;
    }

    /** with(Activity) */
    public static l a(Context context) {
        return new l(context);
    }

    /** with(Context) */
    public static l c(Context context) {
        return new l(context);
    }

    /** load(path) */
    public Request a(String path) {
        return new Request(context, path);
    }

    /** One load: the letter methods set options, a(ImageView) or b(target) runs it. */
    public static class Request {
        private final Context context;
        private final String path;
        private final List<BitmapTransformation> transformations = new ArrayList<>();
        private int placeholder, error;
        private boolean centerCrop, gif;

        Request(Context context, String path) {
            this.context = context;
            this.path = path;
        }

        /** centerCrop(): crops the bitmap to the view's proportions. */
        public Request d() {
            centerCrop = true;
            return this;
        }

        /** placeholder(drawable): shown while loading, and on failure when no error drawable is set. */
        public Request d(int resId) {
            placeholder = resId;
            return this;
        }

        /** error(drawable): shown when the file cannot be decoded. */
        public Request j(int resId) {
            error = resId;
            return this;
        }

        /** crossFade(): the result is set at once, so there is nothing to fade. */
        public Request f() {
            return this;
        }

        /** dontAnimate(): nothing animates here anyway. */
        public Request g() {
            return this;
        }

        /** asBitmap(): every result is a bitmap already. */
        public Request j() {
            return this;
        }

        /** asGif(): plays an animated GIF where the platform can decode one, else shows its first frame. */
        public Request p() {
            gif = true;
            return this;
        }

        /** diskCacheStrategy(...): there is no cache. */
        public Request a(DiskCacheStrategy strategy) {
            return this;
        }

        /** diskCacheStrategy(...) under its obfuscated type: there is no cache. */
        public Request a(com.bumptech.glide.load.b.c_2 strategy) {
            return this;
        }

        /** transform(...): applied in order after decoding (and cropping). */
        public Request a(BitmapTransformation... list) {
            transformations.addAll(Arrays.asList(list));
            return this;
        }

        /** into(view) */
        public void a(ImageView view) {
            b(new com.bumptech.glide.g.b.c(view));
        }

        /** into(target) */
        public void b(com.bumptech.glide.g.b.c target) {
            // Glide's into() returns before the load and sets the result later; here the
            // placeholder, then the bitmap or error drawable, are all set before b returns.
            target.show(drawable(placeholder));
            ImageView view = target.view();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Glide sizes the load from the laid-out view; here a zero or negative size
            // (MATCH_PARENT, WRAP_CONTENT or not yet laid out) falls back to the screen's pixels.
            int w = view.getWidth() > 0 ? view.getWidth() : params != null ? params.width : 0;
            int h = view.getHeight() > 0 ? view.getHeight() : params != null ? params.height : 0;
            Bitmap bitmap = null;
            try {
                if (path != null && new File(path).isFile()) {
                    if (gif && Build.VERSION.SDK_INT >= 28 && animate(target))
                        return;
                    DisplayMetrics screen = context.getResources().getDisplayMetrics();
                    bitmap = decode(w > 0 ? w : screen.widthPixels, h > 0 ? h : screen.heightPixels);
                }
                if (bitmap != null && centerCrop && w > 0 && h > 0)
                    bitmap = crop(bitmap, w, h);
                for (BitmapTransformation t : transformations)
                    if (bitmap != null)
                        bitmap = t.transform(bitmap);
            } catch (Exception | OutOfMemoryError e) {
                bitmap = null;
            }
            if (bitmap != null)
                target.deliver(bitmap);
            else
                target.show(drawable(error != 0 ? error : placeholder));
        }

        /** Shows an animated GIF playing; false when the file is no animation (it is then decoded as a still). */
        private boolean animate(com.bumptech.glide.g.b.c target) {
            try {
                Drawable animated = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(path)));
                if (animated instanceof AnimatedImageDrawable) {
                    target.show(animated);
                    ((AnimatedImageDrawable) animated).start();
                    return true;
                }
            } catch (Exception | OutOfMemoryError e) {
                // not decodable this way: decoded as a still below
            }
            return false;
        }

        /** Decodes the image at the largest power-of-two reduction still covering w x h; a non-image gives a video frame. */
        private Bitmap decode(int w, int h) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            read(options);
            if (options.outWidth <= 0 || options.outHeight <= 0)
                return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= w && options.outHeight / (options.inSampleSize * 2) >= h)
                options.inSampleSize *= 2;
            return read(options);
        }

        /** Reads through an own stream: BitmapFactory.decodeFile's internal close fails under Robolectric on Java 17. */
        private Bitmap read(BitmapFactory.Options options) throws IOException {
            try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        }

        /** Cuts the middle part of the bitmap that has the w:h proportions. */
        private static Bitmap crop(Bitmap src, int w, int h) {
            int bw = src.getWidth(), bh = src.getHeight();
            int cw = (int) Math.min(bw, (long) bh * w / h), ch = (int) Math.min(bh, (long) bw * h / w);
            if (cw == bw && ch == bh || cw <= 0 || ch <= 0)
                return src;
            return Bitmap.createBitmap(src, (bw - cw) / 2, (bh - ch) / 2, cw, ch);
        }

        private Drawable drawable(int resId) {
            return resId != 0 ? context.getResources().getDrawable(resId, context.getTheme()) : null;
        }
    }
}
