/*
 * Sets up shared app-wide state when the process starts. It builds four image loaders that share
 * one disk cache folder under the app's external files directory. Each loader keeps memory and
 * disk caching on, decodes to RGB_565 and shows its own placeholder drawable while loading and on
 * failure. It also opens the local database through DbUtils. All of this lives in static fields,
 * so other code should read them only after onCreate has run.
 */
package com.alrodex;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;

public class AlrodexApp extends Application {
	public static String cachePath;
	public static BitmapUtils squareImg;
	public static BitmapUtils rectImg;
	public static BitmapUtils rectImg43;
	public static BitmapUtils rectImgRegisterAD;
	private final String DB_NAME = "alrodex1.0.4.db";
	private final int DB_VERSION = 1;
	public static int giftCount = 0;
	private static DbUtils dbUtils;

	 /**
	  * Returns null until onCreate has created the database helper.
	  */
	 public static DbUtils getDbUtils() {
		 return dbUtils;
	 }

	@Override
	public void onCreate() {
		super.onCreate();
		Context ctx = getApplicationContext();
		
		// BitmapUtils初始化.
		// 指定文件位于sdcard/Android/data/<application package>/files/imagecaches
		cachePath = getExternalFilesDir(null) + "/imagecaches";
		
		// 正方形图片BitmapUtils.
		squareImg = new BitmapUtils(ctx, cachePath);
		squareImg.configMemoryCacheEnabled(true);
		squareImg.configDiskCacheEnabled(true);
		squareImg.configDefaultLoadingImage(R.drawable.cache);
		squareImg.configDefaultLoadFailedImage(R.drawable.cache);
		// RGB_565 stores two bytes per pixel and no alpha, so transparent image areas are lost in
		// exchange for half the memory of ARGB_8888.
		squareImg.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		// 长方形图片BitmapUtils.
        rectImg = new BitmapUtils(ctx,cachePath);
        rectImg.configMemoryCacheEnabled(true);
        rectImg.configDiskCacheEnabled(true);

        rectImg.configDefaultLoadingImage(R.drawable.cache_rectangle);
        rectImg.configDefaultLoadFailedImage(R.drawable.cache_rectangle);
        rectImg.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        
     // 4:3长方形图片BitmapUtils.
        rectImg43 = new BitmapUtils(ctx,cachePath);
        rectImg43.configMemoryCacheEnabled(true);
        rectImg43.configDiskCacheEnabled(true);

        rectImg43.configDefaultLoadingImage(R.drawable.cache_4_3);
        rectImg43.configDefaultLoadFailedImage(R.drawable.cache_4_3);
        rectImg43.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        
     // 注册页广告图
        rectImgRegisterAD = new BitmapUtils(ctx,cachePath);
        rectImgRegisterAD.configMemoryCacheEnabled(true);
        rectImgRegisterAD.configDiskCacheEnabled(true);

        // Reuses the 4:3 placeholder, so this loader differs from rectImg43 only as a separate
        // instance.
        rectImgRegisterAD.configDefaultLoadingImage(R.drawable.cache_4_3);
        rectImgRegisterAD.configDefaultLoadFailedImage(R.drawable.cache_4_3);
        rectImgRegisterAD.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

        // The upgrade callback is empty, so raising DB_VERSION runs no migration steps here.
        dbUtils = DbUtils.create(ctx, DB_NAME, DB_VERSION, new DbUtils.DbUpgradeListener() {
			@Override
			public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
			}
		});
        dbUtils.configDebug(true); // 开启Debug模式
	}

}
