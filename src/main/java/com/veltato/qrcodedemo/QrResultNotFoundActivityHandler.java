/*
 * Receives the outcome of a decode for QrResultNotFoundActivity. A success hides the shared status
 * text and passes the decoded text and its type to setResultText. A failure shows the status text,
 * and other message codes are ignored.
 */
package com.veltato.qrcodedemo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.org.wellalor.hanxincode.R;

/**
 * 二维码扫码结果主控的Handler
 *
 */
public final class QrResultNotFoundActivityHandler extends Handler {

	private static final String TAG = QrResultNotFoundActivityHandler.class.getSimpleName();
	
	private final QrResultNotFoundActivity activity;
	
	QrResultNotFoundActivityHandler(QrResultNotFoundActivity activity){
		this.activity = activity;
		
	}
	
	@Override
	public void handleMessage(Message message) {
	    switch (message.what) {
        case R.id.decode_succeeded:
        	Log.d(TAG, "Got local decode succeeded message");
        	QrResultNotFoundActivity.localQrScanStatus.setVisibility(View.INVISIBLE);
        	Bundle bundle = message.getData();
        	// The result travels in the message bundle under barcode_result and barcode_type; a
        	// missing key reads as null.
        	String resultString = bundle == null ? "" : bundle.getString("barcode_result");
        	String barCodeType = bundle == null ? "" : bundle.getString("barcode_type");
            activity.setResultText(resultString, barCodeType,null);
        	
        	break;

        case R.id.decode_failed:
        	Log.d(TAG, "Got local decode failed message");
        	QrResultNotFoundActivity.localQrScanStatus.setVisibility(View.VISIBLE);
        	break;      
	    }
	}
	
}
