/*
 * onDraw works everything out from the current size and resultBitmap, so the two draw methods only
 * set that field and invalidate.
 */
package com.veltato.qrcodedemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the camera preview: masks all but the centred square that DecodeHandler reads, whose
 * side is half the width, and shows the result bitmap in it once there is one.
 */
public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x60000000;
	private static final int RESULT_COLOR = 0xb0000000;
	private static final int FRAME_COLOR = 0xff00ff00;

	private final Paint paint = new Paint();
	/**
	 * Null while scanning; once set, it darkens the mask and replaces the green frame.
	 */
	private Bitmap resultBitmap;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// For a 480 by 800 view the square runs from (120, 280) to (360, 520). Its sides sit at a
		// quarter and three quarters of the width, and its top and bottom a quarter width either
		// side of the middle.
		Rect frame = new Rect(width / 4, height / 2 - width / 4, width * 3 / 4, height / 2 + width / 4);

		paint.setColor(resultBitmap != null ? RESULT_COLOR : MASK_COLOR);
		// Four bands around the square leave its inside uncovered.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		if (resultBitmap != null) {
			// Paint alpha also applies to bitmaps, so it is raised to full; otherwise the alpha of
			// RESULT_COLOR would fade the result.
			paint.setAlpha(0xff);
			canvas.drawBitmap(resultBitmap, null, frame, paint);
		} else {
			paint.setColor(FRAME_COLOR);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRect(frame, paint);
			// Back to FILL, because the same Paint draws the bands on the next pass.
			paint.setStyle(Paint.Style.FILL);
		}
	}

	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}
}
