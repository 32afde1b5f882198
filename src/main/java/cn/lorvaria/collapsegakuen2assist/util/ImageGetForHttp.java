package cn.lorvaria.collapsegakuen2assist.util;

import android.widget.ImageView;

import cn.lorvaria.collapsegakuen2assist.MainApplication;
import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.dialog.util.BitmapCache;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads user pictures from the net into ImageViews through Volley's ImageLoader on the app's
 * queue. A placeholder shows until the picture arrives (and stays if it fails); a recycled list
 * row only takes the picture it asked for last.
 */
public class ImageGetForHttp {

	private static ImageLoader imageLoader;
	private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	/** Commenter's picture in a comment row. */
	public static void showCommentImage(ImageView imageView, String url) {
		show(imageView, url, R.drawable.default_person_comment);
	}

	/** Author's picture in a forum row. */
	public static void showUserFace(ImageView imageView, String url) {
		show(imageView, url, R.drawable.default_person);
	}

	private static void show(final ImageView imageView, final String url,
			final int defaultResId) {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(MainApplication.queue, new BitmapCache());
		}
		wanted.put(imageView, url);
		imageView.setImageResource(defaultResId);
		imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response,
					boolean isImmediate) {
				if (response.getBitmap() != null && url.equals(wanted.get(imageView))) {
					imageView.setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.error(error);
			}
		});
	}
}
