/*
 * Builds a help screen with two tappable link lines and two tappable rows. One row opens the about
 * screen with a slide-in from the right. The other asks the system to show this app's store page.
 * Back-key handling finishes with the reverse slide, so the two transitions mirror each other.
 */
package cn.org.wellalor.hanxincode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutHelpActivity extends Activity {
	public LinearLayout mBack;
	private LinearLayout mMoreAbout;
	private LinearLayout mMoreLike;
	private TextView mWeiboHanxinma;
	private TextView mJishuzhichi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about_help);

		mWeiboHanxinma = (TextView) findViewById(R.id.weibo_hanxinma);
		SpannableString sp = new SpannableString("汉信码");
		// The span covers characters 0 to 3, exactly the three-character text, so the whole line
		// is one link; the LinkMovementMethod set below is what lets the span react to taps.
		sp.setSpan(new URLSpan("http://weibo.com/u/example"), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mWeiboHanxinma.setText(sp);
		mWeiboHanxinma.setMovementMethod(LinkMovementMethod.getInstance());

		mJishuzhichi = (TextView) findViewById(R.id.jishuzhichi);
		SpannableString spjs = new SpannableString("powered by vendor co.");
		// End index 21 equals the length of the credit string; editing the text without adjusting
		// it either shortens the link or makes setSpan throw for an out-of-range end.
		spjs.setSpan(new URLSpan("http://www.vendor.example"), 0, 21,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mJishuzhichi.setText(spjs);
		mJishuzhichi.setMovementMethod(LinkMovementMethod.getInstance());

		mMoreAbout = (LinearLayout) findViewById(R.id.layout_about_about);
		mMoreAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AboutHelpActivity.this, AboutAboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);	
			}
		});
		// Returning false leaves the touch unconsumed, so the row's normal click handling still
		// runs and onClick fires.
		mMoreAbout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});

		mMoreLike = (LinearLayout) findViewById(R.id.layout_about_like);
		mMoreLike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				Intent intent = new Intent(Intent.ACTION_VIEW);

				// Opens this app's own store listing via a market: URI. If no app handles that
				// scheme, the tap does nothing.
				intent.setData(Uri.parse("market://details?id="
						+ getPackageName()));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		mMoreLike.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
	}

	/**
	 * Same routing as the about screen: both down and up back events reach onKeyDown, which
	 * finishes only on the down event.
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
