package cn.lorvaria.collapsegakuen2assist.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Press feedback for menu entries and buttons: the view shrinks a little and springs back, and
 * only when that animation is over is the click handed on to the caller.
 */
public class ButtonClickAnimationUtil {

	private static final long HALF_DURATION = 100;
	private static final float PRESSED_SCALE = 0.9f;

	/** Receives the click once the press animation has finished. */
	public interface ClickAnimation {
		void onClick(View view);
	}

	public static void animateClickView(final View view, final ClickAnimation callback) {
		view.animate().cancel();
		view.setScaleX(1f);
		view.setScaleY(1f);
		view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE)
				.setDuration(HALF_DURATION).start();
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.animate().scaleX(1f).scaleY(1f).setDuration(HALF_DURATION).start();
			}
		}, HALF_DURATION);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				callback.onClick(view);
			}
		}, HALF_DURATION * 2);
	}
}
