// Stub: a Robolectric shadow standing in for the native library hxcodedecoder behind
// com.veltato.decoder.HxcodeDecoderApi. It is a plain stand-in, not a Han Xin reader: no served
// package reads Han Xin and a reader would outgrow all its callers. decoder reads, from the same
// gray image, what ZXing's MultiFormatReader reads (QR Code, Data Matrix and the rest), in the
// native result layout.
package com.veltato.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.zxing.MultiFormatReader;
import com.veltato.decoder.HxcodeDecoderApi;

@Implements(value = HxcodeDecoderApi.class, isInAndroidSdk = false)
public class ShadowHxcodeDecoderApi {

	@Implementation
	protected int decoder(int width, int height, int channels, byte[] input, byte[] output) {
		return GrayDecoding.decode(new MultiFormatReader(), width, height, channels, input, output);
	}
}
