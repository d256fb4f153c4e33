package com.alrodex.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.alrodex.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.Collections;

/**
 * 使用兑换券: photographs the store's code with the device's camera and reads it. A code read
 * finishes with RESULT_OK and the code under "bcode"; leaving the camera or this screen returns
 * nothing. When no code is found the screen stays, with a button to take another picture.
 */
public class UsingGiftActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_TAKE_PHOTO = 1;
	/** Pictures are read at no more than about this many pixels on the long side. */
	private static final int MAX_SIDE = 1600;
	private Uri photoUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_using_gift);
		setActionBarTitle(R.string.title_using_gift);
		setActionBarIcon(R.drawable.back);
		findViewById(R.id.btn_scan).setOnClickListener(this);
		if (savedInstanceState == null) {
			takePhoto();
		} else {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	public void onClick(View v) {
		takePhoto();
	}

	/**
	 * As for the avatar, the camera writes the picture into a new MediaStore entry.
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				new DecodeTask().execute(photoUri);
			} else {
				finish();
			}
		}
	}

	/** Reads the code in the picture; null when there is none. */
	private class DecodeTask extends AsyncTask<Uri, Void, String> {
		@Override
		protected String doInBackground(Uri... params) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				InputStream in = getContentResolver().openInputStream(params[0]);
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				options.inJustDecodeBounds = false;
				options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
				in = getContentResolver().openInputStream(params[0]);
				Bitmap photo = BitmapFactory.decodeStream(in, null, options);
				in.close();

				int width = photo.getWidth(), height = photo.getHeight();
				int[] pixels = new int[width * height];
				photo.getPixels(pixels, 0, width, 0, 0, width, height);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(width, height, pixels)));
				return new MultiFormatReader().decode(bitmap,
						Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String code) {
			if (code != null) {
				Intent result = new Intent();
				result.putExtra("bcode", code);
				setResult(RESULT_OK, result);
				finish();
			} else {
				Toast.makeText(UsingGiftActivity.this, R.string.msg_scan_store_code_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
