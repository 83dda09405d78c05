// Stub: a Robolectric shadow standing in for the native library qrcodedecoder behind
// com.veltato.decoder.QrcodeDecoderApi. Its one called native, decoder, hands on to ZXing's
// QRCodeReader.
package com.veltato.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.zxing.qrcode.QRCodeReader;
import com.veltato.decoder.QrcodeDecoderApi;

@Implements(value = QrcodeDecoderApi.class, isInAndroidSdk = false)
public class ShadowQrcodeDecoderApi {

	@Implementation
	protected int decoder(int width, int height, int channels, byte[] input, byte[] output) {
		return GrayDecoding.decode(new QRCodeReader(), width, height, channels, input, output);
	}
}
