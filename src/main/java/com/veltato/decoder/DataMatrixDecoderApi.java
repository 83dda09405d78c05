/*
 * Wraps the native Data Matrix decoder and adds an overload that can decode the image with its
 * bytes inverted.
 */
package com.veltato.decoder;

public class DataMatrixDecoderApi {
	
	static {
		System.loadLibrary("datamatrixdecoder");
	}
	
	public native int decoder(int width, int height, int channels, byte[] input, byte[] output);
	
	/**
	 * A colorInvert of 1 decodes as given, and 2 inverts first. Any other value tries as given,
	 * then inverted only if the first result is negative.
	 */
	public int decoder(int width, int height, int channels, byte[] input, byte[] output, int colorInvert) {
		if(colorInvert==1){
			return decoder(width, height, channels, input, output);
		}else if (colorInvert==2) {
			if(input!=null&&input.length>0){
				for(int i=0;i<input.length;i++){
					// XOR with 0xff flips every bit, for example 0x00 to 0xff. It changes the
					// caller's array in place.
					input[i]^=0xff;
				}
			}
			return decoder(width, height, channels, input, output);
		}else {
			int ret = decoder(width, height, channels, input, output);
			if (ret < 0) {
				if(input!=null&&input.length>0){
					for(int i=0;i<input.length;i++){
						input[i]^=0xff;
					}
				}
				ret = decoder(width, height, channels, input, output);
			}
			return ret;
		}
	}
}
