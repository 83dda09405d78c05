/*
 * Runs a decode loop between two threads. Each requested preview frame goes to DecodeHandler on
 * the decode thread; a decode_failed reply asks for the next frame, and decode_succeeded stops
 * asking and passes the text and type to the activity. Autofocus repeats through its own message
 * on this handler. quitSynchronously stops the preview, ends the decode thread, waits for it and
 * drops any reply still queued.
 */
package com.veltato.qrcodedemo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.org.wellalor.hanxincode.R;

import com.veltato.qrcodedemo.camera.CameraManager;

import java.util.concurrent.CountDownLatch;

/**
 * Runs on the main thread: starts the decode thread and the preview, asks for frames and focus,
 * and hands a decoded result to the activity.
 */
public final class CaptureActivityHandler extends Handler {

	private final CaptureActivity activity;
	private final Thread decodeThread;
	private DecodeHandler decodeHandler;

	CaptureActivityHandler(final CaptureActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
		// The constructor waits on the latch until decodeHandler exists, because the frame request
		// below hands it to the camera.
		final CountDownLatch ready = new CountDownLatch(1);
		// DecodeHandler takes the looper of the thread that creates it, so it is built there.
		decodeThread = new Thread("decode") {
			@Override
			public void run() {
				Looper.prepare();
				decodeHandler = new DecodeHandler(activity);
				ready.countDown();
				// loop runs this thread's messages until its looper quits; the join in
				// quitSynchronously waits for that.
				Looper.loop();
			}
		};
		decodeThread.start();
		try {
			ready.await();
		} catch (InterruptedException e) {
			// The interrupt flag is set again so callers still see it.
			Thread.currentThread().interrupt();
		}
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
		CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			break;
		// Only one frame is asked for at a time, and the next only after a failed decode, so
		// frames never pile up.
		case R.id.decode_failed:
			CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
			break;
		case R.id.decode_succeeded:
			Bundle bundle = message.getData();
			activity.setResultText(bundle.getString("barcode_result"), bundle.getString("barcode_type"), null);
			break;
		}
	}

	public void quitSynchronously() {
		CameraManager.get().stopPreview();
		// quit goes into the decode thread's queue, and the join below waits for that thread to
		// end.
		Message.obtain(decodeHandler, R.id.quit).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// A result that arrived meanwhile is dropped.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
