/*
 * Robolectric tests for the help screen: its two link texts, its two clickable rows, and the back
 * key there and on the about screen. The helpers take any activity and view id, so each test only
 * builds a screen and names what to check.
 */
package cn.org.wellalor.hanxincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutHelpActivityTest {

	private static void assertLink(Activity activity, int id, String url) {
		Spanned text = (Spanned) ((TextView) activity.findViewById(id)).getText();
		URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals(1, spans.length);
		assertEquals(url, spans[0].getURL());
		// The span must run from 0 to the text's length, so the whole label is the link rather
		// than part of it.
		assertEquals(0, text.getSpanStart(spans[0]));
		assertEquals(text.length(), text.getSpanEnd(spans[0]));
	}

	private static void assertBackFinishes(Activity activity) {
		// A back key up alone must leave the screen open and the down that follows must finish it,
		// so the screens act on key down.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bothLinkTextsCarryTheirUrlSpans() {
		AboutHelpActivity help = Robolectric.buildActivity(AboutHelpActivity.class).setup().get();
		assertLink(help, R.id.weibo_hanxinma, "http://weibo.com/u/example");
		assertLink(help, R.id.jishuzhichi, "http://www.vendor.example");
	}

	@Test
	public void aboutOpensTheAboutScreenAndLikeOpensTheStorePage() {
		AboutHelpActivity help = Robolectric.buildActivity(AboutHelpActivity.class).setup().get();
		help.findViewById(R.id.layout_about_about).performClick();
		// getNextStartedActivity hands out started intents one at a time, so each click is checked
		// right after it.
		Intent about = shadowOf(help).getNextStartedActivity();
		assertEquals(AboutAboutActivity.class.getName(), about.getComponent().getClassName());
		help.findViewById(R.id.layout_about_like).performClick();
		Intent store = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store intent must be a view of the market details page for this app's own package
		// name.
		assertEquals("market://details?id=" + help.getPackageName(), store.getDataString());
	}

	@Test
	public void backKeyFinishesEachScreen() {
		assertBackFinishes(Robolectric.buildActivity(AboutHelpActivity.class).setup().get());
		assertBackFinishes(Robolectric.buildActivity(AboutAboutActivity.class).setup().get());
	}
}
