// Stub: a Robolectric shadow standing in for the native library hxcodeencoder behind
// com.veltato.encoder.HxcodeEncoderApi. Its one called native, encodeBytes, hands on to Debian's
// zint (zint -b HANXIN --binary --dump -i -, the bytes on standard input) and turns zint's hex
// rows into the natives' text layout. Content that zint can't encode throws the WriterException
// that the callers catch.
package com.veltato.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.veltato.encoder.HxcodeEncoderApi;

@Implements(value = HxcodeEncoderApi.class, isInAndroidSdk = false)
public class ShadowHxcodeEncoderApi {

	// version is the smallest wanted; zint's --vers would fix the size, so it is left to zint,
	// which picks the smallest symbol that fits.
	@Implementation
	protected String encodeBytes(byte[] content, int length, int version, boolean inverting) throws WriterException {
		String out;
		String err;
		try {
			Process zint = new ProcessBuilder("zint", "-b", "HANXIN", "--binary", "--dump", "-i", "-").start();
			try (OutputStream in = zint.getOutputStream()) {
				in.write(content, 0, length);
			}
			out = new String(zint.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
			err = new String(zint.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
			zint.waitFor();
		} catch (IOException e) {
			throw new IllegalStateException("zint could not be run", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("zint was interrupted", e);
		}
		// One line a row; each hex digit is four modules, the first one in the high bit, with
		// spaces between the byte pairs. Han Xin is square, so the width is the number of rows.
		List<String> rows = new ArrayList<>();
		for (String line : out.split("\n")) {
			String row = line.replace(" ", "").trim();
			if (!row.isEmpty()) {
				rows.add(row);
			}
		}
		int size = rows.size();
		if (size == 0) {
			throw new WriterException("zint made no Han Xin symbol: " + err.trim());
		}
		BitMatrix matrix = new BitMatrix(size, size);
		for (int y = 0; y < size; y++) {
			String row = rows.get(y);
			if (row.length() * 4 < size) {
				throw new IllegalStateException("zint row too short: " + row);
			}
			for (int x = 0; x < size; x++) {
				if ((Character.digit(row.charAt(x / 4), 16) >> (3 - x % 4) & 1) == 1) {
					matrix.set(x, y);
				}
			}
		}
		return ModuleText.of(matrix, inverting);
	}
}
