/*
 * Plays the video at the url extra in a full-screen window built in code: a black FrameLayout
 * holding a VideoView with a centred ProgressBar over it. The spinner stays until the player is
 * prepared, then playback starts. An error hides the spinner and shows a toast, and the end of the
 * video closes the screen.
 */
package cn.lorvaria.collapsegakuen2assist;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import cn.lorvaria.collapsegakuen2assist.util.ToastUtils;

/**
 * Plays the video at the "url" extra full screen, with the standard media controls.
 */
public class FullScreenVideo extends Activity {
	private VideoView videoView;
	private ProgressBar loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		videoView = new VideoView(this);
		videoView.setId(R.id.video_view);
		root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// Added after the video view, so the spinner draws on top of it.
		loading = new ProgressBar(this);
		root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);

		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				loading.setVisibility(View.GONE);
				// Playback can begin only once the stream is prepared, so start is called here
				// rather than right after setVideoURI.
				videoView.start();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				loading.setVisibility(View.GONE);
				ToastUtils.show(FullScreenVideo.this, "视频无法播放");
				// Returning true marks the error as handled, so the player shows no dialog of its
				// own and the completion listener is not called; the screen stays open with the
				// toast.
				return true;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		// Setting the URI starts preparing the stream, which later leads to onPrepared or onError.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		videoView.requestFocus();
	}
}
