// Stand-in for the Google Mobile Ads SDK (no ad network here): nothing ever loads, so the banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends a plain View with no children, whereas the SDK's AdView is a ViewGroup that holds the
 * ad.
 */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Callers set the listener after loadAd, so the failure is posted to reach it. */
    public void loadAd(AdRequest request) {
        post(() -> {
            if (listener != null)
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }

    /** An empty banner takes no room unless the layout gives it an exact size. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(resolveSize(0, widthSpec), resolveSize(0, heightSpec));
    }
}
