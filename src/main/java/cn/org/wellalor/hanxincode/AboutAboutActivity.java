/*
 * Shows a static about screen from a layout and closes it on the back key with a
 * slide-to-the-right exit animation.
 */
package cn.org.wellalor.hanxincode;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class AboutAboutActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about_about);
	}
	
	/**
	 * Back events of either action go to onKeyDown, which reads the key code from the event itself
	 * and acts only on ACTION_DOWN; other keys get default dispatch, but false is returned either
	 * way.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return onKeyDown(event.getAction(), event);
		}
		super.dispatchKeyEvent(event);
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
				break;
			}
		}
		return false;
	}
	
}
