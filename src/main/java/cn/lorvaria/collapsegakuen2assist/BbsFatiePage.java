/*
 * Lets the user start a thread in the forum section given by the fid extra. The send button checks
 * that title and message are not empty; post then builds a GET url through NetAddress.getPostsUrl
 * with both texts URL-encoded and sends it on the shared Volley queue. NetAddress.getPosts parses
 * the answer; its message is shown either way, and the screen closes only on status 1.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 发帖 (extra: fid): 标题和内容都不能为空; 显示服务器的回复, 发帖成功后关闭.
 */
public class BbsFatiePage extends Activity {

	/**
	 * Section id from the fid extra; getExtras() must not be null when the activity starts.
	 */
	private int fid;
	private EditText etTitle, etMessage;
	private Button btnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_fatie);
		fid = getIntent().getExtras().getInt("fid");
		etTitle = (EditText) findViewById(R.id.et_bbs_title);
		etMessage = (EditText) findViewById(R.id.et_bbs_message);
		btnSend = (Button) findViewById(R.id.btn_fatie);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = etTitle.getText().toString().trim();
				String message = etMessage.getText().toString().trim();
				// Both fields are trimmed first, so text of only spaces is refused like empty
				// text.
				if (title.length() == 0 || message.length() == 0) {
					ToastUtils.show(BbsFatiePage.this, "标题和内容不能为空");
					return;
				}
				post(title, message);
			}
		});
	}

	private void post(String title, String message) {
		// Reads the uid saved at login; with none stored, the default -1 is what goes into the
		// url.
		int uid = getSharedPreferences("collapsegakuen2assist", Context.MODE_PRIVATE).getInt("uid", -1);
		String url;
		try {
			// Title and message travel in the query string, so both are encoded as UTF-8; that
			// charset exists on every Java platform, so the catch is not expected to run.
			url = NetAddress.getPostsUrl(new String[][] { { "fid", String.valueOf(fid) },
					{ "uid", String.valueOf(uid) },
					{ "subject", URLEncoder.encode(title, "UTF-8") },
					{ "message", URLEncoder.encode(message, "UTF-8") } });
		} catch (UnsupportedEncodingException e) {
			return;
		}
		// Stays disabled until the request answers or fails, which stops a double tap from posting
		// twice.
		btnSend.setEnabled(false);
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						btnSend.setEnabled(true);
						// Element 0 is an Integer status, 1 meaning posted; element 1 is the
						// server's text.
						Object[] result = NetAddress.getPosts(response);
						ToastUtils.show(BbsFatiePage.this, (String) result[1]);
						if ((Integer) result[0] == 1) {
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						btnSend.setEnabled(true);
						ToastUtils.show(BbsFatiePage.this, "请检查网络是否连接正常");
					}
				});
		// No caching, so a second identical post reaches the server instead of getting a stored
		// answer.
		request.setShouldCache(false);
		MainApplication.queue.add(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BbsFatiePage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BbsFatiePage");
		MobclickAgent.onPause(this);
	}
}
