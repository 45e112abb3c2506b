/*
 * Callbacks for an animation's start, repeat, end and cancel, each receiving the ViewCallback.
 */
package unnamed;

public interface AnimationListener {

    void onAnimationStart(ViewCallback animation);
    void onAnimationRepeat(ViewCallback animation);
	void onAnimationEnd(ViewCallback animation);
    void onAnimationCancel(ViewCallback animation);

}
