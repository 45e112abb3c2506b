/*
 * Animates a view's height between configured sizes and turns an optional arrow view to match.
 * configure sets the three heights and the arrow convention before use. One height animator runs
 * at a time: starting another cancels the previous one, and the field is cleared when an animation
 * ends or is cancelled. setCollapsed and setExpanded either run the animated collapse or expand,
 * or jump straight to the final height, visibility and rotation.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class ExpandCollapseHelper {


    private static final int ANIMATION_DURATION = 300;

    private int collapsedHeight;
    private int intermediateHeight;
    private int expandedHeight;

    /**
     * Not the current state: it selects which arrow angle means expanded, as read by
     * getRotationTarget.
     */
    private boolean expanded;

    private ValueAnimator animator;

    public ExpandCollapseHelper() {
        super();
    }

    public void configure ( int collapsedHeight, int intermediateHeight, int expandedHeight, boolean expanded ) {
        this.collapsedHeight    = collapsedHeight;
        this.intermediateHeight = intermediateHeight;
        this.expandedHeight     = expandedHeight;

        this.expanded = expanded;
    }

    // scales the full duration by the share of the range that is still to be covered
    private long computeDuration ( double value1, double value2, double multiplier, double divider ) {
        double delta = Math.abs( value2 - value1 );
        double range = Math.abs( divider - multiplier );
        return delta != 0 && range != 0 ? (long)(ANIMATION_DURATION * delta / range ) : 0;
    }

    private void animateHeight ( final View view, int value1, int value2, final int heightAfterAnimation, final int visibilityAfterAnimation ) {
        // Cancelling before the new animator is stored lets the old animator's callbacks clear the
        // field without touching the new one.
        if ( this.animator != null ) {
            this.animator.cancel();
        }

        this.animator = ValueAnimator.ofInt( value1, value2 );
        this.animator.setDuration( computeDuration( value1, value2, this.collapsedHeight, this.intermediateHeight ) );

        this.animator.addListener(
            new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart ( Animator animation ) {
                    view.setVisibility( View.VISIBLE );
                }

                @Override
                public void onAnimationEnd ( Animator animation ) {
                    // Android also calls onAnimationEnd after a cancel, so a cancelled animation
                    // still applies its final visibility.
                    view.setVisibility(visibilityAfterAnimation);

                    animator = null;
                }

                @Override
                public void onAnimationCancel ( Animator animation ) {
                    animator = null;
                }

                @Override
                public void onAnimationRepeat ( Animator animation ) { }
            }
        );

        this.animator.addUpdateListener(
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate ( ValueAnimator animation ) {
                    Integer value = (Integer)animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                    // Frames before the end follow the animated value; the last frame sets
                    // heightAfterAnimation, which for expand differs from the animated end value.
                    if ( animation.getAnimatedFraction() < 1.0f ) {
                        layoutParams.height = value;
                    }else {
                        layoutParams.height = heightAfterAnimation;
                    }

                    view.setLayoutParams( layoutParams );
                }
            }
        );

        this.animator.start();
    }

    private float getRotationTarget ( boolean isExpandAction ) {
        // With expanded true, the expand action points the arrow at 180 degrees and collapse at 0;
        // with expanded false the two angles swap.
        return isExpandAction && this.expanded || ( !isExpandAction && !this.expanded ) ? 180 : 0;
    }

    private void animateRotation ( final View view, boolean isExpandAction ) {
        float rotationAfterAnimation = getRotationTarget( isExpandAction );
        float currentRotation = view.getRotation();

        if ( rotationAfterAnimation != currentRotation ) {
            // Rotation uses a 0 to 180 range, so turning from 90 back to 0 takes 150 ms.
            long duration = computeDuration( currentRotation, rotationAfterAnimation, 0, 180 );

            view.animate().rotation( rotationAfterAnimation ).setDuration( duration );
        }
    }

    public void collapse ( View view, final View arrowView ) {
        // Skips the height animation only when the view is already at collapsedHeight and GONE;
        // the arrow is turned either way.
        if ( view.getHeight() != this.collapsedHeight || view.getVisibility() != View.GONE ) {
            animateHeight( view, view.getHeight(), this.collapsedHeight, this.collapsedHeight, View.GONE );
        }

        if ( arrowView != null ) {
            animateRotation( arrowView, false );
        }
    }

    /**
     * True animates through collapse; false cancels any running animator and sets the collapsed
     * height and arrow angle at once.
     */
    public void setCollapsed ( final View view, View arrowView, boolean collapse ) {
        if ( collapse ) {
            collapse( view, arrowView );
        }
        else {
            if ( arrowView != null ) {
                arrowView.clearAnimation();
                arrowView.setRotation( getRotationTarget( false ) );
            }

            if ( view != null ) {
                view.clearAnimation();

                if ( this.animator != null ) {
                    this.animator.cancel();
                }

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = this.collapsedHeight;
                view.setLayoutParams( layoutParams );

                // GONE is applied from the view's message queue, so it takes effect after this
                // call returns.
                view.post(
                    new Runnable() {
                        @Override
                        public void run ( ) {
                            view.setVisibility( View.GONE );
                        }
                    }
                );
            }
        }
    }

    public void expand ( final View view, View arrowView ) {
        // Skips the height animation only when the view is already VISIBLE at expandedHeight.
        if ( view.getVisibility() != View.VISIBLE || view.getHeight() != this.expandedHeight ) {
            animateHeight( view, view.getHeight(), this.intermediateHeight, this.expandedHeight, View.VISIBLE );
        }

        if ( arrowView != null ) {
            animateRotation( arrowView, true );
        }
    }

    /**
     * A true flag animates through expand; false cancels any animator and sets the expanded
     * height, VISIBLE and the arrow angle at once.
     */
    public void setExpanded ( View view, View arrowView, boolean collapse ) {
        if ( collapse ) {
            expand( view, arrowView );
        }
        else {
            if ( arrowView != null ) {
                arrowView.clearAnimation();
                arrowView.setRotation( getRotationTarget( true ) );
            }

            if ( view != null ) {
                view.clearAnimation();

                if ( this.animator != null ) {
                    this.animator.cancel();
                }

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = this.expandedHeight;
                view.setLayoutParams( layoutParams );

                view.setVisibility( View.VISIBLE );
            }
        }
    }

}
