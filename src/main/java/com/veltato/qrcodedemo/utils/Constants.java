package com.veltato.qrcodedemo.utils;

public class Constants {

	///////////////////////// 给定字段或是不变数

	/**
	 * 自定义标识分隔符
	 */
	public static final String MY_PS = "%2";

	public static final String PS = "%%";

	public static final String MY_SC = "%1";

	public static final String SC = "%;";
	
	public static final String READABLE_SC = ";";
	
	public static final String READABLE_PS = "%";

	/**
	 * 名片标识
	 */
	public static final String PREFIX_CARD = "\u0001\u0010CARD:";

	/**
	 * 名片标识 V2
	 */
	public static final String PREFIX_CARD_V2 = "\u0001 CARD:";

	///////////////////////// preferences keys
	
	/**
	 * Indicates whether to decode QR Code.
	 */
	public static final String KEY_DECODE_QR = "preferences_decode_QR";

	/**
	 * Indicates whether to decode Data Matrix.
	 */
	public static final String KEY_DECODE_DATA_MATRIX = "preferences_decode_Data_Matrix";
	
	/**
	 * Indicates whether to decode 1D products.
	 */
	public static final String KEY_DECODE_1D = "preferences_decode_1D";

	/**
	 * Indicates whether to copy decoded text to the clipboard.
	 */
	public static final String KEY_COPY_TO_CLIPBOARD = "preferences_copy_to_clipboard";

	/**
	 * Indicates whether the user has marked the help text on the share screen as "do not show again".
	 */
	public static final String HIDE_FIRST_USE_HELP = "hide_first_use_help";

	/**
	 * Indicates whether the camera flashlight is on.
	 */
	public static final String KEY_FRONT_LIGHT = "preferences_front_light";

    public static final String BARCODE_FORMAT_TYPE = "BARCODE_FORMAT_TYPE";
}
