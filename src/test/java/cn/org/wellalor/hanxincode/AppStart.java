/*
 * Prints rather than asserts: it fails only if a step throws, and its output names the launcher
 * and the class each tab shows.
 */
package cn.org.wellalor.hanxincode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host here: `mvn -q test -Dtest=AppStart`. It builds the
 * manifest's launcher activity, plays the phone's part for the preview surface and prints which
 * screen each tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher comes from the manifest's launch intent, so the cast to MoYinActivity below
		// fails if the manifest names another activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		MoYinActivity main = (MoYinActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("launcher: " + launcher.getSimpleName());
		// The scan screen exists right after setup, because onCreate checked the first tab.
		Activity scan = main.getLocalActivityManager().getActivity("scan");
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		// Robolectric makes no real surface, so each callback registered on the preview holder
		// gets surfaceCreated by hand.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		String[] tabs = { "scan", "create", "history", "about" };
		int[] buttons = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3 };
		// Going from last to first switches away from scan and comes back to it at the end;
		// checking the first button while it is already checked would change nothing.
		for (int i = buttons.length - 1; i >= 0; i--) {
			RadioButton button = (RadioButton) main.findViewById(buttons[i]);
			button.setChecked(true);
			// getActivity looks the screen up by the key that onCheckedChanged used for this
			// button.
			System.out.println("tab " + button.getText() + ": "
					+ main.getLocalActivityManager().getActivity(tabs[i]).getClass().getSimpleName());
		}
	}
}
