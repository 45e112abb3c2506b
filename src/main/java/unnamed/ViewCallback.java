package unnamed;

import android.view.View;

/**
 * Animation controller contract: set target, duration and listeners, then start or cancel.
 */
public interface ViewCallback {

    void start();
    void setDuration(long durationMillis);
    void setTarget(View target);
    void setAnimationListener(AnimationListener listener);
    void setUpdateListener(AnimationUpdateListener updateListener);
    void cancel();
    float getProgress();
}
