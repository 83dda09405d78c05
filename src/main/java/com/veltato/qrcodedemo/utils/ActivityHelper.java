/*
 * Loads an image file downsampled on decode, then rescales it so its width lands between half and
 * twice the display width, using the WindowManager's default display size. Results and display
 * size are kept in static fields, so successive calls overwrite each other.
 */
package com.veltato.qrcodedemo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.WindowManager;

public class ActivityHelper
{
	/**
	 * Shared across all calls and threads; the last result stays referenced until the next call
	 * replaces it.
	 */
	private static Bitmap newBitmap;
	private static int window_width;
	private static int window_height;
	public static Bitmap getPropertyBitmap(String propPath, WindowManager windowManager)   
	{
	    BitmapFactory.Options opts = new BitmapFactory.Options(); 
	    // Decodes roughly every third pixel in each direction, so a 3000-pixel-wide file arrives
	    // about 1000 wide before any scaling.
	    opts.inSampleSize = 3;

	    Bitmap bitmap = null;
	    if (propPath != null) 
	    {
	      bitmap = BitmapFactory.decodeFile(propPath, opts);
	    }
	    // Read before the null check, so windowManager must be non-null even when propPath is
	    // null.
	    window_width =windowManager.getDefaultDisplay().getWidth();
	    window_height = windowManager.getDefaultDisplay().getHeight();
	    
	    // no path given or the file could not be decoded
	    if (bitmap == null)
	    {
	      return null;
	    }
	    
	    int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        
        // Example: display 1080, image 3000 wide, 3000 > 2160 so scale = 2160/3000 = 0.72, giving
        // 2160 wide with height scaled equally.
        if (imgWidth > (window_width * 2))
        {
        	float scale = (float) window_width * 2 / imgWidth;
        	Matrix matrix = new Matrix();
        	matrix.postScale(scale, scale);
        	newBitmap = Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight, matrix, true);
        	
        }
        else if (imgWidth < (window_width / 2))
        {
        	// Example: display 1080, image 400 wide, 400 < 540 so scale = 540/400 = 1.35, giving
        	// 540 wide.
        	float scale = ((float) window_width / 2) / imgWidth;
        	Matrix matrix = new Matrix();
        	matrix.postScale(scale, scale);
        	newBitmap = Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight, matrix, true);
        }
        else
        {
            // Widths within range are returned unscaled, as the same bitmap object that was
            // decoded.
            newBitmap =  bitmap;
        }
        
	    
	    return  newBitmap;
	    
	}   

}
