/*
 * Provides a frame-driven animator. getSelector returns a fresh TimedAnimator on each call. After
 * start(), the animator reposts a runnable on its target view every 16 ms, computes progress from
 * the view's drawing time, and notifies update and lifecycle listeners. setTarget must come before
 * start(), because start, now() and cancel after start all use target.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

class AnimatorFactory implements AddressSelectionHost {

    @Override
    public ViewCallback getSelector() {
        return new TimedAnimator();
    }

    @Override
    public void onViewRegistered(View view) {
        // DO NOTHING
    }

    static class TimedAnimator implements ViewCallback {

        /**
         * The default is 200 ms; setDuration changes it only before start.
         */
        private long duration = 200;
        
        private float fraction = 0f;

        private long startTime;

        private boolean started = false;

        private boolean canceled = false;

        View target;

        List<AnimationListener> animationListeners = new ArrayList<AnimationListener>();

        List<AnimationUpdateListener> updateListeners = new ArrayList<AnimationUpdateListener>();

        private Runnable frameRunnable = new Runnable() {
            @Override
            public void run() {
                // Progress is elapsed time divided by duration, capped at 1. For example, 100 ms
                // into 200 ms gives 0.5. Progress is also forced to 1 once the target has no
                // parent, which ends the animation early.
                float timeDiff = (now() - startTime);
                float frac = timeDiff * 1.0f / duration;
                if (frac > 1 || target.getParent() == null) {
                    frac = 1;
                }
                fraction = frac;

                notifyUpdate();
                // Reaching 1 fires the end listeners and stops reposting; otherwise the next frame
                // is scheduled.
                if (fraction >= 1) {
                    notifyEnd();
                } else {
                    target.postDelayed(frameRunnable, 16);
                }
            }
        };

        private void notifyUpdate() {
            // Listeners are notified from the last added to the first added; the lifecycle
            // notifiers below use the same order.
            for (int k = updateListeners.size() - 1; k >= 0; k--) {
                updateListeners.get(k).onAnimationUpdate(this);
            }
        }

        @Override
        public void setTarget(View view) {
            target = view;
        }

        @Override
        public void addListener(AnimationListener animationListener) {
            animationListeners.add(animationListener);
        }

        @Override
        public void setDuration(long duration) {
            if (!started) {
                this.duration = duration;
            }
        }

        @Override
        public void start() {
            // Only the first call starts the animation; later calls neither restart nor notify.
            if (started == false) {
                started = true;
                notifyStart();
                fraction = 0;
                startTime = now();
                target.postDelayed(frameRunnable, 16);
            }

        }

        private long now() {
            // The time base is the view's drawing time, so progress follows the rendering clock
            // instead of wall time.
            return target.getDrawingTime();
        }

        private void notifyStart() {
            for (int k = animationListeners.size() - 1; k >= 0; k--) {
                animationListeners.get(k).onAnimationStart(this);
            }
        }
        
        private void notifyEnd() {
            for (int k = animationListeners.size() - 1; k >= 0; k--) {
                animationListeners.get(k).onAnimationEnd(this);
            }
        }

        private void notifyCancel() {
            for (int k = animationListeners.size() - 1; k >= 0; k--) {
                animationListeners.get(k).onAnimationCancel(this);
            }
        }

        @Override
        public void cancel() {
            // Cancel acts once. After start, it removes the pending frame and sends cancel before
            // end; before start, only end is sent.
            if(canceled == false) {
                canceled = true;
                if (started) {
                    target.removeCallbacks(frameRunnable);
                    notifyCancel();
                }
                notifyEnd();
            }
        }

        @Override
        public void addUpdateListener(AnimationUpdateListener animationUpdateListener) {
            updateListeners.add(animationUpdateListener);
        }

        @Override
        public float getProgress() {
            return fraction;
        }
    }
}
