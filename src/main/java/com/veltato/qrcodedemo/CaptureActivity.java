/*
 * Runs the live camera scanning screen. The camera is opened once the preview surface exists, and
 * a CaptureActivityHandler is then created to receive decode outcomes; on success, setResultText
 * plays a sound, vibrates, stores the result through DatabaseHelper and opens QrResultActivity. A
 * fan of composer buttons opens the help or history screens, toggles the torch, and toggles three
 * settings kept in the Setting_Pref preferences. Static fields such as window size, flashOn and
 * isLocalImage are shared with other classes; DecodeHandler reads isLocalImage to decide whether
 * to crop camera frames. onResume and onPause open and release the camera in a fixed order.
 */
package com.veltato.qrcodedemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.wellalor.hanxincode.AboutHelpActivity;
import cn.org.wellalor.hanxincode.CreateActivity;
import cn.org.wellalor.hanxincode.DatabaseHelper;
import cn.org.wellalor.hanxincode.HistoryActivity;
import cn.org.wellalor.hanxincode.MoYinActivity;
import cn.org.wellalor.hanxincode.R;

import com.veltato.qrcodedemo.camera.CameraManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The barcode reader activity itself.
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback, IActivityInterface {
	
	/**
	 * Display size in pixels, set only in onCreate and used to place the fan animations and the
	 * toasts.
	 */
	public static int window_width;
	public static int window_height;
	/**
	 * The shorter display side, for example 1080 for a 1080 by 1920 display.
	 */
	public static int smallerScreenSize;
	
	public static Integer[] mImageIds = {};
	public static String resultString = "";

	/**
	 * Child indexes inside composer_buttons_wrapper. onResume fetches each button with getChildAt,
	 * and the click loop dispatches on the index, so the layout's child order must match these
	 * values.
	 */
	private static final int MORE_BUTTON = 0;
	private static final int HISTORY_BUTTON = 1;
	private static final int AUTOLINK_BUTTON = 2;
	private static final int VIBRATE_BUTTON = 3;
	private static final int SOUND_BUTTON = 4;
	private static final int FLASH_BUTTON = 5;

	/**
	 * The only message value mHandler acts on; it is sent once the 500 ms flash delay has passed.
	 */
	private static final int FLASH_READY = 0;
	
	/**
	 * Torch state. It is flipped only in mHandler and forced back to false in onPause and on
	 * return from the result screen.
	 */
	public static boolean flashOn = false;

	/**
	 * Read by DecodeHandler: when false, camera frames are cropped to their centre square before
	 * decoding; when true, the whole image is decoded as given.
	 */
	public static boolean isLocalImage = false;
	
	private static final String TAG = CaptureActivity.class.getSimpleName();
	
	/**
	 * Preferences file holding isAutoOpenEnabled (default false) and isVibrateEnabled and
	 * isSoundEnabled (both default true); every read here uses these defaults.
	 */
	public static String SETTING_PREF = "Setting_Pref";

	/**
	 * Null until initCamera creates it and again after onPause quits it, so callers of getHandler
	 * can receive null.
	 */
	private CaptureActivityHandler handler;

	/**
	 * True from surfaceCreated until surfaceDestroyed, so onResume can open the camera at once
	 * when the surface outlived a pause.
	 */
	private boolean hasSurface;

	private ViewfinderView viewfinderView;
	
	private RelativeLayout composerButtonsWrapper;

	private ImageButton moreButton;
	private ImageButton historyButton;
	private ImageButton autoLinkButton;
	private ImageButton vibrateButton;
	private ImageButton soundButton;
	private ImageButton flashButton;
	private ImageButton composerButtonsShowHideButton;

	private Button scanImageButton;
	private Button generateCodeButton;
	
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	
	private MediaPlayer mPlayer;
	
	/**
	 * Whether the fan is expanded; it is flipped by the show/hide button and forced to false on
	 * resume.
	 */
	private boolean isButtonsShowing = false;
	
	public SharedPreferences settings;
	
	public String img_path = null;
	public int img_id = 0;
	
	/**
	 * DecodeHandler posts decode_succeeded or decode_failed to this handler; the return value is
	 * null while the camera is closed.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	/** Called when the activity is first created. */
	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.capture);
		
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Read only here, so a later rotation does not update these values.
		window_width = window.getWindowManager().getDefaultDisplay().getWidth();
		window_height = window.getWindowManager().getDefaultDisplay().getHeight();
		settings = getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
		
		if (window_width > window_height)
			smallerScreenSize = window_height;
		else
			smallerScreenSize = window_width;
		
		// Initialize the CameraManager
		CameraManager.init(getApplication());

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		
		scanImageButton = (Button)findViewById(R.id.local_image_scan_btn);
		// Opens ScanLocalImageActivity with a slide-in-from-right transition.
		scanImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
    			Intent intent = new Intent();
    			intent.setClass(CaptureActivity.this, ScanLocalImageActivity.class);
    			startActivity(intent);
    			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
		
		generateCodeButton = (Button)findViewById(R.id.generate_code_btn);
		generateCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
    			Intent intent = new Intent();
    			intent.setClass(CaptureActivity.this, CreateActivity.class);
    			startActivity(intent);
    			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
		
		// Camera work is deferred to onResume, so no handler exists and no surface is assumed yet.
		handler = null;
		hasSurface = false;
	}

	@Override
	protected void onResume() {
		System.out.println("**********onResume");
		super.onResume();
		
		// Collapses a fan that was left open, with no delay, and resets the icons so the view
		// matches isButtonsShowing. This branch runs only on a later resume, after an earlier
		// resume has already fetched the buttons.
		if (isButtonsShowing) {
			MyAnimations.startAnimationsOut(composerButtonsWrapper, 0, window_width, window_height);
			autoLinkButton.setBackgroundResource(R.drawable.autolink);
			vibrateButton.setBackgroundResource(R.drawable.vibrate);
			soundButton.setBackgroundResource(R.drawable.scan_sound);
			composerButtonsShowHideButton.setBackgroundResource(R.drawable.collapse_button_unclick_style);
			isButtonsShowing = false;
		}
		
		// The buttons are fetched again and their listeners reinstalled on every resume.
		composerButtonsWrapper = (RelativeLayout)findViewById(R.id.composer_buttons_wrapper);
		moreButton = (ImageButton)composerButtonsWrapper.getChildAt(MORE_BUTTON);
		historyButton = (ImageButton)composerButtonsWrapper.getChildAt(HISTORY_BUTTON);
		autoLinkButton = (ImageButton)composerButtonsWrapper.getChildAt(AUTOLINK_BUTTON);
		vibrateButton = (ImageButton)composerButtonsWrapper.getChildAt(VIBRATE_BUTTON);
		soundButton = (ImageButton)composerButtonsWrapper.getChildAt(SOUND_BUTTON);
		flashButton = (ImageButton)composerButtonsWrapper.getChildAt(FLASH_BUTTON);
		
		composerButtonsShowHideButton = (ImageButton)findViewById(R.id.composer_buttons_show_hide_button);
		composerButtonsShowHideButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When expanding, each toggle shows its stored setting through its "_click" icon;
				// when collapsing, all icons return to plain.
				if (!isButtonsShowing) {
					MyAnimations.startAnimationsIn(composerButtonsWrapper, 100, window_width, window_height);
					
					if (settings.getBoolean("isAutoOpenEnabled", false)) {
						autoLinkButton.setBackgroundResource(R.drawable.autolink_click);
					} else {
						autoLinkButton.setBackgroundResource(R.drawable.autolink);
					}
					
					if (settings.getBoolean("isVibrateEnabled", true)) {
						vibrateButton.setBackgroundResource(R.drawable.vibrate_click);
					} else {
						vibrateButton.setBackgroundResource(R.drawable.vibrate);
					}
					
					if (settings.getBoolean("isSoundEnabled", true)) {
						soundButton.setBackgroundResource(R.drawable.scan_sound_click);
					} else {
						soundButton.setBackgroundResource(R.drawable.scan_sound);
					}
					
					composerButtonsShowHideButton.setBackgroundResource(R.drawable.collapse_button_click_style);
				} else {
					MyAnimations.startAnimationsOut(composerButtonsWrapper, 100, window_width, window_height);
					autoLinkButton.setBackgroundResource(R.drawable.autolink);
					vibrateButton.setBackgroundResource(R.drawable.vibrate);
					soundButton.setBackgroundResource(R.drawable.scan_sound);
					composerButtonsShowHideButton.setBackgroundResource(R.drawable.collapse_button_unclick_style);
				}
				isButtonsShowing = !isButtonsShowing;
			}
		});
		
		for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++) {
			final int index = i;
			// Each child's listener dispatches on its captured index; the final copy of i is what
			// the anonymous class can capture.
			composerButtonsWrapper.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (index == MORE_BUTTON) {
						Intent intent = new Intent();
						intent.setClass(CaptureActivity.this, AboutHelpActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					} else if (index == HISTORY_BUTTON) {
						Intent intent = new Intent();
						intent.setClass(CaptureActivity.this, HistoryActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					} else if (index == AUTOLINK_BUTTON) {
						if (settings.getBoolean("isAutoOpenEnabled", false)) {
							closeAutoOpen();
						} else {
							openAutoOpen();
						}
					} else if (index == VIBRATE_BUTTON) {
						if (settings.getBoolean("isVibrateEnabled", true)) {
							closeVibrate();
						} else {
							openVibrate();
						}
					} else if (index == SOUND_BUTTON) {
						if (settings.getBoolean("isSoundEnabled", true)) {
							closeSound();
						} else {
							openSound();
						}
					} else if (index == FLASH_BUTTON) {
						// The flash toggle stops autofocus, drops queued auto_focus messages,
						// disables the button, and waits 500 ms on a separate thread. FLASH_READY
						// then lets mHandler switch the torch on the UI thread. Keeping the button
						// disabled prevents a second tap from queueing another toggle during the
						// wait.
						CameraManager.get().cancelAutoFocus();
						if (handler != null) { 
							handler.removeMessages(R.id.auto_focus); 
						}
						flashButton.setEnabled(false);
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									Thread.sleep(500);
									mHandler.obtainMessage(FLASH_READY).sendToTarget();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}
			});
		}

		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();

		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the camera.
			surfaceHolder.addCallback(this);
			// Older platform versions need this surface type for a camera preview; newer ones
			// ignore it.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		System.out.println("**********onPause");
		
		// Autofocus and the torch are stopped while the camera is still open; after that the
		// handler is quit, and only then is the driver closed.
		CameraManager.get().cancelAutoFocus();
		if (handler != null) { 
			handler.removeMessages(R.id.auto_focus); 
		}
		// The torch is always off after a pause, so the icon and flashOn are reset to match.
		flashButton.setBackgroundResource(R.drawable.flash);
		CameraManager.get().flashOff(); 
		flashOn = false;
		
		super.onPause();
		
		if (handler != null) {
			handler.quitSynchronously();
			// Clearing the handler lets the flash path see the camera as closed and makes
			// initCamera create a fresh one on resume.
			handler = null;
		}

		CameraManager.get().closeDriver();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is created lazily on the first scan sound and is released only here.
		if (mPlayer != null) {
			mPlayer.release();
		}
	}

	ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Makes sure initCamera runs once per surface, even if this callback arrives after
		// onResume has already opened the camera.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then registers the callback and waits for surfaceCreated.
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * Opens the camera on the surface. On an IOException or RuntimeException it logs the error,
	 * shows a dialog that uses FinishListener for both OK and cancel, and returns without creating
	 * a handler. Otherwise it applies zoom from MoYinActivity.seekBarProgress and creates the
	 * handler only if none exists.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			displayFrameworkBugMessageAndExit();
			return;
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializating camera", e);
			displayFrameworkBugMessageAndExit();
			return;
		}
		
		zoom(MoYinActivity.seekBarProgress);
		
		if (handler == null) {
			handler = new CaptureActivityHandler(this);
		}
	}

	private void displayFrameworkBugMessageAndExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.msg_camera_framework_bug));
		builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public void drawResultBitmap(Bitmap barcode) {
		viewfinderView.drawResultBitmap(barcode);
	}

	/**
	 * Writes the result bitmap, if one is given, as a PNG at quality 100 to a fixed path. It then
	 * plays the sound and vibrates according to the settings, stores the text, and starts
	 * QrResultActivity with request code 101. The resultString parameter hides the static field of
	 * the same name.
	 */
	public void setResultText(String resultString, String resultType, Bitmap resultBitmap) {
		if (resultBitmap != null){
			try {
				FileOutputStream out = new FileOutputStream("mnt/sdcard/temp.png");
				resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (settings.getBoolean("isSoundEnabled", true)) {
			if (mPlayer == null) {
				// Created once and reused for every later scan.
				mPlayer = MediaPlayer.create(this, R.raw.sound);
			}
			mPlayer.start();
		}
		

		if (settings.getBoolean("isVibrateEnabled", true)) {
			Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			// A 200 ms pulse.
			vibrator.vibrate(200);
		}
		
		Intent intent = new Intent();
		intent.setClass(CaptureActivity.this, QrResultActivity.class);
		// Only the id returned by DatabaseHelper travels in the intent, not the text itself.
		String id = DatabaseHelper.writeContentToDatabase(CaptureActivity.this, resultString, resultType);
		intent.putExtra("id", id);
		startActivityForResult(intent, 101);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	private void zoom(int value) {
		CameraManager.get().zoom(value);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// 101 matches the request made in setResultText; any result code resets the torch,
		// including a cancel.
		if (requestCode == 101) {
			flashButton.setBackgroundResource(R.drawable.flash);
			CameraManager.get().flashOff(); 
			flashOn = false;
		}
	}
	
	/**
	 * Formats the current date with the literal pattern shown, using the default locale and time
	 * zone.
	 */
	@SuppressLint("SimpleDateFormat") public static String getCurrentTime(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		return dateFormat.format(new Date());
	}
	
	/**
	 * The open and close methods for sound, vibrate and auto-open all follow one pattern: show the
	 * note toast beside the button, set the icon, and commit the preference. The click handler
	 * reads the same key to choose which method to call.
	 */
	private void openSound(){
		
		toastShow(R.drawable.sound_on_note, soundButton);
		soundButton.setBackgroundResource(R.drawable.scan_sound_click);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isSoundEnabled", true);
		// commit writes synchronously, so the next getBoolean on this key already sees the new
		// value.
		editor.commit();
	}
	
	private void closeSound(){

		toastShow(R.drawable.sound_off_note, soundButton);
		soundButton.setBackgroundResource(R.drawable.scan_sound);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isSoundEnabled", false);
		editor.commit();
	}
	
	private void openVibrate(){

		toastShow(R.drawable.vibrate_on_note, vibrateButton);
		vibrateButton.setBackgroundResource(R.drawable.vibrate_click);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isVibrateEnabled", true);
		editor.commit();
	}
	
	private void closeVibrate(){

		toastShow(R.drawable.vibrate_off_note, vibrateButton);
		vibrateButton.setBackgroundResource(R.drawable.vibrate);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isVibrateEnabled", false);
		editor.commit();
	}
	
	private void openAutoOpen() {

		toastShow(R.drawable.autolink_on_note, autoLinkButton);
		autoLinkButton.setBackgroundResource(R.drawable.autolink_click);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isAutoOpenEnabled", true);
		editor.commit();
	}

	private void closeAutoOpen() {

		toastShow(R.drawable.autolink_off_note, autoLinkButton);
		autoLinkButton.setBackgroundResource(R.drawable.autolink);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isAutoOpenEnabled", false);
		editor.commit();
	}
	
	/**
	 * Created with the activity on the UI thread, so FLASH_READY is handled there even though the
	 * delay thread sends it.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
        	switch (msg.what) {
			case FLASH_READY:
				if (handler != null) { 
					handler.removeMessages(R.id.auto_focus); 
				} else {
					// The screen paused during the wait and closed the camera: no toggle.
					flashButton.setEnabled(true);
					break;
				}
				// Inverts the torch according to the static flag, updating the toast, the icon,
				// the camera and the flag together.
				if (!CaptureActivity.flashOn) {
					toastShow(R.drawable.flash_on_note, flashButton);
					flashButton.setBackgroundResource(R.drawable.flash_click);
					CameraManager.get().flashOn();
					CaptureActivity.flashOn = true;
				} else {
					toastShow(R.drawable.flash_off_note, flashButton);
					flashButton.setBackgroundResource(R.drawable.flash);
					CameraManager.get().flashOff();
					CaptureActivity.flashOn = false;
				}
				// Restarts the autofocus that was cancelled before the wait; the handler is
				// non-null here because the null case has already left the switch.
				CameraManager.get().requestAutoFocus(handler, R.id.auto_focus); 
				flashButton.setEnabled(true);
				break;
			default:
				break;
			}
        }
    };
	
    /**
     * Shows a custom toast whose text view background is the note drawable, placed near the
     * button's top-left corner. Buttons in the left half of the window get an offset 30 px left
     * and 33 px up; others get 10 px left, for example x 590 for a button whose left edge is 600
     * in a 1080-wide window.
     */
    private void toastShow(int message, ImageButton imgBtn){
    	
    	LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.toast_note, (ViewGroup) findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setBackgroundResource(message);
		Toast toast = new Toast(this);
		int x, y;
		
		if (imgBtn.getLeft() < window_width / 2) {
			x = imgBtn.getLeft() - 30;
			y = imgBtn.getTop() - 33;
		} else {
			x = imgBtn.getLeft() - 10;
			y = imgBtn.getTop() - 33;
		}
		  
		toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
		toast.setDuration(100);
		toast.setView(layout);
		toast.show();
    }
}
