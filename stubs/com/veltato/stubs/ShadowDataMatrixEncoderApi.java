// Stub: a Robolectric shadow standing in for the native library datamatrixencoder behind
// com.veltato.encoder.DataMatrixEncoderApi. Its one called native, encode, hands on to ZXing's
// DataMatrixWriter and returns the symbol, without quiet zone, in the natives' text layout.
package com.veltato.stubs;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.common.BitMatrix;
import com.veltato.encoder.DataMatrixEncoderApi;

@Implements(value = DataMatrixEncoderApi.class, isInAndroidSdk = false)
public class ShadowDataMatrixEncoderApi {

	// The symbol holds the content's UTF-8 bytes, one ISO-8859-1 char per byte, as the decoders
	// hand on bytes and the app reads them as UTF-8. version is the smallest wanted; ZXing picks
	// the size that fits (width and height 0 give the bare symbol).
	@Implementation
	protected String encode(String content, int version, boolean inverting) {
		String bytes = new String(content.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		BitMatrix matrix = new DataMatrixWriter().encode(bytes, BarcodeFormat.DATA_MATRIX, 0, 0);
		return ModuleText.of(matrix, inverting);
	}
}
