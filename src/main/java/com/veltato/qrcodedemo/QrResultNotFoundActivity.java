/*
 * Shows the picked image in a DragImageView after a first decode found no code, and rescans a
 * square cut from the current window on demand. scanScreenShotImage grabs the cut on a worker
 * thread and posts SCAN_READY to mHandler, which turns the pixels into a byte array and hands it
 * to a new DecodeHandler. Outcomes are handled by the QrResultNotFoundActivityHandler that
 * getHandler returns. On success setResultText stores the text and opens QrResultActivity, and
 * this screen finishes when that one returns. dragBitmap is recycled before each finish() call
 * here.
 */
package com.veltato.qrcodedemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.org.wellalor.hanxincode.DatabaseHelper;
import cn.org.wellalor.hanxincode.R;

import com.veltato.qrcodedemo.utils.ActivityHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 未找到识别结果界面
 *
 */
public final class QrResultNotFoundActivity extends Activity implements IActivityInterface{
	
	/**
	 * Static so QrResultNotFoundActivityHandler can show or hide it; it refers to the view of
	 * whichever instance ran onCreate last.
	 */
	public static TextView localQrScanStatus;
	private DragImageView dragImageView;
	private WindowManager windowManager;
	private int state_height;
	private int window_width;
	private int window_height;
	private ViewTreeObserver viewTreeObserver;
	private String imagePath = null;
	private int imageId = 0;
	private ProgressDialog mDialog;
	private Bitmap screenShotBitmap;
	private Bitmap dragBitmap;
	private static final int SCAN_READY = 0;
	private MediaPlayer mPlayer;
	private QrResultNotFoundActivityHandler handler;

	@Override
	public Handler getHandler() {
		return handler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_result_not_found);
		WindowManager manager = this.getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Requires extras carrying imagePath, otherwise getExtras returns null and this throws; an
		// absent imageId reads as 0.
		imagePath = bundle.getString("imagePath");
		imageId = bundle.getInt("imageId");
		dragImageView = (DragImageView)findViewById(R.id.qr_image_review);
		localQrScanStatus = (TextView)findViewById(R.id.local_qr_scan_status);
		
		Button backButton = (Button) findViewById(R.id.qr_fail_result_back);
		backButton.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (dragBitmap != null) {
					dragBitmap.recycle();
				}
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		dragBitmap = ActivityHelper.getPropertyBitmap(imagePath, manager);
		dragImageView.setImageBitmap(dragBitmap);
		dragImageView.setmActivity(this);
		viewTreeObserver = dragImageView.getViewTreeObserver();
		// The listener fires on every layout pass, but the state_height guard makes it measure the
		// status bar once. The drag view is then told the usable area: 1280 minus a 50 pixel bar
		// gives 1230. If the visible frame starts at 0, the guard never trips and the measurement
		// repeats on each pass.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			   public void onGlobalLayout() {
				   if (state_height == 0) {
							Rect frame = new Rect();
							getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
							state_height = frame.top;//获取状态栏高度		        
						dragImageView.setScreen_H(window_height - state_height);
						dragImageView.setScreen_W(window_width);
					}
				}
			});
		//二维码扫码实例化Handler
		if (handler == null) {
			handler = new QrResultNotFoundActivityHandler(this);
		}
	}
	
	/**
     * 扫码成功后，播放提示并跳转到结果界面
     *
     * @param rawResult 扫码获取的原始string
     * @param qrType 二维码图片类型
     *
     */
	public void setResultText(String rawResult, String qrType, Bitmap qrCodeBitmap) {
		
		// Sound and vibration both default to on when no preference is stored; the player is
		// created once and reused.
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
    	// The database write runs before the result screen starts, and its return value is the
    	// only extra QrResultActivity gets, under "id".
    	intent.putExtra("id", DatabaseHelper.writeContentToDatabase(this,rawResult,qrType));
    	this.startActivityForResult(intent, 111);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the result screen, whatever its result code, ends this screen too, so
		// back navigation skips it.
		if (requestCode == 111) {
			if (dragBitmap != null) {
				dragBitmap.recycle();
			}		
			finish();
		}
	}
	
	public void scanScreenShotImage() {
		mDialog = ProgressDialog.show(this, "", "扫描中, 请等待...", true);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				screenShotBitmap = getScreenshot();
				mHandler.obtainMessage(SCAN_READY).sendToTarget();
			}
		}).start();
		
	}
	/**
	 * Created during construction of the activity, so it handles messages on the main looper,
	 * which lets it touch the dialog after the worker thread posts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_READY:
				int width = screenShotBitmap.getWidth();
				int height = screenShotBitmap.getHeight();
				int length = width < height? width : height;
				Bitmap scanBitmap;
				if (length > CaptureActivity.smallerScreenSize/2) {
					int newLength = CaptureActivity.smallerScreenSize/2;
					float scale = (float)newLength/(float)length;
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					scanBitmap = screenShotBitmap;
				} else {
					scanBitmap = screenShotBitmap;
				}
				// Each ARGB pixel is cast to a byte, which keeps its low 8 bits, the blue channel:
				// 0xFF3366CC becomes 0xCC. The array is a separate copy, so the bitmaps can be
				// recycled right after the message is sent with width and height in arg1 and arg2.
				int[] pixels = new int[scanBitmap.getWidth() * scanBitmap.getHeight()];
				byte[] yuv = new byte[scanBitmap.getWidth() * scanBitmap.getHeight()];
				scanBitmap.getPixels(pixels, 0, scanBitmap.getWidth(), 0, 0,
						scanBitmap.getWidth(), scanBitmap.getHeight());
				for (int i = 0; i < pixels.length; i++)
					yuv[i] = (byte) pixels[i];
				DecodeHandler decodeHandler = new DecodeHandler(QrResultNotFoundActivity.this);
				Message message = decodeHandler.obtainMessage(R.id.decode, scanBitmap.getWidth(),
						scanBitmap.getHeight(), yuv);
				message.sendToTarget();
				if (screenShotBitmap != null) 
					screenShotBitmap.recycle();
				if (scanBitmap != null)
					scanBitmap.recycle();
				mDialog.dismiss();
				break;
			}
		}

	};
	public Bitmap getScreenshot() {  
		if (windowManager == null) {
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		} 
		Display d = windowManager.getDefaultDisplay(); //为获取屏幕宽、高  
		int width = d.getWidth();
		int height = d.getHeight();
        View v = getWindow().getDecorView();  // decor view就是整个window界面  
        v.setDrawingCacheEnabled(true);    //启用DrawingCache并创建位图  
        Bitmap bitmap = v.getDrawingCache();    //获取DrawingCache位图  
       
        // 截取屏幕中间偏上的正方形扫描区域
        int x = (width - height / 2) / 2;
        int y = height / 3;
        
        // With a 720 by 1280 display, the side is 640, x is 40 and y is 426, so the cut spans rows
        // 426 to 1065. The display width must be at least half its height, or x goes negative and
        // createBitmap throws.
        return Bitmap.createBitmap(bitmap, x, y, height / 2, height / 2);
}
	/**
	 * Writes the bitmap as PNG, where the quality argument has no effect, to a file named from
	 * bitName. An IOException is printed and swallowed, so callers learn nothing of a failure.
	 */
	public void saveMyBitmap(Bitmap bmp, String bitName) {
		File f = new File("mnt/sdcard/" + bitName + ".png");
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key events skip the default dispatch and go to onKeyDown, which reads key and
		// action from the event itself, so the action passed as its first argument is not used as
		// a key code.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return onKeyDown(event.getAction(), event);
		}
		super.dispatchKeyEvent(event);
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event acts, so the up event of the same press does nothing; false is
		// returned in every case.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
				if (dragBitmap != null) {
					dragBitmap.recycle();
				}
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right); 
		        
			}
		}
		return false;
	}
	

}
