package com.veltato.qrcodedemo;

import android.content.Context;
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
	private int startX;
	private int startY;
	private int startLeft;
	private int startTop;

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
			startX = (int) event.getRawX();
			startY = (int) event.getRawY();
			startLeft = getLeft();
			startTop = getTop();
			break;
		case MotionEvent.ACTION_MOVE:
			int left = within(startLeft + (int) event.getRawX() - startX, screen_W - getWidth());
			int top = within(startTop + (int) event.getRawY() - startY, screen_H - getHeight());
			layout(left, top, left + getWidth(), top + getHeight());
			break;
		case MotionEvent.ACTION_UP:
			if (mActivity != null) {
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
	private static int within(int value, int room) {
		return Math.max(Math.min(value, Math.max(0, room)), Math.min(0, room));
	}
}
