package com.veltato.qrcodedemo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.org.wellalor.hanxincode.R;

import com.veltato.decoder.HxcodeDecoderApi;
import com.veltato.qrcodedemo.utils.BarcodeUtil;

import java.io.UnsupportedEncodingException;

/**
 * This handler does all the heavy lifting of decoding the images.
 */
final class DecodeHandler extends Handler {

	/**
	 * The activity whose handler receives the decode result.
	 */
	private IActivityInterface activity;

	DecodeHandler(CaptureActivity captureActivity) {
		activity = captureActivity;
	}
	
	DecodeHandler(QrResultNotFoundActivity qrResultNotFoundActivity) {
		activity = qrResultNotFoundActivity;
	}
	
	DecodeHandler(ScanLocalImageActivity scanLocalImageActivity) {
		activity = scanLocalImageActivity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode:
			decode(message);
			break;
		case R.id.quit:
			// Stops the decode thread's looper; later messages are not handled.
			Looper.myLooper().quit();
			break;
		}
	}

	/**
	 * Decode the image data carried by the message. For camera frames only the centre square
	 * of the preview is passed to the decoder.
	 * 
	 * @param message
	 *            arg1 is the frame width, arg2 the frame height and obj the image bytes.
	 */
	private void decode(Message message) {

		// The decoder writes the result here: four ASCII digits of length, then the payload from
		// byte 4.
		byte[] info = new byte[1024];
		int nRet;
		HxcodeDecoderApi hxcodedecoderapi = new HxcodeDecoderApi();
		
		if (!CaptureActivity.isLocalImage) {
			int biWidth;         //the width of the image 
			int biHeight;        //the height of the image
			int imagesize;          // the bytes of the image
			byte[] barCodeData;
			
			// The crop is a square whose side is half the frame width, centred in the frame. For a
			// 640x480 frame: side 320, columns 160..479, rows 80..399, 102400 bytes. Only the
			// first width*height bytes of obj are read.
			biWidth = message.arg1/2;
			biHeight = message.arg1/2;
			
			imagesize = biWidth*biHeight;
			barCodeData = new byte[imagesize];
			int k = 0;
			for(int r = 0;r<message.arg2;r++)
				for(int c = 0;c<message.arg1;c++)
					if((c >= (message.arg1/4)) && (c < (message.arg1*3/4)) && (r >= (message.arg2/2-message.arg1/4)) && (r < (message.arg2/2+message.arg1/4))){
						barCodeData[k] = ((byte[]) message.obj)[r*message.arg1+c];
						
						k++;
					}
			nRet = hxcodedecoderapi.decoder(biWidth, biHeight, biWidth, barCodeData, info);
		} else {
			nRet = hxcodedecoderapi.decoder(message.arg1,message.arg2,message.arg1,(byte[]) message.obj,info);
		}
		
		String resultText = null;
		// A negative return code means nothing was decoded.
		int len = (nRet >= 0) ? readResultLength(info) : -1;
		if(len >= 0){
			try {
				// The payload is read as UTF-8 when it is valid UTF-8, otherwise as GBK.
				if (BarcodeUtil.isUTF8(info, 4, 4 + len)) {
					resultText = new String(info, 4, len, "UTF-8");
				} else {
					resultText = new String(info, 4, len, "GBK");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Marshal to the UI thread.
			Message msg = Message.obtain(activity.getHandler(), R.id.decode_succeeded);
			Bundle bundle = new Bundle();
			bundle.putString("barcode_result", resultText);
			// The type is always reported as DATA_MATRIX.
			bundle.putString("barcode_type", "DATA_MATRIX");
			msg.setData(bundle);
			msg.sendToTarget();
		}else{
			Message msg = Message.obtain(activity.getHandler(), R.id.decode_failed);
			msg.sendToTarget();
		}
	}

	/**
	 * Reads the four-digit length prefix, e.g. "0012" gives 12. Returns -1 if it is not a number
	 * or is larger than the 1020 bytes left after the prefix.
	 */
	private static int readResultLength(byte[] info) {
		int len;
		try {
			len = Integer.parseInt(new String(info, 0 , 4));
		} catch (NumberFormatException e) {
			return -1;
		}
		if (len < 0 || len > info.length - 4) {
			return -1;
		}
		return len;
	}

}
