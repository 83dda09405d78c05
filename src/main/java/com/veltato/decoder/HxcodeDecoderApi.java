/*
 * Loads the hxcodedecoder native library and declares JNI decoders, one of which takes an RGB565
 * buffer with a padding argument.
 */
package com.veltato.decoder;

public class HxcodeDecoderApi {
	
	static {
		System.loadLibrary("hxcodedecoder");
	}
	
	public native int decoder(int width, int height, int channels, byte[] input, byte[] output);
	
	public native int decoderRgb565(int width, int height, int channels, int padding, byte[] input, byte[] output);
}
