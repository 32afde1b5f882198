// Stand-in for ImageCache of the Trinea Android Common library (cn.trinea.android.common.service.impl).
// Not the real library: a small replacement that hands the loading on to Volley's ImageLoader with a
// memory cache, and whose saveDataToDb stores the URLs of the pictures it holds in SharedPreferences.
package cn.trinea.android.common.service.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ImageCache {

	private static final String TAG = "ImageCache";

	/** Pictures by Volley's cache key ("#W0#H0" + url), sized in bytes: an eighth of the heap. */
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final ImageLoader loader;

	/** The load each view waits for, so a recycled list row drops its earlier one. */
	private final Map<ImageView, ImageLoader.ImageContainer> pending = new WeakHashMap<ImageView, ImageLoader.ImageContainer>();

	public ImageCache(RequestQueue queue) {
		loader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String key) {
				return memory.get(key);
			}

			@Override
			public void putBitmap(String key, Bitmap bitmap) {
				memory.put(key, bitmap);
			}
		});
		// Hand each loaded picture on at once, not batched 100 ms later.
		loader.setBatchedResponseDelay(0);
	}

	/** Shows the picture at imageUrl in imageView once it is loaded (at once when held). Main thread only. */
	public void get(String imageUrl, final ImageView imageView) {
		ImageLoader.ImageContainer previous = pending.remove(imageView);
		if (previous != null) {
			previous.cancelRequest();
		}
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}
		ImageLoader.ImageContainer container = loader.get(imageUrl, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					imageView.setImageBitmap(response.getBitmap());
					pending.remove(imageView);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.w(TAG, "picture not loaded: " + error);
				pending.remove(imageView);
			}
		});
		if (container.getBitmap() == null) {
			pending.put(imageView, container);
		}
	}

	/** Stores the URLs of the pictures held now in the SharedPreferences file named tag, key "urls". */
	public void saveDataToDb(Context context, String tag) {
		Set<String> urls = new LinkedHashSet<String>();
		for (String key : memory.snapshot().keySet()) {
			urls.add(key.replaceFirst("^#W\\d+#H\\d+", ""));
		}
		context.getSharedPreferences(tag, Context.MODE_PRIVATE).edit()
				.putStringSet("urls", urls).commit();
	}
}
