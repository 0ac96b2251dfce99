// Stand-in for the PhotoView library: an ImageView that zooms with two fingers (1x to 4x) and pans while zoomed.
package com.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    /**
     * Fixed at 4x here, whereas PhotoView's default maximum scale is 3x and setMaximumScale can
     * change it.
     */
    private static final float MAX_ZOOM = 4f;
    private final ScaleGestureDetector scaler;
    private float lastX, lastY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = Math.max(1f, Math.min(MAX_ZOOM, getScaleX() * detector.getScaleFactor()));
                // Scales the whole view, so its own bounds grow, whereas PhotoView scales the
                // image inside the view through a matrix.
                setScaleX(zoom);
                setScaleY(zoom);
                pan(0, 0);
                return true;
            }
        });
    }

    /** Moves the zoomed view, keeping its edges from coming inside the frame. */
    private void pan(float dx, float dy) {
        float maxX = (getScaleX() - 1f) * getWidth() / 2, maxY = (getScaleY() - 1f) * getHeight() / 2;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }

    /** While zoomed (or pinching) the pager is kept from taking the gesture for a swipe. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaler.onTouchEvent(event);
        boolean zoomed = getScaleX() > 1f;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && zoomed && !scaler.isInProgress() && event.getPointerCount() == 1)
            pan(event.getRawX() - lastX, event.getRawY() - lastY);
        lastX = event.getRawX();
        lastY = event.getRawY();
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
        return true;
    }
}
