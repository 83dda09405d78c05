/*
 * Checks that MoYinActivity shows one child activity at a time through its LocalActivityManager:
 * the scan screen at start, then create, history and about as radio buttons 1 to 3 are clicked.
 * Each check finds the child by its id string and requires the container to hold exactly that
 * child's decor view.
 */
package cn.org.wellalor.hanxincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ViewGroup;

import com.veltato.qrcodedemo.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoYinActivityTest {

	@Test
	public void startShowsScanAndEachTabShowsItsScreen() {
		MoYinActivity main = Robolectric.buildActivity(MoYinActivity.class).setup().get();
		assertShows(main, "scan", CaptureActivity.class);
		int[] buttons = { R.id.radio_button1, R.id.radio_button2, R.id.radio_button3 };
		String[] ids = { "create", "history", "about" };
		Class<?>[] screens = { CreateActivity.class, HistoryActivity.class, AboutHelpActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// The switch may be posted to the main looper, so the looper is drained before
			// checking.
			ShadowLooper.idleMainLooper();
			assertShows(main, ids[i], screens[i]);
		}
	}

	private static void assertShows(MoYinActivity main, String id, Class<?> screen) {
		Activity child = main.getLocalActivityManager().getActivity(id);
		assertEquals(screen, child.getClass());
		ViewGroup container = (ViewGroup) main.findViewById(R.id.container);
		// Exactly one child shows that the previous screen's view was removed, not stacked under
		// the new one.
		assertEquals(1, container.getChildCount());
		assertSame(child.getWindow().getDecorView(), container.getChildAt(0));
	}
}
