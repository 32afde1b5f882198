/*
 * Checks that both fields are filled, then posts them as a URL-encoded form to the login address.
 * The button stays disabled until either callback runs, which blocks double submits.
 * NetAddress.getUserLoginData turns the reply into an Object[] of status, uid text and message.
 * The message is toasted on every reply, but only status 1 saves the session, broadcasts and
 * closes. Umeng page and session tracking wraps onResume and onPause.
 */
package cn.lorvaria.collapsegakuen2assist.usemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.lorvaria.collapsegakuen2assist.MainApplication;
import cn.lorvaria.collapsegakuen2assist.R;
import cn.lorvaria.collapsegakuen2assist.util.NetAddress;
import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 用户登录: 成功后把 uid 和用户名存入 "collapsegakuen2assist" 偏好, 发出本地广播 cn.lorvaria.LOGIN 并关闭.
 */
public class LoginActivity extends Activity {

	private EditText etUserName, etPasswd;
	private Button btnLogin;
	private ImageView btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		etUserName = (EditText) findViewById(R.id.usermanage_username);
		etPasswd = (EditText) findViewById(R.id.usermanage_passwd);
		btnLogin = (Button) findViewById(R.id.usermanage_btn_login);
		btnBack = (ImageView) findViewById(R.id.back_btn);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name is trimmed; the password is sent exactly as typed, so leading or
				// trailing spaces count.
				String userName = etUserName.getText().toString().trim();
				String passwd = etPasswd.getText().toString();
				// The check runs after trimming, so a name made only of spaces is rejected as
				// empty.
				if (userName.length() == 0 || passwd.length() == 0) {
					ToastUtils.show(LoginActivity.this, "用户名和密码不能为空");
					return;
				}
				login(userName, passwd);
			}
		});
	}

	private void login(final String userName, String passwd) {
		// Re-enabled in both the response and the error listener, so the button never stays stuck
		// off once the request ends.
		btnLogin.setEnabled(false);
		String url = NetAddress.getUserLogin();
		// the name and password go in the POST body, never in the URL
		final String form = NetAddress.getUserForm(new String[][] {
				{ "username", userName }, { "password", passwd } });
		// A null JSON body means Volley adds none of its own; getBody below supplies the form
		// instead, while the reply is still parsed as JSON.
		JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Object[] result = NetAddress.getUserLoginData(response);
						btnLogin.setEnabled(true);
						ToastUtils.show(LoginActivity.this, (String) result[2]);
						// Any status other than 1 leaves the activity open, with the server's
						// message already toasted.
						if ((Integer) result[0] == 1) {
							// result[1] arrives as a String and is parsed to int, so a non-numeric
							// uid throws NumberFormatException here. commit() writes
							// synchronously, so the uid and name are stored before the broadcast
							// goes out.
							getSharedPreferences("collapsegakuen2assist", Context.MODE_PRIVATE).edit()
									.putInt("uid", Integer.parseInt((String) result[1]))
									.putString("userName", userName).commit();
							// A local broadcast reaches only receivers registered with
							// LocalBroadcastManager inside this app.
							LocalBroadcastManager.getInstance(LoginActivity.this)
									.sendBroadcast(new Intent("cn.lorvaria.LOGIN"));
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						btnLogin.setEnabled(true);
						ToastUtils.show(LoginActivity.this, "请检查网络是否连接正常");
					}
				}) {
			@Override
			public String getBodyContentType() {
				// Replaces the JSON content type a JsonObjectRequest would declare, to match the
				// form body.
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			public byte[] getBody() {
				return form.getBytes(); // URL-encoded: ASCII only
			}
		};
		// Caching is off, so each login goes to the network and its reply is not stored.
		jrequest.setShouldCache(false);
		MainApplication.queue.add(jrequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking and session tracking both start here and are ended by the matching calls
		// in onPause.
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
}
