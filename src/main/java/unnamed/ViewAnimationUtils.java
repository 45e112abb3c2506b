package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Provides additional functionality for setting animations on views.
 */
public abstract class ViewAnimationUtils {

    /**
     * Flips one view over into another.
     *
     * @param front The view which will leave to "show" the back view.
     * @param back  The view which will come to the front.
     */
    public static void flipViews(final View front, final View back) {
        if ((front == null) || (back == null)) {
            return;
        }

        // Both views must be visible for the back to rotate and fade in while the front rotates
        // away.
        front.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        final int duration = front.getContext().getResources().getInteger(android.R.integer.config_longAnimTime);

        // flip the front view over by simply rotating it on the Y axis
        // and hiding it at the halfway point in the animation
        ObjectAnimator frontAnimator = ObjectAnimator.ofFloat(front, "rotationY", 0f, 180f)
                .setDuration(duration);
        Animator fadeOut = ObjectAnimator.ofFloat(front, "alpha", 1f, 0f)
                .setDuration(1);
        // The front vanishes halfway through its rotation, at 90 degrees where it is edge-on. With
        // a 500 ms duration that would be at 250 ms.
        fadeOut.setStartDelay(duration / 2);
        Animator backFadeOut = ObjectAnimator.ofFloat(back, "alpha", 1f, 0f);
        fadeOut.setDuration(0);

        // flip the back view around too
        ObjectAnimator backAnimator = ObjectAnimator.ofFloat(back, "rotationY", -180f, 0f);
        frontAnimator.setDuration(duration);
        Animator fadeIn = ObjectAnimator.ofFloat(back, "alpha", 0f, 1f);
        fadeOut.setStartDelay(duration / 2);
        fadeOut.setDuration(0);

        // run them all together
        AnimatorSet frontAnimatorSet = new AnimatorSet();
        frontAnimatorSet.play(frontAnimator).with(fadeOut);
        AnimatorSet backAnimatorSet = new AnimatorSet();
        backAnimatorSet.play(backFadeOut).with(backAnimator).with(fadeIn);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(frontAnimatorSet, backAnimatorSet);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the front is removed at the end; the back stays visible.
                front.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        set.start();
    }

    public static void slideInFromBottom(final View view) {
        // Waits for the pre-draw pass so getTop reflects the laid-out position.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int viewPosition = view.getTop();
                int screenHeight = view.getContext().getResources().getDisplayMetrics().heightPixels;
                // This places the view's top at the bottom edge of the screen. A top of 300 on a
                // 1920 px screen gives 1620.
                view.setTranslationY(screenHeight - viewPosition);
                view.animate()
                        .translationY(0)
                        .setDuration(view.getContext().getResources().getInteger(android.R.integer.config_longAnimTime))
                        .start();
                // Removed so the slide runs only once.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                // Returning false skips this frame, so the view never appears at its final
                // position before the offset is applied.
                return false;
            }
        });
    }
}
