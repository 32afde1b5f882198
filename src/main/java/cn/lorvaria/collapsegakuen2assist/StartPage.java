/*
 * Shows a splash image chosen by the install channel, sometimes replaces it with a cached start-up
 * ad, and then opens MainPage. onCreate picks the splash image and either starts the timed
 * redirect right away or calls getAdvertisement. It calls getAdvertisement only when the
 * application object exists, the device is online and the "statusad" preference is not 0.
 * getAdvertisement loads the ad bitmap from internal storage under the name saved in "startadver",
 * looks up its record through AddDataDao and sets a tap action keyed on the record's status. Each
 * timed wait runs through jumpani, whose fade ends in redirectTo, and the static helpers store and
 * read bitmaps in app-private files named by the last segment of a URL.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.lorvaria.collapsegakuen2assist.dao.AddDataDao;
import cn.lorvaria.collapsegakuen2assist.data.GGData;
import cn.lorvaria.collapsegakuen2assist.util.DownloadServices;
import cn.lorvaria.collapsegakuen2assist.util.MessageHandler;
import cn.lorvaria.collapsegakuen2assist.util.NetTool;
import cn.lorvaria.collapsegakuen2assist.util.StringUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import cn.trinea.android.common.util.PreferencesUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;

public class StartPage extends Activity {

	/**
	 * Default splash wait in milliseconds, used as the fade length in jumpani; a shown ad waits
	 * 5000 instead.
	 */
	public static final int MAX_WATTING_TIME = 1500;
	public static Intent intent;
	private KJBitmap kjb;
	private ImageView startadr;
	private Bitmap bitmapbendi;
	private View view;
	/**
	 * Ad record loaded in getAdvertisement and read by the image's tap listener; status copies its
	 * code and stays 0 when no record was loaded, so a tap then just redirects.
	 */
	private GGData addata = null;
	private int status;
	ImageLoader mImageLoader;
	private RequestQueue mQueue;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("StartPage");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("StartPage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kjb = new KJBitmap();
		// Turns off the analytics library's automatic activity timing, because onResume and
		// onPause report this page by name.
		MobclickAgent.openActivityDurationTrack(false);
		mQueue = MainApplication.queue;
		// Tasks wrapped as MessageHandler.HandlerMission are posted to this handler, which is
		// bound to the main looper.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		view = View.inflate(this, R.layout.start, null);
		LinearLayout wellcome = (LinearLayout) view
				.findViewById(R.id.app_start_view);
		setContentView(view);
		jump = (Button) wellcome.findViewById(R.id.jump);
		startadr = (ImageView) wellcome.findViewById(R.id.start_adr);

		// 对应渠道显示不同的闪屏图片
		if (StringUtils.getMetaValue(this, "UMENG_CHANNEL")!=null&&StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("baidu")) {
			startadr.setImageResource(R.drawable.welcome_baidu);
		} else if(StringUtils.getMetaValue(this, "UMENG_CHANNEL")!=null&&StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("liqu")){
			startadr.setImageResource(R.drawable.welcome_liqu);
		}else{
			// Any other channel, or no UMENG_CHANNEL meta-data at all, uses the default image.
			startadr.setImageResource(R.drawable.welcome_lorvaria);
		}
		jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				redirectTo();
			}
		});
		// The ad path is tried only when the application object is set, the device is online and
		// "statusad" is not 0; every other case waits the default time on the channel splash.
		if (MainApplication.gApp != null) {
			if (NetTool.isConnecting(getApplicationContext())) {
				if (PreferencesUtils.getInt(getApplicationContext(),
						"statusad") == 0) {
					jumpani(MAX_WATTING_TIME);
				} else {
					getAdvertisement();
				}
			} else {
				jumpani(MAX_WATTING_TIME);
			}
		} else {
			jumpani(MAX_WATTING_TIME);
		}
		MobclickAgent.setSessionContinueMillis(30000);
		MobclickAgent.openActivityDurationTrack(false);

	}
	/**
	 * Shows the cached start ad only when both its image file and its record exist, then waits
	 * 5000 ms with the skip button shown; otherwise it waits the default time. Example: if
	 * "startadver" holds a URL ending in "a.png", isFileExist looks for "a.png" in fileList(),
	 * getBitmap2 decodes that file, and getCollectList is queried with the same full string.
	 */
	private void getAdvertisement() {
		boolean isFileExist = isFileExist(
				PreferencesUtils.getString(getApplicationContext(),
						"startadver"), getApplicationContext());
		if (isFileExist == true) {
			// 加载本地图片
			bitmapbendi = getBitmap2(PreferencesUtils.getString(
									getApplicationContext(), "startadver"),
							getApplicationContext());
			// A file that exists but decodes to null resets the channel splash image and waits the
			// default time.
			if (bitmapbendi != null) {
				AddDataDao dao = new AddDataDao(getApplicationContext());
				List<GGData> data = dao
								.getCollectList(PreferencesUtils.getString(
										getApplicationContext(),
										"startadver"));
				if (data != null && data.size() > 0) {
					// Only the first matching record is used; its status decides what a tap on the
					// image does.
					addata = data.get(0);
					status = addata.getStatus();
					if (addata != null) {
						startadr.setImageBitmap(bitmapbendi);
						jump.setVisibility(View.VISIBLE);
						jumpani(5000);
					} else {
						jumpani(MAX_WATTING_TIME);
					}
				} else {
					jumpani(MAX_WATTING_TIME);
				}
			} else {
				// 对应渠道显示不同的闪屏图片
				if (StringUtils.getMetaValue(this, "UMENG_CHANNEL")!=null&&StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("baidu")) {
					startadr.setImageResource(R.drawable.welcome_baidu);
				} else if(StringUtils.getMetaValue(this, "UMENG_CHANNEL")!=null&&StringUtils.getMetaValue(this, "UMENG_CHANNEL").equals("liqu")){
					startadr.setImageResource(R.drawable.welcome_liqu);
				}else{
					startadr.setImageResource(R.drawable.welcome_lorvaria);
				}
				jumpani(MAX_WATTING_TIME);
			}
		} else {
			jumpani(MAX_WATTING_TIME);
		}

		// The listener is attached on every path through this method, so a tap on the plain splash
		// still sends the statistics request and, with status 0, redirects.
		startadr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(StartPage.this, "collapsegakuen2assist015");
				getGGTongji();
				// Status 1 opens the ad URL in GGWebActivity, 2 starts DownloadServices with the
				// whole record, 3 opens GGDetailsPage by aid and 4 hands the URL to a VIEW intent.
				// After 1 and 3 this screen finishes; after 2 and 4 it stays, and its pending
				// timed redirect keeps running.
				if (status == 1) {
					MobclickAgent.onEvent(StartPage.this, "collapsegakuen2assist016");
					Intent intent = new Intent(StartPage.this,
							GGWebActivity.class);
					intent.putExtra("webtitle", addata.getName());
					intent.putExtra("weburl", addata.getUrl());
					startActivity(intent);
					finish();
				} else if (status == 2) {
					// The download starts only while online; otherwise a toast is shown and the
					// screen stays.
					if (NetTool.isConnecting(StartPage.this)) {
						MobclickAgent.onEvent(StartPage.this, "collapsegakuen2assist017");
						Intent regIntent = new Intent(StartPage.this,
								DownloadServices.class);
						regIntent.putExtra("addata", addata);
						startService(regIntent);
					} else {
						Toast.makeText(
								StartPage.this,
								"无法下载,请检查网络是否正常!",
								Toast.LENGTH_LONG).show();
					}
				} else if (status == 3) {
					MobclickAgent.onEvent(StartPage.this, "collapsegakuen2assist018");
					Intent intent = new Intent(StartPage.this,
							GGDetailsPage.class);
					intent.putExtra("aid", addata.getAid());
					intent.putExtra("isWelcomeadv", true);
					startActivity(intent);
					finish();
				} else if (status == 4) {
					MobclickAgent.onEvent(StartPage.this, "collapsegakuen2assist019");
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(addata.getUrl());
					intent.setData(content_url);
					startActivity(intent);
				} else {
					redirectTo();
				}
			}
		});
	}

	/**
	 * Posts a task that fades the whole view from 0.8 to 1.0 alpha over time ms and calls
	 * redirectTo when the fade ends, so the animation length is the wait.
	 */
	private void jumpani(final int time) {
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {

			@Override
			public void exec() {
				AlphaAnimation aa = new AlphaAnimation(0.8f, 1.0f);
				aa.setDuration(time);
				view.startAnimation(aa);
				aa.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						redirectTo();
					}
				});
			}
		};
		messageHandler.sendMessage(message);
		

	}
	/**
	 * Parses the text before the first "." as one or two numbers joined by "-". Example:
	 * "10-20.jpg" gives {10, 20} and "15.png" gives {15, 15}. Input with no ".", or a part that is
	 * not a number, is caught, and any slot not yet parsed stays 0.
	 */
	private long[] getTime(String time) {
		long[] res = new long[2];
		try {
			String[] t = time.substring(0, time.indexOf(".")).split("-");
			res[0] = Long.parseLong(t[0]);
			if (t.length >= 2) {
				res[1] = Long.parseLong(t[1]);
			} else {
				res[1] = Long.parseLong(t[0]);
			}
		} catch (Exception e) {
		}
		return res;
	}

	private Button jump;

	private boolean redirected;

	/**
	 * Each redirect path ends here; only the first call starts MainPage, so a tap on skip while the
	 * timer is pending does not start it twice.
	 */
	private void redirectTo() {
		if (redirected) {
			return;
		}
		redirected = true;
		Intent intent = new Intent(this, MainPage.class);
		startActivity(intent);
		finish();
	}

	private String ALBUM_PATH;

	/**
	 * Back is swallowed, so the splash is left only through a redirect or an ad action.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private Handler messageHandler;

	/**
	 * Writes bm as JPEG at quality 80. fileName is appended to ALBUM_PATH with no separator, so
	 * the path needs its own trailing one, and mkdir creates only the last directory level.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * 判断应用内部存储空间中是否已有该文件
	 */
	public static boolean isFileExist(String fileName, Context cxt) {
		boolean exists = false;
		if (fileName != null) {
			// Only the last path segment is compared, so a full URL and a bare name match the same
			// stored file; a null name gives false.
			String bitmapName = fileName.substring(fileName.lastIndexOf("/") + 1);
			List<String> nameLst = Arrays.asList(cxt.fileList());
			if (nameLst.contains(bitmapName)) {
				exists = true;
			}
		}
		return exists;
	}
	/**
	 * Builds the Volley ImageLoader once, backed by an LruCache of 20 entries counted per bitmap
	 * because sizeOf is not overridden. Each bitmap put in the cache is also written to internal
	 * storage under the last segment of its key.
	 */
	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			LruCache<String,Bitmap> mImageCache = new LruCache<String,Bitmap>(20);
			ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
				@Override
				public void putBitmap(String key, Bitmap value) {
					mImageCache.put(key, value);
					saveBitmap2(value, key, getApplicationContext());// 保存到应用内部存储
				}

				@Override
				public Bitmap getBitmap(String key) {
					return mImageCache.get(key);
				}
			};
			mImageLoader = new ImageLoader(mQueue, imageCache);
		}
		return mImageLoader;
	}
	/**
	 * 利用应用内部存储空间存储bitmap
	 */
	public static void saveBitmap2(Bitmap mBitmap, String imageURL, Context cxt) {
		// The file is named by the text after the last "/", so two URLs with the same final
		// segment overwrite each other. PNG ignores the quality value, and failures are printed,
		// not thrown.
		String bitmapName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
		FileOutputStream fos = null;
		try {
			fos = cxt.openFileOutput(bitmapName, Context.MODE_PRIVATE);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 利用应用内部存储空间获取bitmap
	 */
	public static Bitmap getBitmap2(String fileName, Context cxt) {
		// fileName must not be null, since it is split before the try. The whole file is read into
		// a buffer sized by available() and decoded; a missing file, any error or undecodable data
		// gives null.
		String bitmapName = fileName
				.substring(fileName.lastIndexOf("/") + 1);
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = cxt.openFileInput(bitmapName);
			byte[] b = new byte[fis.available()];
			fis.read(b);
			fis.close();
			bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	public void getGGTongji() {
		// The IMEI is sent in the idfa parameter; the response's status stays local and does not
		// change the ad's action.
		String path = "http://api.helper.example/index.php?m=statistics&a=index&aid=69&idfa="
				+ StringUtils.getImei(this)
				+ "&package="
				+ this.getPackageName();
		JsonObjectRequest jr = new JsonObjectRequest(path, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject rs) {
						try {
							int status = rs.getInt("status");
							if (status == 1) {
								rs.getString("msg");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// Goes on the shared application queue; errors are ignored.
		mQueue.add(jr);
	}

}
