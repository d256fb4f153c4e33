/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves. Not the real
 * library: written for this project from its callers, with only the members they use.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from http(s) URLs or local paths into views, off the main thread, through a memory
 * cache and a disk cache (one file per URL in the given folder, so instances on the same folder
 * share it). Results are applied on the main thread, and only for the latest display call on a
 * view, so a recycled list row never shows a late older image.
 */
public class BitmapUtils {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final BitmapDisplayConfig DISPLAY_CONFIG = new BitmapDisplayConfig();
    /** The latest request of each view; touched on the main thread only. */
    private static final Map<View, Object> LATEST = new WeakHashMap<>();

    private final Context context;
    private final File diskCacheDir;
    /** Sized in KB: an eighth of the heap. */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8 / 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024 + 1;
        }
    };
    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;
    private int loadingImage;
    private int loadFailedImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

    public BitmapUtils(Context context) {
        this(context, null);
    }

    /** Only the application context is kept. With no folder, the disk cache is in the cache dir. */
    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context.getApplicationContext();
        diskCacheDir = diskCachePath != null ? new File(diskCachePath) : new File(this.context.getCacheDir(), "xBitmapCache");
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int drawableId) {
        loadingImage = drawableId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int drawableId) {
        loadFailedImage = drawableId;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    /** Shows the loading image, then the bitmap, or the failed image when the load fails. */
    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    /**
     * With a callback, the view is not touched: exactly one of onLoadCompleted and onLoadFailed is
     * called later on the main thread, unless a newer display call on the same view replaced this
     * one. A memory-cache hit is delivered at once, inside this call.
     */
    public <T extends View> void display(final T container, String uri, final BitmapLoadCallBack<T> callBack) {
        final String key = uri == null ? "" : uri.trim();
        final Object request = new Object();
        LATEST.put(container, request);
        final Bitmap cached = memoryCacheEnabled && !key.isEmpty() ? memoryCache.get(key) : null;
        if (cached != null) {
            deliver(container, request, key, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        if (callBack == null && loadingImage != 0) show(container, context.getDrawable(loadingImage));
        if (key.isEmpty()) {
            MAIN.post(() -> deliver(container, request, key, null, BitmapLoadFrom.MEMORY_CACHE, callBack));
            return;
        }
        LOADER.execute(() -> {
            BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
            Bitmap bitmap = null;
            try {
                File file = localFile(key);
                boolean remote = file == null;
                if (remote) {
                    file = getBitmapFileFromDiskCache(key);
                    if (!file.exists()) {
                        download(key, file);
                        from = BitmapLoadFrom.URI;
                    }
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = bitmapConfig;
                bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                if (remote && (bitmap == null || !diskCacheEnabled)) file.delete();
            } catch (IOException e) {
                Log.w("BitmapUtils", "cannot load " + key, e);
            }
            if (bitmap != null && memoryCacheEnabled) memoryCache.put(key, bitmap);
            final Bitmap loaded = bitmap;
            final BitmapLoadFrom loadedFrom = from;
            MAIN.post(() -> deliver(container, request, key, loaded, loadedFrom, callBack));
        });
    }

    /** The disk-cache file of the uri, whether or not it has been loaded yet. */
    public File getBitmapFileFromDiskCache(String uri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(uri.trim().getBytes(StandardCharsets.UTF_8));
            return new File(diskCacheDir, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Empties the memory cache and the disk cache folder. */
    public void clearCache() {
        memoryCache.evictAll();
        File[] files = diskCacheDir.listFiles();
        if (files != null) for (File file : files) file.delete();
    }

    /** Forgets one uri, so that the next display loads it again. */
    public void clearCache(String uri) {
        memoryCache.remove(uri.trim());
        getBitmapFileFromDiskCache(uri).delete();
    }

    private <T extends View> void deliver(T container, Object request, String uri, Bitmap bitmap,
                                          BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
        if (LATEST.get(container) != request) return;
        LATEST.remove(container);
        Drawable failed = bitmap == null && loadFailedImage != 0 ? context.getDrawable(loadFailedImage) : null;
        if (callBack == null) {
            if (bitmap != null) show(container, new BitmapDrawable(context.getResources(), bitmap));
            else if (failed != null) show(container, failed);
        } else if (bitmap != null) {
            callBack.onLoadCompleted(container, uri, bitmap, DISPLAY_CONFIG, from);
        } else {
            callBack.onLoadFailed(container, uri, failed);
        }
    }

    private static void show(View container, Drawable drawable) {
        if (container instanceof ImageView) ((ImageView) container).setImageDrawable(drawable);
        else container.setBackground(drawable);
    }

    /** The file of a local path or file:// uri, null for a remote one. */
    private static File localFile(String uri) {
        if (uri.startsWith("file://")) return new File(uri.substring("file://".length()));
        return uri.contains("://") ? null : new File(uri);
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            file.getParentFile().mkdirs();
            File part = File.createTempFile("load", ".part", file.getParentFile());
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            if (!part.renameTo(file)) {
                part.delete();
                throw new IOException("cannot write " + file);
            }
        } finally {
            connection.disconnect();
        }
    }
}
