/*
 * Decodes the byte array in the launching intent's "bitmap_hx" extra into a bitmap and shows it.
 * Both buttons write a JPEG at quality 100 to /ancc/savedImage on external storage, and only after
 * existSDcard confirms the storage is mounted. isSavedImage allows one timestamped save per
 * screen, while Share rewrites temp.jpg on every tap before opening the chooser.
 */
package cn.org.wellalor.hanxincode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a bitmap passed in as encoded bytes. Save writes a timestamped JPEG. Share writes temp.jpg
 * and offers it to the mail apps in a chooser.
 */
public class ImageDisplay extends Activity {

	Bitmap hx_bitmap;
	ImageView hx_image_display;

	Button mBtnSave, mBtnShare;

	/**
	 * Set only after saveImage has written its file; later taps on Save only show a toast.
	 */
	boolean isSavedImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_create_display);

		isSavedImage = false;
		Intent in = getIntent();
		if (in != null) {
			byte[] bis_hx = in.getByteArrayExtra("bitmap_hx");
			System.out.println("-------CameraDemo bis length=" + bis_hx.length);
			// The whole array is decoded, from offset 0 to its length.
			hx_bitmap = BitmapFactory.decodeByteArray(bis_hx, 0, bis_hx.length);

			hx_image_display = (ImageView) findViewById(R.id.barcode_image);

			hx_image_display.setImageBitmap(hx_bitmap);
		}

		mBtnSave = (Button) findViewById(R.id.btn_display_save);
		mBtnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 保存到二维码到文件
				if (!isSavedImage) {
					saveImage(hx_bitmap);
				} else {
					toastShow("已保存");
				}

			}

		});
		mBtnShare = (Button) findViewById(R.id.btn_display_share);
		mBtnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The chooser opens only when the temp file could be opened for writing.
				if (saveTempImage(hx_bitmap)) {
					emailShare();
				}
			}
		});
	}

	// 保存二维码
	private void saveImage(Bitmap bitmap) {
		// 判断SD卡是否存在
		if (this.existSDcard()) {

			// 用日期给文件命名
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			// The 24-hour pattern gives names such as 20240101153000.jpg, so two saves in the same
			// second resolve to one file, which is deleted and rewritten.
			String date = sDateFormat.format(new Date());

			// 创建文件目录
			File destDir = new File(Environment.getExternalStorageDirectory()
					+ "/ancc/savedImage");
			if (!destDir.exists()) {
				// 创建文件目录
				destDir.mkdirs();
			}
			// 创建文件目录下的文件
			String path = Environment.getExternalStorageDirectory()
					+ "/ancc/savedImage/" + date + ".jpg";
			File tempFile = new File(path);
			if (tempFile.exists()) {
				tempFile.delete();

			}
			try {
				// A failure here is only logged; opening the output stream below then decides
				// whether the save goes ahead.
				tempFile.createNewFile();
				System.out.println("create file ancc savedImage " + path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(tempFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				toastShow("文件保存失败");
				return;
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			try {
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			toastShow("文件保存到" + path);
			isSavedImage = true;
			// The media scanner broadcast lets gallery apps index the new file.
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

			Uri uri = Uri.fromFile(new File(path));
			intent.setData(uri);
			sendBroadcast(intent);

		} else {
			toastShow("请插入SD卡");
		}

	}

	private void scanSdCard() {
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
				.parse("file://"
						+ Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/ancc/savedImage/")));
	}

	private boolean saveTempImage(Bitmap bitmap) {
		// 判断SD卡是否存在
		if (this.existSDcard()) {

			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMddhhmmss");
			String date = sDateFormat.format(new Date());

			// 创建文件目录
			File destDir = new File(Environment.getExternalStorageDirectory()
					+ "/ancc/savedImage");
			if (!destDir.exists()) {
				// 创建文件目录
				destDir.mkdirs();
			}
			// 创建文件目录下的文件
			String path = Environment.getExternalStorageDirectory()
					+ "/ancc/savedImage/temp.jpg";
			File tempFile = new File(path);
			if (tempFile.exists()) {
				tempFile.delete();

			}
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(tempFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				toastShow("文件保存失败");
				return false;
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			try {
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Errors from flush or close are only logged, and the method still reports success.
			return true;

		} else {
			toastShow("请插入SD卡");
			return false;
		}
	}

	/**
	 * True only for the MEDIA_MOUNTED state; a read-only mount or any other state counts as
	 * absent.
	 */
	public static boolean existSDcard() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			return true;
		}else return false;
	}
	
	private void emailShare(){
		Intent email = new Intent(Intent.ACTION_SEND);
		 // The message/rfc822 type limits the chooser to apps that accept mail messages.
		 email.setType("message/rfc822");
		 Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/ancc/savedImage/" + "temp.jpg"));
		 email.putExtra(Intent.EXTRA_STREAM, uri);
		 startActivity(Intent.createChooser(email, "Choose Email Client"));
	}
	private void toastShow(String info) {
		Toast toast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
		toast.show();
	}

}
