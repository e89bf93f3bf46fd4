/*
 * Title screen that shows logo images with fade animations across two image views and then opens
 * HomeActivity, or opens it at once on a tap. onStart fades in the first image; the end of each
 * fade-in posts run after 1000 ms, and run fades out the shown view and fades the next image into
 * the other view. Once the index passes the last image, the next animation end opens HomeActivity.
 * With the one image here, fade-in ends at index 0, run fades out view 0 and raises the index to
 * 1, and the fade-out end opens HomeActivity.
 */
package jp.co.bratavia.bu01a.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;

import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.BaseActivity;
import jp.co.bratavia.lib.widget.ImageView;

public class TitleActivity extends BaseActivity
implements Animator.AnimatorListener, Runnable, View.OnClickListener {
	private Handler _handler;
	private ImageView _imageView0;
	private ImageView _imageView1;
	private int _imageIndex;
	private Drawable[] _drawableArray;
	private AnimatorSet _fadeInAnimator;
	private AnimatorSet _fadeOutAnimator;

	/* (非 Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_title);

		_drawableArray = new Drawable[]{
				ContextCompat.getDrawable(this, R.drawable.logo_oclabo)
		};

		_fadeInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.anim_logo_fadein);
		_fadeInAnimator.addListener(this);
		_fadeOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.anim_logo_fadeout);
		_fadeOutAnimator.addListener(this);

		_imageView0 = (ImageView) findViewById(R.id.image0);
		_imageView1 = (ImageView) findViewById(R.id.image1);
		findViewById(R.id.intf).setOnClickListener(this);

		_handler = new Handler();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (_drawableArray != null) {
			startAnimation();
		}
	}

	private void presentHomeActivity() {
		startActivity(new Intent(this, HomeActivity.class));
	}

	private void startAnimation() {
		// Removing before adding keeps this activity registered once, whether onClick removed all
		// listeners earlier or onStart runs again.
		_fadeInAnimator.removeListener(this);
		_fadeInAnimator.addListener(this);
		_fadeOutAnimator.removeListener(this);
		_fadeOutAnimator.addListener(this);
		_imageIndex = 0;
		_imageView0.setImageDrawable(_drawableArray[0]);
		_fadeInAnimator.setTarget(_imageView0);
		_fadeInAnimator.start();

	}

	/* (非 Javadoc)
	 * @see android.animation.Animator.AnimatorListener#onAnimationEnd(android.animation.Animator)
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		// Both animators report here, and once every image has been shown the fade-out end opens
		// HomeActivity.
		if (_imageIndex >= _drawableArray.length) {
			presentHomeActivity();
		} else {
			if (animation == _fadeInAnimator) {
				// Only a finished fade-in schedules the next step, holding the image for 1000 ms.
				_handler.postDelayed(this, 1000);
			}
		}
	}

	/* (非 Javadoc)
	 * @see android.animation.Animator.AnimatorListener#onAnimationCancel(android.animation.Animator)
	 */
	@Override
	public void onAnimationCancel(Animator animation) {

	}

	/* (非 Javadoc)
	 * @see android.animation.Animator.AnimatorListener#onAnimationRepeat(android.animation.Animator)
	 */
	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	/* (非 Javadoc)
	 * @see android.animation.Animator.AnimatorListener#onAnimationStart(android.animation.Animator)
	 */
	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onClick(View v) {
		// Listeners and the pending run are dropped first, so a later animation end cannot open
		// HomeActivity a second time.
		_fadeInAnimator.removeAllListeners();
		_fadeOutAnimator.removeAllListeners();

		_handler.removeCallbacksAndMessages(null);
		presentHomeActivity();
	}

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		ImageView fadeoutView;
		ImageView fadeinView;
		// An even index means the current image is in view 0, so the views alternate, e.g. index 1
		// fades out view 1 and fades in view 0.
		if ((_imageIndex & 0x01) == 0) {
			fadeoutView = _imageView0;
			fadeinView = _imageView1;
		} else {
			fadeoutView = _imageView1;
			fadeinView = _imageView0;
		}
		_fadeOutAnimator.setTarget(fadeoutView);
		_fadeOutAnimator.start();

		++_imageIndex;
		// Past the last image no fade-in starts, leaving the fade-out end to open HomeActivity.
		if (_imageIndex < _drawableArray.length) {
			fadeinView.setImageDrawable(_drawableArray[_imageIndex]);
			_fadeInAnimator.setTarget(fadeinView);
			_fadeInAnimator.start();
		}
	}
}
