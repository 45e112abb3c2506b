/*
 * Plays custom fragment enter and exit animations from the resource ids that getEnterAnimRes and
 * getExitAnimRes return, and falls back to the superclass animation when an id is 0. Each
 * animation loaded here gets a listener that resets the stored id to zero when it ends, so the
 * private fields drive a single run. The enter listener then calls onEnterAnimationEnd. Subclasses
 * can override the getters to supply ids.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public abstract class AnimatedFragment extends TitledFragment {

    private int enterAnimRes;
    private int exitAnimRes;
    private Animation.AnimationListener enterListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            enterAnimRes = 0;
            onEnterAnimationEnd();
        }
    };
    private Animation.AnimationListener exitListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            exitAnimRes = 0;
        }
    };

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;

        if (enter) {
            if (getEnterAnimRes() == 0) {
                anim = super.onCreateAnimation(transit, true, nextAnim);
            } else {
                anim = AnimationUtils.loadAnimation(getActivity(), getEnterAnimRes());
                // Only animations loaded here get the listener, so onEnterAnimationEnd runs after
                // custom enter animations and never after the superclass's.
                anim.setAnimationListener(enterListener);
            }
        } else {
            if (getExitAnimRes() == 0) {
                anim = super.onCreateAnimation(transit, false, nextAnim);
            } else {
                anim = AnimationUtils.loadAnimation(getActivity(), getExitAnimRes());
                anim.setAnimationListener(exitListener);
            }
        }

        return anim;
    }

    /**
     * Hook with an empty body, called once a custom enter animation ends.
     */
    protected void onEnterAnimationEnd() {

    }

    protected int getEnterAnimRes() {
        return enterAnimRes;
    }

    protected int getExitAnimRes() {
        return exitAnimRes;
    }
}
