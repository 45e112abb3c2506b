/*
 * Supplies animation handles that wrap platform animators behind the ViewCallback interface, and
 * gives each registered view a shared interpolator. getSelector creates an AnimatorWrapper around
 * a fresh 0-to-1 ValueAnimator. Callers set the target, duration and listeners on the wrapper and
 * start it. ListenerBridge and the anonymous update listener turn platform callbacks into
 * AnimationListener and AnimationUpdateListener calls that receive the wrapper, not the platform
 * Animator.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

class AnimatorEngine implements AddressSelectionHost {

    /**
     * Created lazily on the first onViewRegistered call and reused for every later view.
     */
    private TimeInterpolator interpolator;

    @Override
    public ViewCallback getSelector() {
        // Each call returns a new animator, so handles never share state; the 0-to-1 range makes
        // getProgress equal to the animated fraction.
        return new AnimatorWrapper(ValueAnimator.ofFloat(0, 1));
    }

    @Override
    public void onViewRegistered(View view) {
        // Takes the default interpolator of a throwaway ValueAnimator, so view property animations
        // ease the same way as the animators from getSelector.
        if (interpolator == null) {
            interpolator = new ValueAnimator().getInterpolator();
        }

        view.animate().setInterpolator(interpolator);
    }

    /**
     * Forwards each of the four platform animator events to the AnimationListener, passing the
     * wrapper that registered it.
     */
    static class ListenerBridge implements Animator.AnimatorListener {
        final ViewCallback callback;
        final AnimationListener animationListener;

        public ListenerBridge(AnimationListener animationListener, ViewCallback callback) {
            this.animationListener = animationListener;
            this.callback = callback;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            animationListener.onAnimationStart(callback);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animationListener.onAnimationEnd(callback);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animationListener.onAnimationCancel(callback);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            animationListener.onAnimationRepeat(callback);
        }
    }

    static class AnimatorWrapper implements ViewCallback {
        final Animator animator;

        public AnimatorWrapper(Animator animator) {
            this.animator = animator;
        }

        @Override
        public void setTarget(View view) {
            animator.setTarget(view);
        }

        @Override
        public void addListener(AnimationListener animationListener) {
            animator.addListener(new ListenerBridge(animationListener, this));
        }

        @Override
        public void setDuration(long duration) {
            animator.setDuration(duration);
        }

        @Override
        public void start() {
            animator.start();
        }

        @Override
        public void cancel() {
            animator.cancel();
        }

        @Override
        public void addUpdateListener(final AnimationUpdateListener listener) {
            // Update listeners are attached only to ValueAnimator instances; for any other
            // Animator the listener is dropped without notice.
            if (animator instanceof ValueAnimator) {
                ((ValueAnimator) animator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        listener.onAnimationUpdate(AnimatorWrapper.this);
                    }
                });
            }
        }

        @Override
        public float getProgress() {
            // The cast holds for wrappers made by getSelector, which always wrap a ValueAnimator;
            // the value runs from 0 to 1.
            return ((ValueAnimator) animator).getAnimatedFraction();
        }
    }
}
