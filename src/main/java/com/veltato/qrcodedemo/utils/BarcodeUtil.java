/*
 * Checks whether a byte range fits a given charset or looks like UTF-8, and forwards scanned
 * content to DatabaseHelper for storage. The checks work on raw bytes, so callers can test a range
 * before choosing a charset to build a String.
 */
package com.veltato.qrcodedemo.utils;

import android.app.Activity;

import cn.org.wellalor.hanxincode.DatabaseHelper;

import java.io.UnsupportedEncodingException;

public class BarcodeUtil {

	/**
	 * Decodes the range, re-encodes and decodes again, and returns true only if the text survives
	 * that round trip unchanged; an unsupported charset name prints a stack trace and returns
	 * false.
	 */
	public static boolean isCharset(String charset, byte[] src, int srcPos, int srcLength) {
		try {
			String s = new String(src, srcPos, srcLength, charset);

			if (s.equals(new String(s.getBytes(charset), charset))) {
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * UTF-8编码预判方法
	 * 
	 * @param src
	 * @param srcPos
	 * @param srcLength
	 * @return 是否UTF-8编码
	 */
	public static boolean isUTF8(final byte[] src, final int srcPos, final int srcLength) {
		// Stays true unless a lead byte is followed by a byte outside 0x80–0xBF, so an empty range
		// returns true.
		boolean isUTF8 = true;

		for (int i = srcPos; i < srcLength; i++) {
			// Masks the signed byte to 0–255: (byte) 0xE4 is -28 and becomes 228.
			int value = src[i] & 0xFF;

			// Each lead range fixes how many following bytes must be continuation bytes: one here,
			// then two, three, four and five in the later branches.
			if (value >= 0xC0 && value <= 0xDF) {
				++i;
				value = src[i] & 0xFF;

				if (value < 0x80 || value > 0xBF) {
					isUTF8 = false;
					break;
				}
			} else if (value >= 0xE0 && value <= 0xEF) {
				++i;
				value = src[i] & 0xFF;

				if (value < 0x80 || value > 0xBF) {
					isUTF8 = false;
					break;
				}
				++i;
				value = src[i] & 0xFF;

				if (value < 0x80 || value > 0xBF) {
					isUTF8 = false;
					break;
				}
			} else if (value >= 0xF0 && value <= 0xF7) {
				++i;
				value = src[i] & 0xFF;

				if (value < 0x80 || value > 0xBF) {
					isUTF8 = false;
					break;
				}
				++i;
				value = src[i] & 0xFF;

				if (value < 0x80 || value > 0xBF) {
					isUTF8 = false;
					break;
				}
				++i;
				value = src[i] & 0xFF;

				if (value < 0x80 || value > 0xBF) {
					isUTF8 = false;
					break;
				}
			} else if (value >= 0xF8 && value <= 0xFB) {
				++i;
				value = src[i] & 0xFF;

				if (value < 0x80 || value > 0xBF) {
					isUTF8 = false;
					break;
				}
				++i;
				value = src[i] & 0xFF;

				if (value < 0x80 || value > 0xBF) {
					isUTF8 = false;
					break;
				}
				++i;
				value = src[i] & 0xFF;

				if (value < 0x80 || value > 0xBF) {
					isUTF8 = false;
					break;
				}
				++i;
				value = src[i] & 0xFF;

				if (value < 0x80 || value > 0xBF) {
					isUTF8 = false;
					break;
				}
			} else if (value >= 0xFC && value <= 0xFD) {
				++i;
				value = src[i] & 0xFF;

				if (value < 0x80 || value > 0xBF) {
					isUTF8 = false;
					break;
				}
				++i;
				value = src[i] & 0xFF;

				if (value < 0x80 || value > 0xBF) {
					isUTF8 = false;
					break;
				}
				++i;
				value = src[i] & 0xFF;

				if (value < 0x80 || value > 0xBF) {
					isUTF8 = false;
					break;
				}
				++i;
				value = src[i] & 0xFF;

				if (value < 0x80 || value > 0xBF) {
					isUTF8 = false;
					break;
				}
				++i;
				value = src[i] & 0xFF;

				if (value < 0x80 || value > 0xBF) {
					isUTF8 = false;
					break;
				}
			}
		}

		return isUTF8;
	}

	/**
	 * Only the activity, barcodeString and barcode_type reach writeContentToDatabase; scan_type
	 * and key are not passed on.
	 */
	public static void saveToDB(Activity activity, String scan_type, String barcode_type, String key, String barcodeString) {
		DatabaseHelper.writeContentToDatabase(activity, barcodeString, barcode_type);
	}

}
