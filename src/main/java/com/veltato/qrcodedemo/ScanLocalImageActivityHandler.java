/*
 * Routes decode outcomes to ScanLocalImageActivity. A success passes the decoded text and type to
 * setResultText, and a failure calls setResultTextNoFound to show the image with its retry dialog.
 * Other message codes are ignored.
 */
package com.veltato.qrcodedemo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.org.wellalor.hanxincode.R;

/**
 * 二维码扫码结果主控的Handler
 *
 */
public final class ScanLocalImageActivityHandler extends Handler {

	private static final String TAG = ScanLocalImageActivityHandler.class.getSimpleName();
	
	private final ScanLocalImageActivity activity;
	
	ScanLocalImageActivityHandler(ScanLocalImageActivity activity) {
		
		this.activity = activity;
		
	}
	
	@Override
	public void handleMessage(Message message) {
	    switch (message.what) {
        case R.id.decode_succeeded:
        	Log.d(TAG, "Got local main decode succeeded message");
        	Bundle bundle = message.getData();
        	// Results come in the message bundle under barcode_result and barcode_type; a missing
        	// key reads as null.
        	String resultString = bundle == null ? "" : bundle.getString("barcode_result");
        	String barCodeType = bundle == null ? "" : bundle.getString("barcode_type");
            activity.setResultText(resultString, barCodeType,null);
        	break;

        case R.id.decode_failed:
        	Log.d(TAG, "Got local mian decode failed message");
        	activity.setResultTextNoFound();
        	break;      
	    }
	}
	
}
