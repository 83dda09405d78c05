/*
 * Loads the qrcodedecoder native library and declares JNI decoders, plus decoder2, which retries a
 * failed decode on inverted bytes.
 */
package com.veltato.decoder;

public class QrcodeDecoderApi {
	
	static {
		System.loadLibrary("qrcodedecoder");
	}
	
	public native int decoder(int width, int height, int channels, byte[] input, byte[] output);
	
	public native int decoderRgb565(int width, int height, int channels, int padding, byte[] input, byte[] output);
	
	public int decoder2(int width, int height, int channels, byte[] input, byte[] output) {
		int ret = decoder(width, height, channels, input, output);
		if(ret < 0) {
			// Inversion rewrites the caller's input array, so it stays inverted after the call
			// returns.
			for (int i = 0; i < input.length; i++) {
				input[i] ^= 0xff;
			}
			ret = decoder(width, height, channels, input, output);
		}
		return ret;
	}
}
