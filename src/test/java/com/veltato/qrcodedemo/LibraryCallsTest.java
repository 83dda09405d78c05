/*
 * Direct calls into helpers that have no screen of their own: BarcodeSplitter.split on key:value
 * records, BarcodeUtil's charset checks and saveToDB, and the scaling of an image file to the
 * window width in ActivityHelper.getPropertyBitmap. A bare Activity supplies the context, cache
 * directory and WindowManager.
 */
package com.veltato.qrcodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.veltato.qrcodedemo.utils.ActivityHelper;
import com.veltato.qrcodedemo.utils.BarcodeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	// A JPEG of w x h pixels; decodeFile with inSampleSize 3 gives w/3 x h/3.
	private String jpeg(int w, int h) throws Exception {
		// The file is named after its size, so images of different sizes do not overwrite each
		// other.
		File file = new File(activity.getCacheDir(), w + "x" + h + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	private static void assertSize(int w, int h, Bitmap bitmap) {
		assertEquals(w + "x" + h, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	@Test
	public void splitGivesPairsWithEscapesRestored() {
		// Pieces are split on ';' and keyed by the text before ':'; "junk" has no ':' and is
		// dropped. In "a%1b%2c%21", %1 becomes ';' and %2 becomes '%', so the trailing "%21"
		// becomes "%1".
		Map<String, String> pairs = BarcodeSplitter.split("N:张三;URL:http://a.cn;X:a%1b%2c%21;junk");
		assertEquals(3, pairs.size());
		assertEquals("张三", pairs.get("N"));
		assertEquals("http://a.cn", pairs.get("URL"));
		assertEquals("a;b%c%1", pairs.get("X"));
		// When no piece holds a pair, split returns null rather than an empty map.
		assertNull(BarcodeSplitter.split("no pair;here"));
	}

	@Test
	public void isUtf8AndIsCharset() {
		byte[] utf8 = "ab汉信".getBytes(StandardCharsets.UTF_8);
		assertTrue(BarcodeUtil.isUTF8(utf8, 0, utf8.length));
		byte[] gbk = "汉信码".getBytes(Charset.forName("GBK"));
		assertFalse(BarcodeUtil.isUTF8(gbk, 0, gbk.length));
		// srcLength is the end index: GBK "信" at index 3 is outside [0, 3), inside [3, 5).
		byte[] mixed = { (byte) 0xE6, (byte) 0xB1, (byte) 0x89, (byte) 0xD0, (byte) 0xC5 };
		assertTrue(BarcodeUtil.isUTF8(mixed, 0, 3));
		assertFalse(BarcodeUtil.isUTF8(mixed, 3, 5));

		assertTrue(BarcodeUtil.isCharset("UTF-8", utf8, 0, utf8.length));
		assertTrue(BarcodeUtil.isCharset("GBK", gbk, 0, gbk.length));
		// "ab" is plain ASCII, so its first two bytes pass, while the whole array including CJK
		// bytes does not.
		assertTrue(BarcodeUtil.isCharset("US-ASCII", utf8, 0, 2));
		assertFalse(BarcodeUtil.isCharset("US-ASCII", utf8, 0, utf8.length));
		// An unknown charset name yields false instead of an exception.
		assertFalse(BarcodeUtil.isCharset("x-no-such-charset", utf8, 0, utf8.length));
	}

	@Test
	public void getPropertyBitmapKeepsTheWidthBetweenHalfAndTwiceTheWindow() throws Exception {
		WindowManager wm = activity.getWindowManager();
		assertNull(ActivityHelper.getPropertyBitmap(null, wm));
		int w = wm.getDefaultDisplay().getWidth();
		// Wider than twice the window: decoded 4w x 200, shrunk to 2w x 100.
		assertSize(2 * w, 100, ActivityHelper.getPropertyBitmap(jpeg(12 * w, 600), wm));
		// Narrower than half: decoded w/4 x w/4, enlarged to w/2 x w/2.
		int quarter = w / 4;
		// Using 3 × quarter keeps the division by 3 exact: quarter is under w/2, so the result is
		// enlarged to w/2, square like the source.
		assertSize(w / 2, w / 2, ActivityHelper.getPropertyBitmap(jpeg(3 * quarter, 3 * quarter), wm));
		// In between: decoded w x 60, kept as decoded.
		assertSize(w, 60, ActivityHelper.getPropertyBitmap(jpeg(3 * w, 180), wm));
	}

	@Test
	public void saveToDbStoresARow() {
		// The content type comes from the MAIL: prefix and mail_to from its TO: field, while value
		// keeps the raw text.
		BarcodeUtil.saveToDB(activity, "camera", "QR_CODE", "key", "MAIL:TO:a@b.cn;");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("History.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT qr_type, content_type, mail_to, value FROM history_table", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("QR_CODE|邮件|a@b.cn|MAIL:TO:a@b.cn;",
				c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
		c.close();
		db.close();
	}
}
