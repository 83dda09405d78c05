/*
 * String constants name the barcode symbologies and three content kinds (mail, link, card); each
 * value equals its constant's name, so a format kept as a String can be compared with equals
 * against these.
 */
package com.veltato.qrcodedemo.utils;

/**
 * Enumerates barcode formats known to this package.
 */
public class BarcodeFormat {

	// QR_CODE
	public static final String QR_CODE = "QR_CODE";

	// DATA_MATRIX
	public static final String DATA_MATRIX = "DATA_MATRIX";

	public static final String UPC_A = "UPC_A";

	public static final String UPC_E = "UPC_E";

	public static final String EAN_8 = "EAN_8";

	public static final String EAN_13 = "EAN_13";

	// CODE_39
	public static final String CODE_39 = "CODE_39";

	// CODE_93
	public static final String CODE_93 = "CODE_93";

	// CODE_128
	public static final String CODE_128 = "CODE_128";

	// I2of5
	public static final String I2of5 = "I2of5";

	/**
	 * Formats stay plain Strings rather than an enum, so unknown names pass through without error.
	 */
	public static final String CODABAR = "CODABAR";

	// EAN_128
	public static final String EAN_128 = "EAN_128";

	// 汉信码
	public static final String HX_CODE = "HX_CODE";

	/**
	 * 邮件
	 */
	public static final String CONTENT_MAIL = "CONTENT_MAIL";

	/**
	 * 网址链接
	 */
	public static final String CONTENT_LINK = "CONTENT_LINK";

	/**
	 * 名片
	 */
	public static final String CONTENT_CARD = "CONTENT_CARD";
}
