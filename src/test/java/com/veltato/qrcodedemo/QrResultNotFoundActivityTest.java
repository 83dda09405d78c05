/*
 * Robolectric tests for QrResultNotFoundActivity, the screen for a picked picture in which no code
 * was found. setUp writes a plain white JPEG to the cache directory and opens the screen with that
 * file's path, so a rescan has no code to find. One test drags the picture and waits for the
 * rescan to report failure. Another posts decode results straight to the activity's handler and
 * follows a success into History.db and the result screen. The last closes the screen by its
 * button and by the back key.
 */
package com.veltato.qrcodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.org.wellalor.hanxincode.DatabaseHelper;
import cn.org.wellalor.hanxincode.R;

@RunWith(RobolectricTestRunner.class)
public class QrResultNotFoundActivityTest {

	private QrResultNotFoundActivity activity;

	/** Opens the screen as the picture scan does, for a white 600x600 picture. */
	@Before
	public void setUp() throws Exception {
		// Every data source given to a MediaPlayer reads as a 200 ms clip that prepares with no
		// delay, since Robolectric's shadow throws for a source it has no info for.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// Set by hand because the screen is opened directly here, not from ScanLocalImageActivity,
		// which keeps the flag true while open and clears it when the pick is cancelled.
		CaptureActivity.isLocalImage = true;
		Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		int[] pixels = new int[600 * 600];
		Arrays.fill(pixels, Color.WHITE);
		picture.setPixels(pixels, 0, 600, 0, 0, 600, 600);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrResultNotFoundActivity.class)
				.putExtra("imagePath", file.getPath());
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views are attached and laid out before a test touches them.
		activity = Robolectric.buildActivity(QrResultNotFoundActivity.class, intent).setup().get();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void dragThenLetGoRescansAndShowsTheStatus() throws Exception {
		DragImageView image = (DragImageView) activity.findViewById(R.id.qr_image_review);
		assertNotNull(image.getDrawable());
		View status = activity.findViewById(R.id.local_qr_scan_status);
		assertEquals(View.INVISIBLE, status.getVisibility());
		// Down at (100, 100), then to (60, 150): the finger moves 40 left and 50 down, and the 50
		// is what the last assert checks.
		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		touch(image, MotionEvent.ACTION_MOVE, 60, 150);
		touch(image, MotionEvent.ACTION_UP, 60, 150);
		// The worker thread takes the screenshot, then the main looper decodes it.
		for (int i = 0; i < 50 && status.getVisibility() != View.VISIBLE; i++) {
			// Sleeping gives the worker thread real time, and idle then runs what it posted to the
			// main looper; at most 50 rounds, about 5 seconds.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, status.getVisibility());
		// The shown status stays out of the square that getScreenshot reads for the next rescan.
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth(), height = display.getHeight();
		// The side is half the height, centred across, with its top at a third of the height; for
		// a 320x470 display the side is 235, x = 42 and y = 156, giving the square (42, 156)-(277,
		// 391).
		int x = (width - height / 2) / 2, y = height / 3;
		Rect square = new Rect(x, y, x + height / 2, y + height / 2);
		int[] at = new int[2];
		status.getLocationInWindow(at);
		// Both rects are in window coordinates, and Rect.intersects counts rects that only share
		// an edge as apart.
		assertFalse(Rect.intersects(square, new Rect(at[0], at[1], at[0] + status.getWidth(), at[1] + status.getHeight())));
		// The picture shows 50 pixels lower, whether the view or its image matrix moved.
		float[] matrix = new float[9];
		image.getImageMatrix().getValues(matrix);
		// The sum equals the drag's 50 only if the picture began with top 0 and no y translation;
		// a delta of 0 demands it exactly.
		assertEquals(50f, image.getTop() + matrix[Matrix.MTRANS_Y], 0f);
	}

	@Test
	public void decodeResultsReachTheHandler() {
		View status = activity.findViewById(R.id.local_qr_scan_status);
		activity.getHandler().obtainMessage(R.id.decode_failed).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, status.getVisibility());
		// What DecodeHandler sends for a square with a code.
		Message found = activity.getHandler().obtainMessage(R.id.decode_succeeded);
		Bundle bundle = new Bundle();
		bundle.putString("barcode_result", "square 7");
		bundle.putString("barcode_type", "DATA_MATRIX");
		found.setData(bundle);
		found.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		// Success must hide the status, store the text and type in history_table and start
		// QrResultActivity for a result, with the row's _id as the string extra id.
		assertEquals(View.INVISIBLE, status.getVisibility());
		IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(QrResultActivity.class.getName(), result.intent.getComponent().getClassName());
		SQLiteDatabase db = new DatabaseHelper(activity, "History.db", null, 2).getReadableDatabase();
		// The text id matches the integer _id because SQLite gives the bound value the column's
		// numeric affinity.
		Cursor row = db.rawQuery("SELECT value, qr_type FROM history_table WHERE _id = ?",
				new String[] { result.intent.getStringExtra("id") });
		assertTrue(row.moveToFirst());
		assertEquals("square 7", row.getString(0));
		assertEquals("DATA_MATRIX", row.getString(1));
		row.close();
		db.close();
		// Back from the result screen this one closes too.
		shadowOf(activity).receiveResult(result.intent, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backButtonAndBackKeyClose() {
		activity.findViewById(R.id.qr_fail_result_back).performClick();
		assertTrue(activity.isFinishing());
		QrResultNotFoundActivity other = Robolectric.buildActivity(QrResultNotFoundActivity.class,
				activity.getIntent()).setup().get();
		// Only the down event is sent, so the screen must finish on it; the stock Activity waits
		// for the up event before calling onBackPressed.
		other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}
}
