/*
 * Cycles a TextView through a fixed array of texts. startAnimation shows the first text, and each
 * later step fades the view out, swaps in the next text when the fade ends, fades it back in and
 * posts the next step. The steps are posted on the view itself, and index is the state they share
 * between steps.
 */
package common.tools;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Shows the texts one after the other in the view, each fading out into the next, round and round
 * while the view is shown.
 */
public class FadeViewAnimator {
	/**
	 * Each text stays 3000 ms before its 500 ms fade-out, and the fade-in runs during the next
	 * 3000 ms wait, so the text changes every 3.5 s.
	 */
	private static final long SHOW = 3000, FADE = 500;
	private final TextView view;
	private final String[] texts;
	private int index;

	public FadeViewAnimator(TextView view, String[] texts) {
		this.view = view;
		this.texts = texts;
	}

	public void startAnimation() {
		// texts needs at least one entry; this always shows texts[0], but index is not reset, so a
		// second start continues counting from where the last step left it.
		view.setText(texts[0]);
		view.postDelayed(next, SHOW);
	}

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setDuration(FADE);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Wraps around: with three texts, index goes 0, 1, 2, 0.
					index = (index + 1) % texts.length;
					view.setText(texts[index]);
					AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
					fadeIn.setDuration(FADE);
					view.startAnimation(fadeIn);
					view.postDelayed(next, SHOW);
				}
			});
			view.startAnimation(fadeOut);
		}
	};
}
