/*
 * Keeps one shared instance: init must run before get, which returns null until then. Calls go
 * openDriver, then startPreview, then frame and focus requests. The previewing flag turns those
 * requests into no-ops after stopPreview or closeDriver. Frames and focus results come back as
 * messages to the handler that each request names.
 */
package com.veltato.qrcodedemo.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the camera: opens it on the preview surface, hands one preview frame at a time to a
 * handler, runs autofocus and the torch. Every call is safe while no camera is open.
 */
public final class CameraManager {

	/**
	 * Delay between a finished focus and the message that starts the next one; 1500 ms is 1.5 s.
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private static CameraManager cameraManager;

	private Camera camera;
	private boolean previewing;

	/**
	 * The context argument is not used, and repeated calls keep the first instance.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		// A call while a camera is open changes nothing, not even the preview surface.
		if (camera == null) {
			// Camera.open with no argument opens the first back-facing camera and returns null
			// when there is none, which becomes the IOException.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No camera");
			}
			camera.setPreviewDisplay(holder);
			Camera.Parameters parameters = camera.getParameters();
			// DecodeHandler reads the first width*height bytes, the Y plane of NV21.
			parameters.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(parameters);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// previewing is cleared along with the camera, so a later open can start the preview
			// again.
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// The one-shot callback is cleared first, so no frame arrives after the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as what, with arg1 the width, arg2 the height and obj
	 * the NV21 bytes.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera frameCamera) {
					// The size is read from the camera's parameters at the moment the frame
					// arrives.
					Camera.Size size = frameCamera.getParameters().getPreviewSize();
					if (handler != null) {
						// The callback is one-shot, so every further frame needs a new
						// requestPreviewFrame.
						handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * When the focus ends, what is sent back to handler after a short wait, so focusing repeats.
	 */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera focusCamera) {
					if (handler != null) {
						// success travels as obj; a focus ending now reaches the handler about
						// 1500 ms later.
						handler.sendMessageDelayed(handler.obtainMessage(what, success), AUTO_FOCUS_INTERVAL_MS);
					}
				}
			});
		}
	}

	public void cancelAutoFocus() {
		if (camera != null) {
			camera.cancelAutoFocus();
		}
	}

	public void flashOn() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void flashOff() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	public void zoom(int value) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.isZoomSupported()) {
				// Values above the maximum are clamped: with getMaxZoom 30, zoom(50) sets 30.
				// Without zoom support nothing changes.
				parameters.setZoom(Math.min(value, parameters.getMaxZoom()));
				camera.setParameters(parameters);
			}
		}
	}
}
