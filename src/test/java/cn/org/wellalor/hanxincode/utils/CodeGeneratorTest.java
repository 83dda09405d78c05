/*
 * Round-trip tests for CodeGenerator. QR and Data Matrix bitmaps are reduced to one gray byte per
 * pixel and fed to the decoder APIs, whose output begins with a 4-digit ASCII length followed by
 * UTF-8 text. The Han Xin bitmap is checked by its pixel geometry instead of by decoding. Two
 * tests fix how the decoders treat inverted input: DataMatrixDecoderApi's colorInvert argument,
 * and decoder2's retry that flips its input array.
 */
package cn.org.wellalor.hanxincode.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.veltato.decoder.DataMatrixDecoderApi;
import com.veltato.decoder.QrcodeDecoderApi;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeGeneratorTest {

	private static final int DARK = 0xff000000;
	private static final int WHITE = 0xffffffff;

	// Gray bytes as the app makes them ((byte) pixel), light-on-dark when inverted.
	private static byte[] gray(Bitmap bitmap, boolean inverted) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		byte[] gray = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			// The cast keeps the low byte of the ARGB int, the blue channel: 0x00 for black and
			// 0xFF for white; ~ flips every bit, so inverting swaps them.
			gray[i] = (byte) (inverted ? ~pixels[i] : pixels[i]);
		}
		return gray;
	}

	// The text as DecodeHandler reads it: the 4-digit length, then UTF-8 from output[4].
	private static String text(byte[] output) {
		// The length counts bytes, not characters: "汉信码 Han Xin 123" is 9 bytes of CJK plus 12
		// ASCII bytes, so the output starts "0021" and 21 bytes are read from index 4.
		int len = Integer.parseInt(new String(output, 0, 4, StandardCharsets.US_ASCII));
		return new String(output, 4, len, StandardCharsets.UTF_8);
	}

	private static int dm(Bitmap bitmap, boolean inverted, int colorInvert) {
		int w = bitmap.getWidth();
		// The width is passed twice, as image width and as row stride, because the gray array has
		// no padding between rows.
		return new DataMatrixDecoderApi().decoder(w, bitmap.getHeight(), w, gray(bitmap, inverted), new byte[1024], colorInvert);
	}

	@Test
	public void qrAndDataMatrixReadBackWithChineseText() throws Exception {
		String content = "汉信码 Han Xin 123";
		Bitmap qr = CodeGenerator.Create2DCodeQR(content, 480);
		byte[] out = new byte[1024];
		// A return of zero or more means the code was read; a negative one means it was not, which
		// is what the colorInvert test tells apart.
		assertTrue(new QrcodeDecoderApi().decoder2(qr.getWidth(), qr.getHeight(), qr.getWidth(), gray(qr, false), out) >= 0);
		assertEquals(content, text(out));

		Bitmap dm = CodeGenerator.Create2DCodeDM(content, 480);
		out = new byte[1024];
		assertTrue(new DataMatrixDecoderApi().decoder(dm.getWidth(), dm.getHeight(), dm.getWidth(), gray(dm, false), out, 1) >= 0);
		assertEquals(content, text(out));
	}

	@Test
	public void hanXinBitmapHasWhiteBorderAndDarkFinderCorners() throws Exception {
		Bitmap hx = CodeGenerator.Create2DCodeHX("Han Xin", 480);
		// Version 1: 23 modules, a 3-module border each side, 3 pixels a module.
		assertEquals(87, hx.getWidth());
		assertEquals(87, hx.getHeight());
		for (int p = 0; p < 87; p++) {
			assertEquals(WHITE, hx.getPixel(p, 0));
			assertEquals(WHITE, hx.getPixel(0, p));
			assertEquals(WHITE, hx.getPixel(p, 86));
			assertEquals(WHITE, hx.getPixel(86, p));
		}
		// (8,8) is the last border pixel before module (0,0).
		assertEquals(WHITE, hx.getPixel(8, 8));
		// The first module of each corner's finder (module 0 and 22 start at pixels 9 and 75).
		assertEquals(DARK, hx.getPixel(9, 9));
		assertEquals(DARK, hx.getPixel(77, 9));
		assertEquals(DARK, hx.getPixel(9, 77));
		assertEquals(DARK, hx.getPixel(77, 77));
		// The top-left finder: its top row and left column are dark, module (1,1) light.
		for (int m = 0; m < 7; m++) {
			// 10 + 3m is the middle pixel of module m, so this walks modules (m,0) and (0,m);
			// (13,13) is the middle of module (1,1).
			assertEquals(DARK, hx.getPixel(10 + 3 * m, 10));
			assertEquals(DARK, hx.getPixel(10, 10 + 3 * m));
		}
		assertEquals(WHITE, hx.getPixel(13, 13));
	}

	@Test
	public void dataMatrixColorInvertModes() throws Exception {
		Bitmap dm = CodeGenerator.Create2DCodeDM("colorInvert", 480);
		// 1: as given.
		assertTrue(dm(dm, false, 1) >= 0);
		assertTrue(dm(dm, true, 1) < 0);
		// 2: inverted first.
		assertTrue(dm(dm, true, 2) >= 0);
		assertTrue(dm(dm, false, 2) < 0);
		// Any other value: as given, then inverted after a miss.
		assertTrue(dm(dm, false, 0) >= 0);
		assertTrue(dm(dm, true, 0) >= 0);
	}

	@Test
	public void qrDecoder2ReadsLightOnDarkOnItsInvertedRetry() throws Exception {
		Bitmap qr = CodeGenerator.Create2DCodeQR("light on dark", 480);
		// The gray array is kept so that its state after the call can be compared.
		byte[] input = gray(qr, true);
		byte[] out = new byte[1024];
		assertTrue(new QrcodeDecoderApi().decoder2(qr.getWidth(), qr.getHeight(), qr.getWidth(), input, out) >= 0);
		assertEquals("light on dark", text(out));
		// The retry flipped the input in place.
		assertArrayEquals(gray(qr, false), input);
	}
}
