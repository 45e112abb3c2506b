/*
 * Transition that flips a card view around its Y axis. captureValues records rotationY for
 * FrameLayout targets, and createAnimator compares the start and end values to pick a flip to the
 * back or to the front. Each flip chains two rotations in an AnimatorSet: one accelerating to 90
 * degrees, one decelerating away from it. backView's visibility is switched at that edge-on
 * midpoint. backView is cardView.c, and it receives backDrawable each time an animator is created.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.global.foodpanda.android.custom.views.checkout.CreditCardView;
import com.google.common.base.Preconditions;

/**
 * setTranslationZ, called in createAnimator, needs API 21.
 */
@TargetApi(21)
public class CardFlipTransition extends Transition {

    private final static String TAG = CardFlipTransition.class.getSimpleName();
    private final static String[] TRANSITION_PROPERTIES = {
            "rotationY",
    };
    private final CreditCardView cardView;
    private final View backView;
    private final Drawable backDrawable;

    /**
     * Construct a new CardFlipTransition instance that flips the credit card view
     * around its Y axis.
     */
    public CardFlipTransition(CreditCardView cardView, Drawable backDrawable) {
        // checkNotNull throws NullPointerException at construction when the card view, its c
        // member or the drawable is null.
        this.cardView = Preconditions.checkNotNull(cardView);
        this.backView = Preconditions.checkNotNull(cardView.c);
        this.backDrawable = Preconditions.checkNotNull(backDrawable);
    }

    @Override
    public String[] getTransitionProperties() {
        return TRANSITION_PROPERTIES;
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues,
                                   TransitionValues endValues) {

        Log.d(TAG, "createAnimator: ");

        final View view = startValues.view;

        // A large camera distance softens perspective stretch during rotation. A 300 px wide view
        // gets 3000.
        view.setCameraDistance(view.getWidth() * 10);
        view.setTranslationZ(0);
        backView.setBackground(backDrawable);

        // Both maps must hold rotationY, which captureValues stores only for FrameLayout views. If
        // the entry is missing, unboxing the null throws NullPointerException.
        float startRotation = (Float) startValues.values.get("rotationY");
        float endRotation = (Float) endValues.values.get("rotationY");

        // For example, 0 to 180 flips to the back and 180 to 0 flips to the front. Equal values
        // take the front branch.
        if (startRotation < endRotation) {
            return createFlipToBack(view, 1000);
        } else {
            return createFlipToFront(view, 1000);
        }
    }

    @Override
    public void captureStartValues(TransitionValues outValues) {
        captureValues(outValues);
    }

    @Override
    public void captureEndValues(TransitionValues outValues) {
        captureValues(outValues);
    }

    private void captureValues(TransitionValues outValues) {
        if (outValues.view instanceof FrameLayout) {
            final FrameLayout view = (FrameLayout) outValues.view;
            outValues.values.put("rotationY", view.getRotationY());
        }
    }

    /**
     * Rotates from 180 to 90 and then from 90 to 0. backView becomes visible once the first half
     * ends.
     */
    private Animator createFlipToFront(final View view, long duration) {
        Animator front = createRotator(view, 180.0f, 90.0f, new AccelerateInterpolator());
        Animator back = createRotator(view, 90.0f, 0.0f, new DecelerateInterpolator());

        front.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                backView.setVisibility(View.VISIBLE);
            }
        });

        AnimatorSet set = new AnimatorSet();
        // AnimatorSet.setDuration applies to each child, so each half runs 500 ms of the 1000
        // passed in.
        set.setDuration(duration / 2);
        set.play(front).before(back);
        return set;
    }


    /**
     * Mirror of createFlipToFront: 0 to 90, then 90 to 180. It hides backView at the midpoint and
     * calls cardView.e() after the second half; only this direction makes that call.
     */
    private AnimatorSet createFlipToBack(final View view, final long duration) {
        Animator front = createRotator(view, 0.0f, 90.0f, new AccelerateInterpolator());
        Animator back = createRotator(view, 90.0f, 180.0f, new DecelerateInterpolator());

        front.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE, unlike GONE, keeps the view's layout space.
                backView.setVisibility(View.INVISIBLE);
            }
        });
        back.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cardView.e();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration / 2);
        set.play(front).before(back);
        return set;
    }

    private static Animator createRotator(View target, float from, float to,
                                          Interpolator interpolator) {
        Animator flip = ObjectAnimator.ofFloat(target, "rotationY", from, to);
        flip.setInterpolator(interpolator);
        return flip;
    }

    /**
     * Supplies empty bodies for three callbacks and leaves onAnimationEnd abstract, so every
     * subclass must implement it.
     */
    static abstract class EmptyAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
