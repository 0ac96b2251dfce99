/*
 * A custom view that turns a finger drag over a 3x3 grid of dots into a string of visited dot
 * indexes. Touch events add each dot the finger comes near and report it; lifting the finger hands
 * the whole string to the listener. onDraw paints the path, a line to the finger and the dots, in
 * red while error is set. Stealth hides both the path and the highlighted dots.
 */
package secret.applock.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 3x3 dots; a drag through them gives the pattern as a string of dot indexes 0-8. */
public class PatternView extends View {
	public interface Listener {
		void onDot();
		void onPattern(String pattern);
	}

	Listener listener;
	boolean stealth, error;
	private final StringBuilder cells = new StringBuilder();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float touchX, touchY;

	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
	}

	private float cx(int i) {
		// Dot i sits at column i % 3 and row i / 3, centred in its third: dot 5 gets x = width*5/6
		// and y = height*3/6.
		return getWidth() * (i % 3 * 2 + 1) / 6f;
	}

	private float cy(int i) {
		return getHeight() * (i / 3 * 2 + 1) / 6f;
	}

	public void clear() {
		cells.setLength(0);
		error = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 24f;
		boolean show = !stealth && cells.length() > 0;
		paint.setColor(error ? Color.RED : Color.WHITE);
		for (int i = 1; show && i < cells.length(); i++) {
			int a = cells.charAt(i - 1) - '0', b = cells.charAt(i) - '0';
			canvas.drawLine(cx(a), cy(a), cx(b), cy(b), paint);
		}
		int last = show ? cells.charAt(cells.length() - 1) - '0' : 0;
		if (show && !error)
			canvas.drawLine(cx(last), cy(last), touchX, touchY, paint);
		for (int i = 0; i < 9; i++) {
			boolean on = !stealth && cells.indexOf(String.valueOf(i)) >= 0;
			paint.setColor(on && error ? Color.RED : Color.WHITE);
			canvas.drawCircle(cx(i), cy(i), on ? r * 1.6f : r, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN clears any old pattern and falls through to the move handling, so the
			// dot under the first touch counts.
			clear();
		case MotionEvent.ACTION_MOVE:
			float reach = Math.min(getWidth(), getHeight()) / 8f;
			for (int i = 0; i < 9; i++) {
				// A dot is taken only once, and only when the finger is within an eighth of the
				// view's shorter side from its centre.
				if (cells.indexOf(String.valueOf(i)) < 0 && Math.hypot(touchX - cx(i), touchY - cy(i)) < reach) {
					cells.append(i);
					listener.onDot();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (cells.length() > 0)
				listener.onPattern(cells.toString());
			break;
		}
		invalidate();
		return true;
	}
}
