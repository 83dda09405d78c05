/*
 * Robolectric tests for ScanLocalImageActivity, the picture scan. Opening it starts a gallery pick
 * with request code 102. pick() answers that pick with a JPEG written to the cache directory and
 * runs the main looper so the decode finishes. A picture with a code must be stored in History.db
 * and open QrResultActivity. One without a code must show a thumbnail and a dialog that leads to
 * QrResultNotFoundActivity or back to the gallery, and a cancelled pick must close the screen.
 */
package com.veltato.qrcodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.org.wellalor.hanxincode.DatabaseHelper;
import cn.org.wellalor.hanxincode.R;
import cn.org.wellalor.hanxincode.utils.CodeGenerator;

import com.veltato.encoder.QrcodeEncoderApi;

@RunWith(RobolectricTestRunner.class)
public class ScanLocalImageActivityTest {

	private ScanLocalImageActivity activity;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// The tests count on the first gallery pick being started by the time setup() returns.
		activity = Robolectric.buildActivity(ScanLocalImageActivity.class).setup().get();
	}

	/**
	 * A white 600x600 JPEG, with the code near its top-left corner when text is not
	 * null: decoded with inSampleSize 3 under LEGACY it gives the top-left 200x200, which is
	 * between half and twice the 320-pixel window width, so it is not rescaled.
	 */
	private File picture(Bitmap code) throws Exception {
		Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		int[] pixels = new int[600 * 600];
		Arrays.fill(pixels, Color.WHITE);
		picture.setPixels(pixels, 0, 600, 0, 0, 600, 600);
		// The code is copied through the start of the buffer with stride side, then drawn at (40,
		// 40). It must be square, as only its width is read, and at most 560 pixels so it stays
		// inside the picture.
		if (code != null) {
			int side = code.getWidth();
			code.getPixels(pixels, 0, side, 0, 0, side, side);
			picture.setPixels(pixels, 0, side, 40, 40, side, side);
		}
		// The name is the same on every call, so a later picture replaces the earlier file.
		File file = new File(activity.getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Reads the stored text of history row id, failing the test when there is no such row.
	 */
	private String stored(String id) {
		SQLiteDatabase db = new DatabaseHelper(activity, "History.db", null, 2).getReadableDatabase();
		Cursor row = db.rawQuery("SELECT value FROM history_table WHERE _id = ?", new String[] { id });
		assertTrue(row.moveToFirst());
		String value = row.getString(0);
		row.close();
		db.close();
		return value;
	}

	/** Plays the gallery: answers the open pick with the file and lets the decode run. */
	private void pick(File file) {
		// getNextStartedActivityForResult removes the entry it returns, so the same start is never
		// seen twice.
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(102, pick.requestCode);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pictureWithCodeIsStoredAndOpensTheResult() throws Exception {
		pick(picture(CodeGenerator.Create2DCodeQR("picture scan 42", 0)));
		IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(QrResultActivity.class.getName(), result.intent.getComponent().getClassName());
		assertEquals("picture scan 42", stored(result.intent.getStringExtra("id")));
		// Coming back from the result screen opens the gallery again.
		shadowOf(activity).receiveResult(result.intent, Activity.RESULT_OK, null);
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void gbkCodeIsReadAsGbk() throws Exception {
		// 61 62 D6 D0: the bytes that are not UTF-8 are the last four of the text.
		byte[] gbk = "ab中".getBytes("GBK");
		// The GBK bytes go into the symbol as they are; since they are not valid UTF-8, reading
		// back "ab中" shows the app chose GBK.
		pick(picture(CodeGenerator.convertStringToBitmap(new QrcodeEncoderApi().encodeBytes(gbk, gbk.length, 1, true))));
		assertEquals("ab中", stored(shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("id")));
	}

	@Test
	public void pictureWithoutCodeShowsThumbnailAndDialog() throws Exception {
		File file = picture(null);
		pick(file);
		// The thumbnail is expected as the first child of the layout's root view, with a drawable
		// set.
		ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Clicking OK must both start the not-found screen and dismiss the dialog.
		dialog.findViewById(R.id.local_scan_ok_btn).performClick();
		IntentForResult notFound = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(QrResultNotFoundActivity.class.getName(), notFound.intent.getComponent().getClassName());
		assertEquals(file.getPath(), notFound.intent.getStringExtra("imagePath"));
		assertFalse(dialog.isShowing());
		// Back from the not-found screen the gallery opens again; this time the dialog is cancelled.
		shadowOf(activity).receiveResult(notFound.intent, Activity.RESULT_CANCELED, null);
		// pick() first checks that closing the not-found screen led to a new gallery pick, then
		// answers it with the same file.
		pick(file);
		Dialog again = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.local_scan_cancel_btn).performClick();
		assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		assertFalse(again.isShowing());
	}

	@Test
	public void cancelledPickClosesTheScreen() {
		assertTrue(CaptureActivity.isLocalImage);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// A cancelled pick carries no data, so the result intent is null.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
		// The flag is static and outlives the activity, so closing the screen must reset it.
		assertFalse(CaptureActivity.isLocalImage);
	}
}
