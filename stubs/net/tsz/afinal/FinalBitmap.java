// Stand-in for afinal's FinalBitmap: shows a local image file in a view, with a memory cache by path; nothing is fetched from the network.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class FinalBitmap {

	private final Context mContext;
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private FinalBitmap(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** An ImageView gets the image as its bitmap, another view as its background; a missing file or a URL leaves the view as it is. */
	public void display(View imageView, String uri) {
		if (imageView == null || uri == null) {
			return;
		}
		Bitmap bitmap = mCache.get(uri);
		if (bitmap == null) {
			String path = uri.startsWith("file://") ? uri.substring(7) : uri;
			if (!new File(path).isFile() || (bitmap = BitmapFactory.decodeFile(path)) == null) {
				return;
			}
			mCache.put(uri, bitmap);
		}
		if (imageView instanceof ImageView) {
			((ImageView) imageView).setImageBitmap(bitmap);
		} else {
			imageView.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}

	public void clearMemoryCache() {
		mCache.evictAll();
	}

	public void clearMemoryCache(String key) {
		mCache.remove(key);
	}

	/** There is no disk cache, so this clears the memory cache. */
	public void clearCache() {
		clearMemoryCache();
	}

	public void clearCache(String key) {
		clearMemoryCache(key);
	}
}
