/*
 * Collects feedback text and passes it, with the subject "意见反馈", to an app the user picks from a
 * system chooser; this screen sends nothing to a server itself.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * Feedback: the written text is handed, as the share menu does, to an app the user picks
 * (ACTION_SEND). An empty text is refused.
 */
public class FeedBackActivity extends Activity {
	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_activity_conversation);
		etContent = (EditText) findViewById(R.id.umeng_fb_reply_content);
		findViewById(R.id.umeng_fb_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.umeng_fb_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		// Trimmed, so text of only spaces is refused like empty text.
		String content = etContent.getText().toString().trim();
		if (content.length() == 0) {
			ToastUtils.show(this, "请输入反馈内容");
			return;
		}
		// ACTION_SEND with type text/plain lists the apps that accept shared text; EXTRA_TEXT
		// carries the feedback.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// createChooser shows the list, titled with the app name, on every send, even when a
		// default app for text is set.
		startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
		// Cleared as soon as the chooser opens, before it is known whether the user picked an app.
		etContent.setText("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedBackActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedBackActivity");
		MobclickAgent.onPause(this);
	}
}
