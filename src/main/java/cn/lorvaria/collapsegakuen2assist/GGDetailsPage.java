/*
 * Shows one advertised app, chosen by the aid extra, with its comments below. loadDetail and
 * loadComments start together on the shared Volley queue and fill parts of the same list: the
 * detail goes into a header view, and the comments replace the list's adapter when they arrive.
 * The download button works only after the detail has filled appData, which it hands to
 * DownloadServices. When the screen came from the splash ad, back opens MainPage before finishing.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.collapsegakuen2assist.adapter.AppCommentAdapter;
import cn.lorvaria.collapsegakuen2assist.adapter.PhoneassistAdatper;
import cn.lorvaria.collapsegakuen2assist.data.GGData;
import cn.lorvaria.collapsegakuen2assist.util.DownloadServices;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.util.NetTool;
import cn.lorvaria.collapsegakuen2assist.util.StringUtils;
import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The advertised app (extra aid): its detail with a download button, and its comments below it.
 * Opened from the splash ad (isWelcomeadv true), back goes on to MainPage.
 */
public class GGDetailsPage extends Activity {
	/**
	 * Rating images for ranks 1 to 5, indexed by rank - 1.
	 */
	private static final int[] GRADES = { R.drawable.app_grade_1, R.drawable.app_grade_2,
			R.drawable.app_grade_3, R.drawable.app_grade_4, R.drawable.app_grade_5 };

	private int aid;
	private boolean isWelcomeadv;
	private RequestQueue mQueue;
	/**
	 * Null until the detail answer arrives with a data object; download() does nothing before
	 * that.
	 */
	private GGData appData;

	private ListView commentList;
	private ProgressBar loading;
	private TextView tvTitle, tvName, tvSizeVersion, tvDesc, tvEmpty;
	private ImageView ivIcon, ivLevel;
	private Button btnDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_detail_comment_page);
		mQueue = MainApplication.queue;
		aid = getIntent().getIntExtra("aid", 0);
		isWelcomeadv = getIntent().getBooleanExtra("isWelcomeadv", false);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		commentList = (ListView) findViewById(R.id.app_comment_list);
		loading = (ProgressBar) findViewById(R.id.loading_tishi);
		// The app's detail is the list's header, so the comments scroll below it.
		View header = View.inflate(this, R.layout.appdetail_ad_view, null);
		ivIcon = (ImageView) header.findViewById(R.id.iv_ad_icon);
		tvName = (TextView) header.findViewById(R.id.tv_ad_name);
		ivLevel = (ImageView) header.findViewById(R.id.iv_ad_level);
		tvSizeVersion = (TextView) header.findViewById(R.id.tv_ad_sizeandvision);
		tvDesc = (TextView) header.findViewById(R.id.tv_ad_desc);
		tvEmpty = (TextView) header.findViewById(R.id.emety);
		btnDownload = (Button) header.findViewById(R.id.btn_ad_download_submit);
		// The header is not selectable, and it is added before setAdapter, which older list views
		// require.
		commentList.addHeaderView(header, null, false);
		// A placeholder adapter with no rows and topic id 0 lets the header show while the
		// comments load.
		commentList.setAdapter(new AppCommentAdapter(this, new ArrayList<HashMap<String, Object>>(),
				commentList, String.valueOf(aid), 0));

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download();
			}
		});
		// The two requests run independently, so the comments may arrive before the detail.
		loadDetail();
		loadComments();
	}

	/**
	 * Answer: {"data":{id, title, icon, rank (1-5), size (MB), versions, token, description}}.
	 */
	private void loadDetail() {
		String url = NetAddress.getAppdetail(new String[][] { { "aid", String.valueOf(aid) } });
		JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Hidden on any answer; a missing "data" object leaves the header unfilled
						// and shows a toast.
						loading.setVisibility(View.GONE);
						JSONObject data = response.optJSONObject("data");
						if (data == null) {
							ToastUtils.show(GGDetailsPage.this, "没有找到该应用");
							return;
						}
						showDetail(data);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loading.setVisibility(View.GONE);
						ToastUtils.show(GGDetailsPage.this, "请检查网络是否连接正常");
					}
				});
		mQueue.add(jrequest);
	}

	private void showDetail(JSONObject data) {
		appData = new GGData();
		// Falls back to the requested aid when the answer has no id.
		appData.setAid(data.optInt("id", aid));
		appData.setName(data.optString("title"));
		appData.setLitpic(data.optString("icon"));
		appData.setToken(data.optString("token"));
		// The download url is derived from the app id and token by
		// PhoneassistAdatper.getDowmloadUrl.
		appData.setUrl(PhoneassistAdatper.getDowmloadUrl(appData.getAid(), appData.getToken()));
		appData.setStatus(2);

		tvTitle.setText(appData.getName());
		tvName.setText(appData.getName());
		tvSizeVersion.setText("大小：" + data.optString("size") + "M  版本：" + data.optString("versions"));
		tvDesc.setText(data.optString("description"));
		int rank = data.optInt("rank");
		// Example: rank 3 picks GRADES[2], rank 7 is capped at 5 and picks GRADES[4], and a
		// missing or zero rank leaves the rating image as the layout has it.
		if (rank >= 1) {
			ivLevel.setImageResource(GRADES[Math.min(rank, GRADES.length) - 1]);
		}
		MainApplication.IMAGE_CACHE.get(appData.getLitpic(), ivIcon);
	}

	/**
	 * Answer: {"topicid":N, "data":[{commentid, nickname, usericon, time, from, content, count}]}.
	 */
	private void loadComments() {
		String url = NetAddress.getComment(new String[][] { { "aid", String.valueOf(aid) } });
		JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						List<HashMap<String, Object>> comments = getComments(response);
						// A new adapter replaces the placeholder, now with the parsed comments and
						// the answer's topicid, which reads as 0 when absent.
						commentList.setAdapter(new AppCommentAdapter(GGDetailsPage.this, comments,
								commentList, String.valueOf(aid), response.optLong("topicid")));
						// The empty notice sits in the header, so it shows above an empty list; a
						// failed request shows it too.
						tvEmpty.setVisibility(comments.size() == 0 ? View.VISIBLE : View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						tvEmpty.setVisibility(View.VISIBLE);
					}
				});
		mQueue.add(jrequest);
	}

	/** The rows AppCommentAdapter shows, under the keys it reads. */
	private static List<HashMap<String, Object>> getComments(JSONObject response) {
		List<HashMap<String, Object>> comments = new ArrayList<HashMap<String, Object>>();
		JSONArray array = response.optJSONArray("data");
		// A missing or non-array data field gives an empty list rather than an error.
		if (array == null) {
			return comments;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (object == null) {
				continue;
			}
			HashMap<String, Object> comment = new HashMap<String, Object>();
			// The comment id is stored under the key "commendid", which is the name these row maps
			// use.
			comment.put("commendid", object.optLong("commentid"));
			comment.put("nickname", object.optString("nickname"));
			comment.put("usericon", object.optString("usericon"));
			// The time is turned into relative text once here, not each time a row is drawn.
			comment.put("time", StringUtils.friendly_time(object.optString("time")));
			comment.put("from", object.optString("from"));
			comment.put("content", object.optString("content"));
			comment.put("count", object.optInt("count"));
			comments.add(comment);
		}
		return comments;
	}

	private void download() {
		if (appData == null) {
			return;
		}
		// NetTool.isConnecting gates the download; without a connection only a long toast appears.
		if (NetTool.isConnecting(this)) {
			Intent regIntent = new Intent(this, DownloadServices.class);
			// GGData goes into the intent as an extra, so it must be Serializable or Parcelable
			// for putExtra to accept it.
			regIntent.putExtra("addata", appData);
			startService(regIntent);
			ToastUtils.show(this, "开始下载" + appData.getName());
		} else {
			Toast.makeText(this, "无法下载,请检查网络是否正常!", Toast.LENGTH_LONG).show();
		}
	}

	private void goBack() {
		// Opened from the splash ad, this screen starts MainPage before finishing, so leaving it
		// lands on the main screen.
		if (isWelcomeadv) {
			startActivity(new Intent(this, MainPage.class));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same path as the title bar's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GGDetailsPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GGDetailsPage");
		MobclickAgent.onPause(this);
	}
}
