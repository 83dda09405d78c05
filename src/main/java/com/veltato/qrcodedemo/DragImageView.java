/*
 * A drag adds the raw screen offset from the press point to the translation the matrix had at the
 * press, so every move is measured from the same start. It then clamps that sum to the area given
 * by setScreen_W and setScreen_H. Lifting the finger calls back the activity from setmActivity.
 * These three setters must be called before touches arrive, since the sizes start at 0.
 */
package com.veltato.qrcodedemo;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The picture on the not-found screen: a drag moves it within the screen area, and letting go
 * scans the square that shows on screen again.
 */
public class DragImageView extends ImageView {

	private QrResultNotFoundActivity mActivity;
	private int screen_W;
	private int screen_H;
	private float startX;
	private float startY;
	private final Matrix startMatrix = new Matrix();
	/**
	 * Matrix values at the press; the MTRANS and MSCALE entries are read during the drag.
	 */
	private final float[] start = new float[9];

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(QrResultNotFoundActivity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getRawX();
			startY = event.getRawY();
			// Copied because each move replaces the view's image matrix.
			startMatrix.set(getImageMatrix());
			startMatrix.getValues(start);
			break;
		case MotionEvent.ACTION_MOVE:
			if (getDrawable() != null) {
				// The picture moves through the image matrix, since the view fills the screen.
				float x = within(start[Matrix.MTRANS_X] + event.getRawX() - startX,
						screen_W - getDrawable().getIntrinsicWidth() * start[Matrix.MSCALE_X]);
				float y = within(start[Matrix.MTRANS_Y] + event.getRawY() - startY,
						screen_H - getDrawable().getIntrinsicHeight() * start[Matrix.MSCALE_Y]);
				Matrix matrix = new Matrix(startMatrix);
				// Translating by the clamped position minus the start keeps the scale of
				// startMatrix.
				matrix.postTranslate(x - start[Matrix.MTRANS_X], y - start[Matrix.MTRANS_Y]);
				setImageMatrix(matrix);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mActivity != null) {
				// Every lift, even after a plain tap, scans again.
				mActivity.scanScreenShotImage();
			}
			break;
		}
		return true;
	}

	/**
	 * Keeps an edge between 0 and the room left over, which is negative for a picture larger than
	 * the area.
	 */
	private static float within(float value, float room) {
		// With screen_W 480, a picture 600 wide at scale 1 has room -120 and its edge stays in
		// [-120, 0]; one 400 wide has room 80 and stays in [0, 80].
		return Math.max(Math.min(value, Math.max(0, room)), Math.min(0, room));
	}
}
