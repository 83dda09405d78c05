// Stub: a Robolectric shadow standing in for the native library qrcodeencoder behind
// com.veltato.encoder.QrcodeEncoderApi. Its one called native, encodeBytes, hands on to ZXing's
// QR Code encoder and returns the symbol, without quiet zone, in the natives' text layout.
package com.veltato.stubs;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.veltato.encoder.QrcodeEncoderApi;

@Implements(value = QrcodeEncoderApi.class, isInAndroidSdk = false)
public class ShadowQrcodeEncoderApi {

	// The bytes go in unchanged: one ISO-8859-1 char per byte, so ZXing writes them as they are
	// (byte mode, or numeric / alphanumeric mode for such text, which reads back as the same
	// bytes). version is the smallest wanted; ZXing picks the size that fits.
	@Implementation
	protected String encodeBytes(byte[] content, int length, int version, boolean inverting) {
		String text = new String(content, 0, length, StandardCharsets.ISO_8859_1);
		ByteMatrix modules;
		try {
			modules = Encoder.encode(text, ErrorCorrectionLevel.L, null).getMatrix();
		} catch (WriterException e) {
			throw new IllegalArgumentException("QR Code encoding failed: " + e.getMessage(), e);
		}
		BitMatrix matrix = new BitMatrix(modules.getWidth(), modules.getHeight());
		for (int y = 0; y < modules.getHeight(); y++) {
			for (int x = 0; x < modules.getWidth(); x++) {
				if (modules.get(x, y) == 1) {
					matrix.set(x, y);
				}
			}
		}
		return ModuleText.of(matrix, inverting);
	}
}
