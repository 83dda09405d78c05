// Stub helper, not part of the app: writes a symbol in the text layout that the native encoders
// (hxcodeencoder, qrcodeencoder, datamatrixencoder) return and CodeGenerator reads: a 4-digit
// width, a 4-digit height, then one character per module, row by row.
package com.veltato.stubs;

import com.google.zxing.common.BitMatrix;

final class ModuleText {

	private ModuleText() {
	}

	// inverting true: '1' is a dark module and '0' a light one; false swaps them.
	static String of(BitMatrix matrix, boolean inverting) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		StringBuilder text = new StringBuilder(8 + width * height);
		text.append(String.format("%04d%04d", width, height));
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				text.append(matrix.get(x, y) == inverting ? '1' : '0');
			}
		}
		return text.toString();
	}
}
