package com.talveren.common.net.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.talveren.common.protocol.util.DecryptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a picture by URL in the background, caching the file under the cache path (named by the
 * MD5 of the URL, downloaded through the temp path), and hands the bitmap to the listener on the
 * main thread.
 */
public class ImageLoaderUtil {

	public interface OnLoadListener {
		void onLoad(Bitmap bitmap, View targetView);

		void loadFail(View targetView);
	}

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private final String mTempPath;
	private final String mCachePath;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoaderUtil(Context context, String tempPath, String cachePath) {
		mTempPath = tempPath;
		mCachePath = cachePath;
	}

	public void loadImage(final String url, final View targetView, final OnLoadListener listener) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							listener.onLoad(bitmap, targetView);
						} else {
							listener.loadFail(targetView);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			String name = DecryptUtil.MD5(url);
			File cache = new File(mCachePath, name);
			if (!cache.exists()) {
				File temp = new File(mTempPath, name + ".tmp");
				if (temp.getParentFile() != null) {
					temp.getParentFile().mkdirs();
				}
				InputStream in = new URL(url).openStream();
				OutputStream out = null;
				try {
					out = new FileOutputStream(temp);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					if (out != null) {
						out.close();
					}
					in.close();
				}
				if (cache.getParentFile() != null) {
					cache.getParentFile().mkdirs();
				}
				temp.renameTo(cache);
			}
			return BitmapFactory.decodeFile(cache.getPath());
		} catch (Exception e) {
			return null;
		}
	}
}
