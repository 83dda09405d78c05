/*
 * Loads the qrcodeencoder native library and declares three JNI encode variants: plain text, text
 * with a level argument, and a byte array with an explicit length.
 */
package com.veltato.encoder;

public class QrcodeEncoderApi {
	
	static {
		System.loadLibrary("qrcodeencoder");
	}
	
	public native String encode(String content, int version, boolean inverting);
	
	public native String encodeVersion(String content, int version, int level, boolean inverting);
	
	public native String encodeBytes(byte[] content, int length, int version, boolean inverting);
}
