/*
 * Lets the user pick a gallery image and decodes it, looping back to the picker until the user
 * cancels it. onCreate opens the picker (request 102); the picked image is loaded, turned into a
 * byte array and sent to a DecodeHandler. ScanLocalImageActivityHandler then calls setResultText,
 * which opens QrResultActivity (103), or setResultTextNoFound. That one shows the image behind a
 * dialog whose OK opens QrResultNotFoundActivity (104) and whose cancel reopens the picker. Coming
 * back from 103 or 104 reopens the picker, and a cancelled pick ends the activity.
 */
package com.veltato.qrcodedemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.org.wellalor.hanxincode.DatabaseHelper;
import cn.org.wellalor.hanxincode.R;

import com.veltato.qrcodedemo.utils.ActivityHelper;

public class ScanLocalImageActivity extends Activity implements IActivityInterface {
	/**
	 * Path of the last picked image; the dialog's OK button reads it at click time.
	 */
	public String img_path = null;
	private Bitmap newBitmap = null;
	private MyDialog dialog;
	private Bitmap bitmapBg = null;
	private LinearLayout mLinearLayout;
	private MediaPlayer mPlayer;
	private ScanLocalImageActivityHandler handler;
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        //new layout to replace the content view.
        mLinearLayout = new LinearLayout(this);
 	   	mLinearLayout.setBackgroundColor(Color.BLACK);
 	   	mLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)); 	   	
 	   	setContentView(mLinearLayout);
 	   	// Shared flag, cleared again only when the picker is cancelled.
 	   	CaptureActivity.isLocalImage = true;
 	   	
 	   //二维码扫码实例化Handler
		if (handler == null) {
			handler = new ScanLocalImageActivityHandler(this);
		}
        Intent choosePicIntent = new Intent( Intent. ACTION_PICK,  
                  MediaStore.Images.Media. EXTERNAL_CONTENT_URI);   
        startActivityForResult(choosePicIntent, 102);  
  } 
    
    /**
     * 扫码成功后，播放提示并跳转到结果界面
     *
     * @param rawResult 扫码获取的原始string
     * @param qrType 二维码图片类型
     *
     */
    public void setResultText(String rawResult, String qrType, Bitmap qrCodeBitmap) {
    	// Sound and vibration default to on; the database row id is the only extra the result
    	// screen receives.
    	SharedPreferences settingPrefs	= getSharedPreferences(CaptureActivity.SETTING_PREF, Activity.MODE_PRIVATE);
		//Vibrate or play beep as requested
		if (settingPrefs.getBoolean("isSoundEnabled",true)) {
			if(mPlayer == null){
				mPlayer = MediaPlayer.create(this, R.raw.sound);
			}
			mPlayer.start();
		}
		if (settingPrefs.getBoolean("isVibrateEnabled",true)) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
		Intent intent = new Intent();
    	intent.setClass(this, QrResultActivity.class);
    	intent.putExtra("id", DatabaseHelper.writeContentToDatabase(this,rawResult,qrType));
    	this.startActivityForResult(intent, 103);
    }
    

	public void setResultTextNoFound() {
		ImageView iv = new ImageView(this);
		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		// Decodes at one sixteenth of each side, one pixel in 256: a 3264 by 2448 photo becomes
		// 204 by 153, which is then stretched as a background.
		opts.inSampleSize = 16;
		bitmapBg = BitmapFactory.decodeFile(img_path, opts);	
		iv.setImageBitmap(bitmapBg);
		iv.setAdjustViewBounds(false);
		iv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// The layout is emptied first so repeated misses do not stack images.
		mLinearLayout.removeAllViews();
		mLinearLayout.addView(iv);
		setContentView(mLinearLayout);
		
    	 dialog = new MyDialog(ScanLocalImageActivity.this,R.style.MyDialog);
    	 	dialog.show();
    	 	dialog.setCanceledOnTouchOutside(false);
    	 	// Neither back nor an outside touch closes the dialog, so the user must choose OK or
    	 	// cancel.
    	 	dialog.setCancelable(false);
	}
    /**
     * Inner, not static, so its buttons can reach img_path, the dialog field and
     * startActivityForResult of the owning activity.
     */
    public class MyDialog extends Dialog {
		Context context;
		
		public MyDialog(Context context) {
			super(context);
			this.context = context;
		}
		
		public MyDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.local_image_scan_dialog);
			Button okBtn =(Button)findViewById(R.id.local_scan_ok_btn);
			Button cancelBtn =(Button)findViewById(R.id.local_scan_cancel_btn);
			okBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("imagePath", img_path);
			    	intent.setClass(ScanLocalImageActivity.this, QrResultNotFoundActivity.class);
			    	ScanLocalImageActivity.this.startActivityForResult(intent, 104);
			    	dialog.dismiss();
				}
			});	
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent choosePicIntent = new Intent( Intent. ACTION_PICK,  
			                  MediaStore.Images.Media. EXTERNAL_CONTENT_URI);   
			        ScanLocalImageActivity.this.startActivityForResult(choosePicIntent, 102);  
			        dialog.dismiss();
				}
			});	
		}
    }
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The result code is ignored for 103 and 104: returning from either result screen always
    	// reopens the picker.
    	if (requestCode == 103) {
    		Intent choosePicIntent = new Intent( Intent. ACTION_PICK,  
                    MediaStore.Images.Media. EXTERNAL_CONTENT_URI);   
          startActivityForResult(choosePicIntent, 102);  
    	}  else if (requestCode == 104) {
    		Intent choosePicIntent = new Intent( Intent. ACTION_PICK,  
                    MediaStore.Images.Media. EXTERNAL_CONTENT_URI);   
          startActivityForResult(choosePicIntent, 102);  
    	} else {
		// Any other request, including the picker, lands here.
		if (resultCode != RESULT_CANCELED) {
			Uri uri = data.getData();  
		    img_path = getRealPath(uri);  
		    		  
			WindowManager windowManager = getWindowManager();
			newBitmap = ActivityHelper.getPropertyBitmap(img_path, windowManager);
			// Each ARGB pixel is cast to one byte, its low 8 bits (blue): 0xFF3366CC becomes 0xCC.
			// The array is a copy, so the bitmap can be recycled once the message carrying width
			// and height in arg1 and arg2 is sent.
			int[] pixels = new int[newBitmap.getWidth() * newBitmap.getHeight()];
            byte[] yuv = new byte[newBitmap.getWidth() * newBitmap.getHeight()];
            newBitmap.getPixels(pixels, 0, newBitmap.getWidth(), 0, 0,
                    newBitmap.getWidth(), newBitmap.getHeight());
            for (int i = 0; i < pixels.length; i++)  
               yuv[i] = (byte) pixels[i];  
            DecodeHandler decodeHandler = new DecodeHandler(this);
	        Message message = decodeHandler.obtainMessage(R.id.decode, newBitmap.getWidth(),
	                newBitmap.getHeight(), yuv);
	        message.sendToTarget();
	        if (newBitmap != null)
	        	newBitmap.recycle();
		    
		} else {
			// A cancelled pick clears the shared flag set in onCreate and ends the activity.
			CaptureActivity.isLocalImage = false;
			if (newBitmap != null) {
	        	newBitmap.recycle();
			}
			finish();
		}
	}
	  }
	@Override
	public Handler getHandler() {
		return handler;
	}
	private String getRealPath(Uri fileUrl){  
		   String fileName = null;  
		   if (fileUrl != null) {  
		         if (fileUrl.getScheme().compareTo("content") == 0)     
		         {                  
		             Cursor cursor =getContentResolver().query(fileUrl, null, null, null, null);//根据Uri从数据库中找  
		             if (cursor != null && cursor.moveToFirst())   
		             {  
		                 int column_index = cursor.getColumnIndexOrThrow("_data");//获取图片路径  
		                 fileName = cursor.getString(column_index);  
		                 cursor.close();  
		             }   
		             Log.d("111", "1 " + android.net.Uri.decode(fileName));
		         }   
		         else if (fileUrl.getScheme().compareTo("file") == 0)        
		         {  
		             fileName = fileUrl.toString().replace("file://", "");
		             //替换file://    
		             Log.d("111", "2 " + android.net.Uri.decode(fileName));
		         }   
		         else   
		         {  
		             Log.d("111", "3 unknow URI " + fileUrl.toString());
		         }     
		     }   
		   return android.net.Uri.decode(fileName);  
		}  

}
