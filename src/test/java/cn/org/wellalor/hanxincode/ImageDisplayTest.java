/*
 * Tests ImageDisplay's save and share buttons on a picture passed as JPEG bytes in the "bitmap_hx"
 * extra. Both buttons write into ancc/savedImage under external storage. Save names the file with
 * fourteen digits, toasts the full path and broadcasts a media-scan request; share writes temp.jpg
 * and starts a chooser wrapping ACTION_SEND. ShadowEnvironment decides whether storage counts as
 * mounted. The main looper is idled after every click so posted work and toasts finish before
 * anything is checked.
 */
package cn.org.wellalor.hanxincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageDisplayTest {

	/** Starts ImageDisplay with a 30x20 picture, dark on its left half, as JPEG bytes. */
	private static ImageDisplay start() {
		// Pixels are row-major with 30 per row, so i % 30 is the column: columns 0 to 14 are black
		// and 15 to 29 white.
		int[] pixels = new int[30 * 20];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = i % 30 < 15 ? Color.BLACK : Color.WHITE;
		}
		Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, 30, 0, 0, 30, 20);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Even at quality 100 a JPEG smears the edge slightly, so assertPicture samples well
		// inside each half and compares red against the midpoint 128 rather than exact colours.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDisplay.class)
				.putExtra("bitmap_hx", jpeg.toByteArray());
		return Robolectric.buildActivity(ImageDisplay.class, intent).setup().get();
	}

	private static void click(ImageDisplay activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File dir() {
		return new File(Environment.getExternalStorageDirectory(), "ancc/savedImage");
	}

	private static void assertPicture(File file) {
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(30, saved.getWidth());
		assertEquals(20, saved.getHeight());
		// (5,10) lies in the dark left half and (25,10) in the white right half, ten columns from
		// the edge at 15 either way.
		assertTrue(Color.red(saved.getPixel(5, 10)) < 128);
		assertTrue(Color.red(saved.getPixel(25, 10)) >= 128);
	}

	@Test
	public void saveWritesDatedFileOnceAndAsksMediaScanner() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageDisplay activity = start();
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.barcode_image)).getDrawable()).getBitmap();
		assertEquals(30, shown.getWidth());

		// The first save must create exactly one file, readable as the same 30x20 picture.
		click(activity, R.id.btn_display_save);
		File[] files = dir().listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), files[0].getName().matches("\\d{14}\\.jpg"));
		assertPicture(files[0]);
		String path = Environment.getExternalStorageDirectory() + "/ancc/savedImage/" + files[0].getName();
		assertEquals("文件保存到" + path, ShadowToast.getTextOfLatestToast());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(1, broadcasts.size());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
		assertEquals(Uri.fromFile(new File(path)), broadcasts.get(0).getData());

		// Saving the same picture again only toasts that it is saved: no second file and no second
		// scan broadcast.
		click(activity, R.id.btn_display_save);
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		assertEquals(1, dir().listFiles().length);
		assertEquals(1, broadcasts.size());
	}

	@Test
	public void saveWithoutCardAsksForOne() {
		// With storage unmounted, save asks for a card and neither creates the folder nor
		// broadcasts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ImageDisplay activity = start();
		click(activity, R.id.btn_display_save);
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
		assertFalse(dir().exists());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	@Test
	public void shareWritesTempFileAndSendsIt() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageDisplay activity = start();
		click(activity, R.id.btn_display_share);
		File temp = new File(dir(), "temp.jpg");
		assertPicture(temp);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(temp), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void saveAndShareReportAFolderThatCannotBeMade() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A plain file named ancc blocks creating the folder, so every write fails.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ancc").createNewFile());
		ImageDisplay activity = start();
		// Two attempts check that a failed save is not remembered as saved: the second click fails
		// again instead of reporting the picture as already saved.
		for (int i = 0; i < 2; i++) {
			click(activity, R.id.btn_display_save);
			assertEquals("文件保存失败", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		// Clearing recorded toasts keeps the share check from passing on the toast left by save.
		ShadowToast.reset();
		click(activity, R.id.btn_display_share);
		assertEquals("文件保存失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
