/*
 * Slides the child buttons of a view group out into a fan and back again with translate
 * animations. startAnimationsIn gives children 0 to 5 target offsets that form an arc above their
 * resting place, mirrored left and right. startAnimationsOut plays the same offsets in reverse,
 * back to zero. Both methods write the four static offset fields as shared scratch before each
 * slideView call, so they must not run at the same time.
 */
package com.veltato.qrcodedemo;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

public class MyAnimations {
	private static int fromX = 0;
	private static int toX = 0;
	private static int fromY = 0;
	private static int toY = 0;
	
	/**
	 * Offsets are integer fractions of the screen size, and the divisions truncate toward zero.
	 * With a 720 by 1280 screen, child 1 ends at +180, -128 and child 2 at +80, -213. Every child
	 * must be an ImageButton, or the cast throws ClassCastException.
	 */
	public static void startAnimationsIn(ViewGroup viewgroup, int duration, int screenWidth, int screenHeight) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			if (i == 0) {
				fromX = 0;
				toX = screenWidth / 3;
				fromY = 0;
				toY = 0;
			} else if (i == 1) {
				fromX = 0;
				toX = screenWidth / 4;
				fromY = 0;
				toY = -screenHeight / 10;
			} else if (i == 2) {
				fromX = 0;
				toX = screenWidth / 9;
				fromY = 0;
				toY = -screenHeight / 6;
			} else if (i == 3) {
				fromX = 0;
				toX = -screenWidth / 9;
				fromY = 0;
				toY = -screenHeight / 6;
			} else if (i == 4) {
				fromX = 0;
				toX = -screenWidth / 4;
				fromY = 0;
				toY = -screenHeight / 10;
			} else if (i == 5) {
				fromX = 0;
				toX = -screenWidth / 3;
				fromY = 0;
				toY = 0;
			}

			slideView((ImageButton) viewgroup.getChildAt(i), fromX, toX, fromY,
					toY, duration, true);
		}
	}

	/**
	 * Each child starts at the offset that startAnimationsIn moved it to and returns to zero.
	 * These values must stay equal to those in startAnimationsIn for the buttons to travel back
	 * along the same line.
	 */
	public static void startAnimationsOut(ViewGroup viewgroup, int duration, int screenWidth, int screenHeight) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			if (i == 0) {
				fromX = screenWidth / 3;
				toX = 0;
				fromY = 0;
				toY = 0;
			} else if (i == 1) {
				fromX = screenWidth / 4;
				toX = 0;
				fromY = -screenHeight / 10;
				toY = 0;
			} else if (i == 2) {
				fromX = screenWidth / 9;
				toX = 0;
				fromY = -screenHeight / 6;
				toY = 0;
			} else if (i == 3) {
				fromX = -screenWidth / 9;
				toX = 0;
				fromY = -screenHeight / 6;
				toY = 0;
			} else if (i == 4) {
				fromX = -screenWidth / 4;
				toX = 0;
				fromY = -screenHeight / 10;
				toY = 0;
			} else if (i == 5) {
				fromX = -screenWidth / 3;
				toX = 0;
				fromY = 0;
				toY = 0;
			}

			slideView((ImageButton) viewgroup.getChildAt(i), fromX, toX, fromY,
					toY, duration, false);
		}
	}

	private static void slideView(final  ImageButton imageBtn, final float fromXDelta, final float toXDelta, final float fromYDelta,
			final float toYDelta, int duration, final boolean isStart) {
		imageBtn.setVisibility(View.VISIBLE);
		if (!isStart) {
			// The way back is measured from the layout position, so the next layout pass first
			// undoes the fanned position that the way out moved into the layout.
			imageBtn.requestLayout();
		}
		// The deltas are pixel offsets from the button's layout position; a TranslateAnimation
		// moves only what is drawn, not the bounds that receive touches.
		TranslateAnimation animation = new TranslateAnimation(fromXDelta,
				toXDelta, fromYDelta, toYDelta);
		animation.setDuration(duration);
		animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After sliding out, the bounds are shifted by the same delta, so the button
				// stays, and can be tapped, where the animation left it. clearAnimation comes
				// first so no finished transform is left on top of the new position. At the end of
				// the way back nothing changes and the button stays visible.
				if (isStart) {
					imageBtn.clearAnimation();
					int left = imageBtn.getLeft() + (int)(toXDelta-fromXDelta);
					int top = imageBtn.getTop()+(int)(toYDelta-fromYDelta);
					int width = imageBtn.getWidth();
					int height = imageBtn.getHeight();
					imageBtn.layout(left, top, left+width, top+height);
				}				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}			
		});
		imageBtn.startAnimation(animation);
	}
}
