/*
 * Declares the operations a caller uses to run an animation on a View and observe it; no
 * implementation is given here.
 */
package unnamed;

import android.view.View;

public interface ViewCallback {

    void start();
    void setDuration(long durationMillis);
    void setTarget(View target);
    void addListener(AnimationListener listener);
    void addUpdateListener(AnimationUpdateListener updateListener);
    void cancel();
    float getProgress();
}
