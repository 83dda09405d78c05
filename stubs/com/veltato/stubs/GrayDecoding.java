// Stub helper, not part of the app: shared by the decoder shadows that stand in for the native
// libraries qrcodedecoder, datamatrixdecoder and hxcodedecoder. It reads an 8-bit gray image with
// a ZXing Reader and writes the natives' result layout: four ASCII digits of the byte length in
// output[0..3], then the bytes from output[4].
package com.veltato.stubs;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

final class GrayDecoding {

	private GrayDecoding() {
	}

	// stride is the row length in bytes (the natives' "channels"). Returns the length written, or
	// -1 when nothing is read.
	static int decode(Reader reader, int width, int height, int stride, byte[] input, byte[] output) {
		if (input == null || output == null || output.length < 4 || width <= 0 || height <= 0
				|| stride < width || input.length < (long) stride * height) {
			return -1;
		}
		LuminanceSource source = new PlanarYUVLuminanceSource(input, stride, height, 0, 0, width, height, false);
		Binarizer[] binarizers = { new HybridBinarizer(source), new GlobalHistogramBinarizer(source) };
		Result result = null;
		for (int pure = 0; pure < 2 && result == null; pure++) {
			for (int i = 0; i < binarizers.length && result == null; i++) {
				try {
					result = reader.decode(new BinaryBitmap(binarizers[i]), hints(pure == 1));
				} catch (ReaderException e) {
					// try the next binarizer or mode
				} finally {
					reader.reset();
				}
			}
		}
		if (result == null || result.getText() == null) {
			return -1;
		}
		byte[] bytes = rawBytes(result.getText());
		int length = Math.min(bytes.length, Math.min(output.length - 4, 9999));
		System.arraycopy(String.format("%04d", length).getBytes(StandardCharsets.US_ASCII), 0, output, 0, 4);
		System.arraycopy(bytes, 0, output, 4, length);
		return length;
	}

	private static Map<DecodeHintType, Object> hints(boolean pure) {
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		// Byte segments without an ECI come back one char per byte, so rawBytes can undo them.
		hints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
		if (pure) {
			hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
		}
		return hints;
	}

	// The natives hand on the symbol's bytes and the app picks UTF-8 or GBK. Text of chars up to
	// 0xFF is the bytes themselves; other text (an ECI or Kanji segment) goes out as UTF-8.
	private static byte[] rawBytes(String text) {
		if (StandardCharsets.ISO_8859_1.newEncoder().canEncode(text)) {
			return text.getBytes(StandardCharsets.ISO_8859_1);
		}
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
