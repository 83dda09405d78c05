/*
 * Holds the decoded text and its format name, both fixed at construction, with the creation time
 * in milliseconds.
 */
package com.veltato.qrcodedemo.utils;

/**
 * Encapsulates the result of decoding a barcode within an image.
 */
public final class Result {

	private final String text;
	private final String barcodeFormat;
	private final long timestamp;

	public Result(String text, String barcodeFormat) {
		this.text = text;
		this.barcodeFormat = barcodeFormat;
		// Stamped when the object is built, not when the barcode was scanned.
		this.timestamp = System.currentTimeMillis();
	}

	public String getText() {
		return text;
	}

	public String getBarcodeFormat() {
		return barcodeFormat;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
