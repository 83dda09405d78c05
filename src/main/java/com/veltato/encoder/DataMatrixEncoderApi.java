/*
 * Loads the datamatrixencoder native library and declares its single JNI encode method.
 */
package com.veltato.encoder;

public class DataMatrixEncoderApi {
	
	static {
		System.loadLibrary("datamatrixencoder");
	}
	
	public native String encode(String content, int version, boolean inverting);
}
