/*
 * Decodes the image at about screen size and computes a centred crop rectangle with the screen's
 * aspect ratio. A custom view draws that rectangle over the image. Save cuts out the rectangle and
 * writes it as a JPEG at quality 100. Save and Cancel both finish, but only a completed write sets
 * RESULT_OK, so every other exit leaves the result cancelled.
 */
package com.drasaria.lockapps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import calculator.applock.AppLockHelper;
import calculator.applock.LockMessages;

import com.calculatorvault.hideapps.photosvideos.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the gallery image of the "path" extra with the largest centred part of the screen's shape
 * framed; Save writes that part as files/lock_bg.jpg (the lock screens' background) and returns
 * RESULT_OK.
 */
public class CropBgActivity extends Activity implements View.OnClickListener {
	Bitmap bitmap;
	Rect crop;
	DisplayMetrics metrics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_bg);
		AppLockHelper.applyNightMode(findViewById(R.id.viewNightMode));
		metrics = getResources().getDisplayMetrics();
		bitmap = AppLockHelper.decodeFileBitmap(getIntent().getStringExtra("path"), metrics.widthPixels,
				metrics.heightPixels);
		if (bitmap == null) {
			LockMessages.show(this, "Error setting gallery background\n try again");
			finish();
			return;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// cw and ch give the largest rectangle with the screen's proportions inside the image, and
		// the long casts keep the products from overflowing. For a 2000x1000 image on a 1080x1920
		// screen, cw is min(2000, 562) = 562 and ch is min(1000, 3555) = 1000.
		int cw = (int) Math.min(w, (long) h * metrics.widthPixels / metrics.heightPixels);
		int ch = (int) Math.min(h, (long) w * metrics.heightPixels / metrics.widthPixels);
		// For that example, left is (2000-562)/2 = 719 and top is 0, so the crop spans x 719 to
		// 1281 and y 0 to 1000.
		crop = new Rect((w - cw) / 2, (h - ch) / 2, (w - cw) / 2 + cw, (h - ch) / 2 + ch);
		((FrameLayout) findViewById(R.id.flCropArea)).addView(new CropView(this));
		findViewById(R.id.btnCropSave).setOnClickListener(this);
		findViewById(R.id.btnCropCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnCropSave) {
			// The region is copied out in the decoded bitmap's pixels, which are the same units
			// crop uses.
			Bitmap out = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
			// no bigger than the screen: the lock screens show it full screen
			if (out.getWidth() > metrics.widthPixels)
				out = Bitmap.createScaledBitmap(out, metrics.widthPixels, metrics.heightPixels, true);
			try {
				// A fixed name means each save replaces the previous background.
				FileOutputStream stream = new FileOutputStream(new File(getFilesDir(), "lock_bg.jpg"));
				out.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				stream.close();
				// The result is set only after the file has been written and closed.
				setResult(RESULT_OK);
			} catch (IOException e) {
				LockMessages.show(this, "Error setting gallery background\n try again");
			}
		}
		// Cancel and a failed write both reach this line without a result, so the caller sees a
		// cancellation.
		finish();
	}

	/** The image fitted to the view, the part outside the crop dimmed and the crop framed. */
	class CropView extends View {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		CropView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// scale fits the whole bitmap in the view, and translate centres it. After
			// canvas.scale, all drawing uses bitmap pixel coordinates, so crop is drawn without
			// conversion.
			float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			canvas.translate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
			canvas.scale(scale, scale);
			canvas.drawBitmap(bitmap, 0, 0, null);
			canvas.save();
			canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// Clipping to the bitmap minus the crop makes the translucent black darken only the
			// image outside the crop, not the bars around it. restore then removes the clip before
			// the frame is drawn.
			canvas.clipRect(crop, Region.Op.DIFFERENCE);
			canvas.drawColor(0x99000000);
			canvas.restore();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			// The width is divided by scale so that the frame stays 2 dp wide on screen after the
			// canvas scaling.
			paint.setStrokeWidth(AppLockHelper.dpToPx(2, getContext()) / scale);
			canvas.drawRect(crop, paint);
		}
	}
}
