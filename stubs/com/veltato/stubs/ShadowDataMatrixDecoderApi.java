// Stub: a Robolectric shadow standing in for the native library datamatrixdecoder behind
// com.veltato.decoder.DataMatrixDecoderApi. Its one called native, decoder, hands on to ZXing's
// DataMatrixReader.
package com.veltato.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.zxing.datamatrix.DataMatrixReader;
import com.veltato.decoder.DataMatrixDecoderApi;

@Implements(value = DataMatrixDecoderApi.class, isInAndroidSdk = false)
public class ShadowDataMatrixDecoderApi {

	@Implementation
	protected int decoder(int width, int height, int channels, byte[] input, byte[] output) {
		return GrayDecoding.decode(new DataMatrixReader(), width, height, channels, input, output);
	}
}
