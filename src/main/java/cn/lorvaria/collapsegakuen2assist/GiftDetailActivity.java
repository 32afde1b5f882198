/*
 * Shows one gift pack, chosen by the aid extra, and lets a logged-in user claim a code. loadDetail
 * fills the views from the server and shows one of four action buttons according to the pack's
 * status. The claim and amoy buttons both call getCard, or open the login screen when no uid is
 * stored. A successful claim shows the code in a dialog with a copy button, then reloads the
 * detail so the remaining share and the button state are current.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.collapsegakuen2assist.usemanager.LoginActivity;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 礼包详情 (extras: aid, icon): 标题、所属游戏、剩余比例、有效期、礼包内容、使用方法;
 * 登录用户可领号, 领到的卡号在对话框中显示并可复制. 未登录时转到登录页.
 */
public class GiftDetailActivity extends Activity {

	/**
	 * Pack id from the aid extra; the intent must carry extras, since getExtras() is used without
	 * a check.
	 */
	private int aid;
	/**
	 * Filled from the detail answer and reused as the dialog heading; it stays empty if a code
	 * arrives before the detail.
	 */
	private String title = "";
	private View progress;
	private TextView tvTitle, tvProportion, tvBegin, tvEnd, tvCompany;
	private WebView wvContent, wvWay;
	private Button btnGet, btnAmoy, btnOverTime, btnWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_detail);
		Bundle extras = getIntent().getExtras();
		aid = extras.getInt("aid");
		String icon = extras.getString("icon");

		progress = findViewById(R.id.gidt_detail_progress);
		tvTitle = (TextView) findViewById(R.id.card_title_tv);
		tvProportion = (TextView) findViewById(R.id.card_proportion_value_tv);
		tvBegin = (TextView) findViewById(R.id.gift_usetime_value_tv);
		tvEnd = (TextView) findViewById(R.id.gift_usetime_value_to_tv);
		tvCompany = (TextView) findViewById(R.id.card_company_value_tv);
		wvContent = (WebView) findViewById(R.id.card_content_wv);
		wvWay = (WebView) findViewById(R.id.card_way_wv);
		btnGet = (Button) findViewById(R.id.get_card_btn);
		btnAmoy = (Button) findViewById(R.id.amoy_card_btn);
		btnOverTime = (Button) findViewById(R.id.over_time_card_btn);
		btnWait = (Button) findViewById(R.id.wait_open_card_btn);
		// The icon url extra is optional; without it the image view keeps its layout image.
		if (icon != null) {
			MainApplication.IMAGE_CACHE.get(icon, (ImageView) findViewById(R.id.iv_gift_icon));
		}

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// One listener shared by both claim buttons; a missing uid reads as -1, meaning not logged
		// in.
		View.OnClickListener getListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int uid = getSharedPreferences("collapsegakuen2assist", Context.MODE_PRIVATE).getInt("uid", -1);
				if (uid != -1) {
					getCard(uid);
				} else {
					startActivity(new Intent(GiftDetailActivity.this, LoginActivity.class));
				}
			}
		};
		// 淘号也向服务器领号, 没有可领的号时由服务器说明
		btnGet.setOnClickListener(getListener);
		btnAmoy.setOnClickListener(getListener);
		loadDetail();
	}

	private void loadDetail() {
		// The url is built by NetAddress.getNewFullUrl from the action query plus the aid
		// parameter; getCard builds its url the same way with the getcard action and the uid
		// added.
		String url = NetAddress.getNewFullUrl("m=apizhushou&a=cardview", new String[][] {
				{ "aid", String.valueOf(aid) } });
		JsonObjectRequest jrequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Hidden on the first answer; the reload after a claim does not show it
						// again.
						progress.setVisibility(View.GONE);
						title = response.optString("title");
						tvTitle.setText(title);
						tvCompany.setText(response.optString("dname"));
						// proportion is read as an int and shown as a percentage, so 35 becomes
						// "35%".
						tvProportion.setText(response.optInt("proportion") + "%");
						tvBegin.setText(response.optString("beginline"));
						tvEnd.setText(response.optString("endline"));
						// reward and usage are HTML fragments; with a null base URL they load with
						// no origin to resolve relative links against.
						wvContent.loadDataWithBaseURL(null, response.optString("reward"), "text/html", "utf-8", null);
						wvWay.loadDataWithBaseURL(null, response.optString("usage"), "text/html", "utf-8", null);
						// 状态与礼包列表相同: 0 可领号, -2 淘号, -3 已过期, 其他 等待开放
						int status = response.optInt("status");
						btnGet.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
						btnAmoy.setVisibility(status == -2 ? View.VISIBLE : View.GONE);
						btnOverTime.setVisibility(status == -3 ? View.VISIBLE : View.GONE);
						// Exactly one button ends up visible: status 0 shows only the claim
						// button, while status 1, matching none of 0, -2 and -3, shows only the
						// waiting button.
						btnWait.setVisibility(status != 0 && status != -2 && status != -3 ? View.VISIBLE : View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.setVisibility(View.GONE);
						ToastUtils.show(GiftDetailActivity.this, "请检查网络是否连接正常");
					}
				});
		jrequest.setShouldCache(false);
		MainApplication.queue.add(jrequest);
	}

	private void getCard(int uid) {
		String url = NetAddress.getNewFullUrl("m=apizhushou&a=getcard", new String[][] {
				{ "aid", String.valueOf(aid) }, { "uid", String.valueOf(uid) } });
		JsonObjectRequest jrequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Status 1 means a code was issued; any other status shows the server's
						// msg text instead.
						if (response.optInt("status") == 1) {
							showNumber(response.optString("number"));
							// Reloads so the remaining share and the button state reflect the
							// claim just made.
							loadDetail();
						} else {
							ToastUtils.show(GiftDetailActivity.this, response.optString("msg"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.show(GiftDetailActivity.this, "请检查网络是否连接正常");
					}
				});
		jrequest.setShouldCache(false);
		MainApplication.queue.add(jrequest);
	}

	private void showNumber(final String number) {
		// A plain dialog with no title bar; its layout has its own close image.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.copy_gift_number);
		((TextView) dialog.findViewById(R.id.copy_number_name_tv)).setText(title);
		((TextView) dialog.findViewById(R.id.copy_number_value_tv)).setText(number);
		dialog.findViewById(R.id.number_close_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.copy_number_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The code goes on the clipboard as plain text labelled "number" before the dialog
				// closes.
				clipboard.setPrimaryClip(ClipData.newPlainText("number", number));
				ToastUtils.show(GiftDetailActivity.this, "卡号已复制");
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GiftDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GiftDetailActivity");
		MobclickAgent.onPause(this);
	}
}
