/*
 * Gives Volley's ImageLoader an in-memory cache keyed by the string it passes, dropping the least
 * recently used bitmaps once their byte total passes the cap.
 */
package cn.lorvaria.collapsegakuen2assist.dialog.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley image cache in memory, bounded to 10 MB of bitmaps.
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private final LruCache<String, Bitmap> cache;

	public BitmapCache() {
		// The cap is in bytes because sizeOf returns bytes: 10 * 1024 * 1024 = 10,485,760.
		cache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Row bytes times height is the pixel memory, e.g. a 100x100 ARGB_8888 bitmap has
				// 400 row bytes, so 400 * 100 = 40,000 bytes.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
