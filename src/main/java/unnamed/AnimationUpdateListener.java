/*
 * Single-method callback contract that receives a ViewCallback when an animation update is
 * reported.
 */
package unnamed;

public interface AnimationUpdateListener {
    void onAnimationUpdate(ViewCallback callback);
}
