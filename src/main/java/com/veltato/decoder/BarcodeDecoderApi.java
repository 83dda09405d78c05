/*
 * Loads the barcodedecoder native library when the class is first used and declares two JNI decode
 * entry points that take raw image bytes.
 */
package com.veltato.decoder;

public class BarcodeDecoderApi {
	
	static {
		System.loadLibrary("barcodedecoder");
	}
	
	public native int decoder(int width, int height, int channels, byte[] input, byte[] output);
	
	public native int decoderWithCode(int width, int height, int channels, byte[] input, byte[] codeType, byte[] output);
}
