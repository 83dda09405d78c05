/*
 * Turns a string into a barcode image. Each Create2DCode method hands the text to a native encoder
 * (QR, Data Matrix or the Hx encoder) and passes the returned module string to
 * convertStringToBitmap. That method parses the size header and paints each module into an ARGB
 * pixel buffer.
 */
package cn.org.wellalor.hanxincode.utils;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;
import com.veltato.encoder.DataMatrixEncoderApi;
import com.veltato.encoder.HxcodeEncoderApi;
import com.veltato.encoder.QrcodeEncoderApi;

public class CodeGenerator
{		
	//生成二维码
	public static Bitmap Create2DCodeQR(String str, int ScreenWidth) throws WriterException{        
		QrcodeEncoderApi api = new QrcodeEncoderApi();
		// getBytes() with no argument uses the platform default charset, so non-ASCII text yields
		// whatever bytes that charset produces.
		byte[] datas = str.getBytes();
		String barCode = api.encodeBytes(datas, datas.length, 1, true);
        return convertStringToBitmap(barCode);
    }
	
	public static Bitmap Create2DCodeDM(String str, int ScreenWidth) throws WriterException{
		
		DataMatrixEncoderApi api = new DataMatrixEncoderApi();
		// Unlike the other two encoders, this one is given the String itself rather than its
		// bytes.
		String barCode = api.encode(str, 1, true);
        return convertStringToBitmap(barCode);
    }
	
	public static Bitmap Create2DCodeHX(String str, int ScreenWidth) throws WriterException{
        
		HxcodeEncoderApi api = new HxcodeEncoderApi();
		byte[] datas = str.getBytes();
		String barCode = api.encodeBytes(datas, datas.length, 1, true);
        return convertStringToBitmap(barCode);
    }
	
	// The encoder output starts with a 4-digit width and a 4-digit height, followed by the modules row by row;
	// each module is drawn as a 3x3 block with a 3-module white border. Returns null if the data is too short.
	public static Bitmap convertStringToBitmap(String result) {
		
		Bitmap bitmap = null;
		int moduleSize = 3;	
		int widthNum = Integer.parseInt(result.substring(0,4));
		int heightNum = Integer.parseInt(result.substring(4,8));
		// Each side is the module count plus 6 border modules, times 3 pixels; for a 21x21 symbol
		// that is 81x81, or 6561 pixels.
		int[] pixels = new int[(widthNum+6)*moduleSize*(heightNum+6)*moduleSize];
		for(int i=0; i<pixels.length; i++)
		{
			// Filling everything with opaque white first means the border modules need no separate
			// drawing.
			pixels[i] = 0xffffffff;			
		}
		int color = 0;
		if(result.length()>=widthNum*heightNum+8)
		{
			for (int i = 0; i < heightNum; i++) {
				
				for (int j = 0; j < widthNum; j++) {
					// Any character other than '0' counts as a dark module.
					if (result.charAt(i * widthNum + j + 8) != '0') {
						color = 0xff000000;
					} else {
						color = 0xffffffff;
					}
					for (int p = 0; p < moduleSize; p++) {
						for (int q = 0; q < moduleSize; q++) {
							// The row stride is (widthNum+6)*3 pixels. For widthNum 21 the stride
							// is 81, so module (0,0) at p=0, q=0 lands at index 3*3*81 + 3*3 =
							// 738.
							pixels[(i+3)*moduleSize*(widthNum+6)*moduleSize+p*(widthNum+6)*moduleSize+(j+3)*moduleSize+q] = color;
						}
					}
				}
			}
			bitmap = Bitmap.createBitmap((widthNum+6)*moduleSize,(heightNum+6)*moduleSize,Bitmap.Config.ARGB_8888);
			// Passing the bitmap width as the stride makes the buffer map row for row onto the
			// image.
			bitmap.setPixels(pixels, 0, (widthNum+6)*moduleSize, 0, 0, (widthNum+6)*moduleSize, (heightNum+6)*moduleSize);
			return bitmap;
		}		
		return bitmap;
	}
}
