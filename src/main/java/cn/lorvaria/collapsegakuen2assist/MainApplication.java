package cn.lorvaria.collapsegakuen2assist;

import android.app.Application;
import android.graphics.Bitmap;

import cn.lorvaria.collapsegakuen2assist.dao.AddDataDao;
import cn.lorvaria.collapsegakuen2assist.data.GGData;
import cn.lorvaria.collapsegakuen2assist.util.LogUtil;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.PreferencesUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.sohu.cyan.android.sdk.api.CyanSdk;

import org.json.JSONObject;

/**
 * Holds the app-wide request queue, picture cache and comment SDK, and loads the ad set once per
 * start: the big and small ad for MainPage (optionAd, optionAdtwo) and the splash ad that StartPage
 * shows on the next start ("statusad", "startadver", its adverdata row and its saved picture).
 */
public class MainApplication extends Application {

	public static RequestQueue queue;
	public static ImageCache IMAGE_CACHE;
	public static CyanSdk sdk;
	public static MainApplication gApp;
	/** {Integer status, GGData} of MainPage's big ad, null when there is none. */
	public static Object optionAd;
	/** {Integer status, GGData} of MainPage's small ad, null when there is none. */
	public static Object optionAdtwo;

	@Override
	public void onCreate() {
		super.onCreate();
		gApp = this;
		queue = Volley.newRequestQueue(this);
		IMAGE_CACHE = new ImageCache(queue);
		sdk = CyanSdk.getInstance(this);
		optionAd = null;
		optionAdtwo = null;
		loadAdvertisement();
	}

	/**
	 * Answer: {"data":{"start":{ad},"big":{ad},"small":{ad}}}, each ad
	 * {aid, title, litpic, url, token, status}; a missing or null entry means no ad there.
	 */
	private void loadAdvertisement() {
		String url = NetAddress.getNewFullUrl("m=apizhushou&a=adverlist", null);
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						JSONObject data = response.optJSONObject("data");
						if (data == null) {
							return;
						}
						GGData big = toGGData(data.optJSONObject("big"));
						if (big != null) {
							optionAd = new Object[] { big.getStatus(), big };
						}
						GGData small = toGGData(data.optJSONObject("small"));
						if (small != null) {
							optionAdtwo = new Object[] { small.getStatus(), small };
						}
						saveStartAdvertisement(toGGData(data.optJSONObject("start")));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.error("ad set not loaded: " + error);
					}
				});
		queue.add(request);
	}

	private static GGData toGGData(JSONObject object) {
		if (object == null) {
			return null;
		}
		GGData ad = new GGData();
		ad.setAid(object.optInt("aid"));
		ad.setName(object.optString("title"));
		ad.setLitpic(object.optString("litpic"));
		ad.setUrl(object.optString("url"));
		ad.setToken(object.optString("token"));
		ad.setStatus(object.optInt("status"));
		return ad;
	}

	/**
	 * Stores the splash ad for StartPage: its status under "statusad" (0: no ad), its picture URL
	 * under "startadver", its adverdata row (looked up by that URL) and the picture itself, saved
	 * under the URL's last path segment.
	 */
	private void saveStartAdvertisement(final GGData start) {
		if (start == null || start.getLitpic().length() == 0) {
			PreferencesUtils.putInt(this, "statusad", 0);
			return;
		}
		AddDataDao dao = new AddDataDao(this);
		dao.delete(start.getAid());
		dao.saveAdverData(start, start.getStatus());
		PreferencesUtils.putString(this, "startadver", start.getLitpic());
		PreferencesUtils.putInt(this, "statusad", start.getStatus());
		ImageRequest imageRequest = new ImageRequest(start.getLitpic(),
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						StartPage.saveBitmap2(bitmap, start.getLitpic(), getApplicationContext());
					}
				}, 0, 0, Bitmap.Config.ARGB_8888,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.error("splash picture not loaded: " + error);
					}
				});
		queue.add(imageRequest);
	}
}
