/*
 * Shows a web page in a WebView: the webtitle extra goes into the title bar and the weburl extra
 * is loaded. JavaScript is enabled. A WebViewClient shows the progress bar when a page starts and
 * hides it when it finishes; having a client set also keeps followed links inside this WebView
 * instead of passing them to a browser.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * A web page opened from an ad or a menu entry: extras webtitle (shown in the title bar) and weburl.
 */
public class GGWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_webview);
		((TextView) findViewById(R.id.tv_ad_title)).setText(getIntent().getStringExtra("webtitle"));
		// Final so the anonymous client below can reach it.
		final ProgressBar loading = (ProgressBar) findViewById(R.id.prefecture_loading);
		WebView webView = (WebView) findViewById(R.id.prefecture_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.GONE);
			}
		});
		// The back icon closes the screen at once rather than stepping back through the page
		// history.
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Loading starts only after the client is set, so the first page also drives the progress
		// bar.
		webView.loadUrl(getIntent().getStringExtra("weburl"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GGWebActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GGWebActivity");
		MobclickAgent.onPause(this);
	}
}
