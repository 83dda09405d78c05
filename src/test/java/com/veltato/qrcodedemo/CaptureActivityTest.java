/*
 * Robolectric tests of CaptureActivity, the scanning screen. Camera preview frames are delivered
 * through ShadowCamera's preview callback and decoded off the main thread, so waitFor polls with
 * real sleeps while draining the main looper. Other tests drive the fan-out menu of six composer
 * buttons, the three settings toggles stored in "Setting_Pref", the flash button and the buttons
 * that open other screens. The camera is reached through CameraManager's shared instance, whose
 * private camera field is read by reflection after the surface callbacks have opened it. tearDown
 * pauses the activity so that camera is released before the next test.
 */
package com.veltato.qrcodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import cn.org.wellalor.hanxincode.AboutHelpActivity;
import cn.org.wellalor.hanxincode.CreateActivity;
import cn.org.wellalor.hanxincode.DatabaseHelper;
import cn.org.wellalor.hanxincode.HistoryActivity;
import cn.org.wellalor.hanxincode.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltato.qrcodedemo.camera.CameraManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	private ActivityController<CaptureActivity> controller;
	private CaptureActivity activity;

	@Before
	public void setUp() {
		// Any media source gets info with a duration of 100 ms and no preparation delay, so media
		// players the activity creates can prepare under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// onPause closes the camera that CameraManager keeps across tests.
		controller.pause().stop().destroy();
	}

	@Test
	public void frameWithoutCodeAsksForAnotherAndFrameWithQrCodeIsStoredAndShown() throws Exception {
		Camera camera = openCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A 4:2:0 preview frame holds width × height luminance bytes followed by half as many
		// chroma bytes, hence the factor 3/2.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		// A clone is delivered because the same array is drawn on later; the all-white frame holds
		// no code.
		shadowOf(camera).invokePreviewCallback(frame.clone());
		// Once the failed frame has been handled, a preview callback is registered again for the
		// next frame; waiting for that ensures decoding finished before checking that nothing was
		// stored.
		waitFor(() -> ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null);
		assertEquals(0, DatabaseUtils.queryNumEntries(history(), "history_table"));

		String text = "hanxin camera scan";
		// The code fills a square centred in the frame, e.g. a 640×480 preview gives side 300,
		// left 170 and top 90.
		int side = size.width / 2 - 20;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		int left = (size.width - side) / 2, top = (size.height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				// Only the luminance plane is written, row-major at (top + y) × width + left + x,
				// with 0 for dark modules and 0xFF for light ones.
				frame[(top + y) * size.width + left + x] = code.get(x, y) ? 0 : (byte) 0xFF;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// A successful decode stores the text and starts QrResultActivity for a result; the "id"
		// extra must point at the stored row, and that row must be the only one.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(101, result.requestCode);
		Intent started = result.intent;
		assertEquals(QrResultActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(text, DatabaseUtils.stringForQuery(history(), "SELECT value FROM history_table WHERE _id=?",
				new String[] { started.getStringExtra("id") }));
		assertEquals(1, DatabaseUtils.queryNumEntries(history(), "history_table"));
	}

	@Test
	public void showHideFansTheSixButtonsOutAndBack() {
		ViewGroup wrapper = (ViewGroup) activity.findViewById(R.id.composer_buttons_wrapper);
		View showHide = activity.findViewById(R.id.composer_buttons_show_hide_button);
		// Start positions are recorded so the test can tell that each button moved away and later
		// came back.
		int[][] start = new int[6][];
		for (int i = 0; i < 6; i++) {
			start[i] = new int[] { wrapper.getChildAt(i).getLeft(), wrapper.getChildAt(i).getTop() };
		}
		showHide.performClick();
		// One second of looper time lets the fan-out animations run to their end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.collapse_button_click_style, shadowOf(showHide.getBackground()).getCreatedFromResId());
		for (int i = 0; i < 6; i++) {
			View button = wrapper.getChildAt(i);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertFalse("button " + i + " fanned out", Arrays.equals(start[i], new int[] { button.getLeft(), button.getTop() }));
		}
		showHide.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.collapse_button_unclick_style, shadowOf(showHide.getBackground()).getCreatedFromResId());
		for (int i = 0; i < 6; i++) {
			View button = wrapper.getChildAt(i);
			// After collapsing, each button must be either hidden or back at its starting
			// position.
			assertTrue("button " + i + " back from " + button.getLeft() + "," + button.getTop(), button.getVisibility() != View.VISIBLE
					|| Arrays.equals(start[i], new int[] { button.getLeft(), button.getTop() }));
		}
	}

	@Test
	public void settingButtonsFlipTheirPersistedSettings() {
		// The menu is opened first so its buttons can take clicks.
		activity.findViewById(R.id.composer_buttons_show_hide_button).performClick();
		ViewGroup wrapper = (ViewGroup) activity.findViewById(R.id.composer_buttons_wrapper);
		String[] keys = { "isAutoOpenEnabled", "isVibrateEnabled", "isSoundEnabled" };
		boolean[] defaults = { false, true, true };
		int[] on = { R.drawable.autolink_click, R.drawable.vibrate_click, R.drawable.scan_sound_click };
		int[] off = { R.drawable.autolink, R.drawable.vibrate, R.drawable.scan_sound };
		SharedPreferences prefs = activity.getSharedPreferences("Setting_Pref", Context.MODE_PRIVATE);
		for (int i = 0; i < 3; i++) {
			// Children 2 to 4 are the settings toggles; 0 and 1 open screens and 5 is the flash.
			View button = wrapper.getChildAt(2 + i);
			// Each toggle is clicked twice, first away from its default and then back to it.
			for (boolean expected : new boolean[] { !defaults[i], defaults[i] }) {
				button.performClick();
				// The fallback !expected makes a missing key fail the check.
				assertEquals(expected, prefs.getBoolean(keys[i], !expected));
				assertEquals(expected ? on[i] : off[i], shadowOf(button.getBackground()).getCreatedFromResId());
			}
		}
	}

	@Test
	public void flashTurnsTheTorchOnThenOffAfterItsWait() {
		Camera camera = openCamera();
		View flash = ((ViewGroup) activity.findViewById(R.id.composer_buttons_wrapper)).getChildAt(5);
		for (String mode : new String[] { Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF }) {
			flash.performClick();
			// The flash button is disabled while the torch command runs and enabled again
			// afterwards, so waiting for it to be enabled means the mode has been applied.
			assertFalse(flash.isEnabled());
			waitFor(flash::isEnabled);
			assertEquals(mode, camera.getParameters().getFlashMode());
		}
	}

	@Test
	public void buttonsOpenTheirScreens() {
		ViewGroup wrapper = (ViewGroup) activity.findViewById(R.id.composer_buttons_wrapper);
		View[] buttons = { wrapper.getChildAt(0), wrapper.getChildAt(1),
				activity.findViewById(R.id.local_image_scan_btn), activity.findViewById(R.id.generate_code_btn) };
		Class<?>[] screens = { AboutHelpActivity.class, HistoryActivity.class, ScanLocalImageActivity.class,
				CreateActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	@Config(shadows = BrokenCamera.class)
	public void cameraThatCannotOpenShowsTheBugDialogWhoseOkFinishes() {
		surfaceCreated();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.msg_camera_framework_bug), shadowOf(dialog).getMessage().toString());
		assertNull(activity.getHandler());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	/** A phone whose camera is taken or broken: open() throws, as Camera.open does there. */
	@Implements(Camera.class)
	public static class BrokenCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/**
	 * The shadow SurfaceView never creates a surface by itself, so its holder callbacks are fired
	 * by hand; the activity's callback is what opens the camera.
	 */
	private void surfaceCreated() {
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
	}

	private Camera openCamera() {
		surfaceCreated();
		// CameraManager.get() returns the instance shared by all tests; its camera field is set
		// only after a successful open.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		assertNotNull(camera);
		return camera;
	}

	/**
	 * Opens the same database name and version the app writes to.
	 */
	private SQLiteDatabase history() {
		return new DatabaseHelper(activity, "History.db", null, 2).getReadableDatabase();
	}

	/**
	 * Up to 100 rounds of 50 ms, about five seconds, draining the main looper each round so
	 * results posted from the decode thread arrive; the final idle and assert fail the test if the
	 * condition never held.
	 */
	private static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		ShadowLooper.idleMainLooper();
		assertTrue(condition.getAsBoolean());
	}
}
