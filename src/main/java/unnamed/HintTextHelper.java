/*
 * Draws a floating hint for a TextView: while the view has text, the hint is painted at 80% of the
 * text size one line above the text baseline, and when text appears or disappears it animates
 * between that spot and the normal hint position. onTextChanged detects empty/non-empty
 * transitions and sets animationState; each drawHint call then draws one of six interpolated
 * frames and requests another layout and redraw until the last frame resets the state.
 * measureHintHeight reports the space the floating hint needs, shrinking or growing with the
 * animation, and the saved state carries padding and mode flags but not animation progress.
 */
package unnamed;

import android.support.v4.view.ViewCompat;
import android.support.v4.content.ContextCompat;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.foodpanda.android.data.models.HintHandlerSavedState;
import com.global.hellofood.android.R;

public class HintTextHelper {

    private final TextView textView;

    /**
     * Floating hint size relative to the text size, e.g. 20px text gives a 16px hint.
     */
    private final float shrinkRatio = 0.8f;

    /**
     * Frames per animation; interpolate divides by animationSteps - 1, so steps 0 to 5 give
     * fractions 0, 0.2, 0.4, 0.6, 0.8 and 1.0.
     */
    private final int animationSteps = 6;

    /**
     * Captured at construction because GROW sets the view's hint color to transparent and this
     * original list is put back when the animation ends.
     */
    private final ColorStateList hintColors;

    private boolean useParentBounds = false;

    private Paint hintPaint;

    private int hintPaddingStart;

    private int verticalPadding;

    private boolean singleLine;

    private boolean hintEnabled = true;

    /**
     * Last seen emptiness of the text, so onTextChanged reacts only to transitions and not to
     * every edit.
     */
    private boolean hintEmpty;

    private AnimationState animationState = AnimationState.NONE;

    private int animationStep;

    private Rect textBounds = new Rect();

    public HintTextHelper(TextView textView) {
        singleLine = false;
        this.textView = textView;
        hintColors = textView.getHintTextColors();
        initPaint();
    }

    private void initPaint() {
        verticalPadding = 0;

        hintPaint = new Paint(textView.getPaint());
        hintPaint.setTypeface(textView.getTypeface());

        if (!textView.isInEditMode()) {
            // Edit mode skips the color resource lookup; drawHint overwrites this color on every
            // frame anyway.
            hintPaint.setColor(ContextCompat.getColor(textView.getContext(), R.color.grey));
        }

        hintPaint.setTextSize(textView.getPaint().getTextSize() * shrinkRatio);

        hintEmpty = TextUtils.isEmpty(textView.getText());
    }

    public void setHintTypeface(Typeface typeface) {
        if (hintPaint != null) {
            hintPaint.setTypeface(typeface);
        }
    }

    /**
     * Zero when there is no hint or hints are disabled, so no space is reserved in those cases.
     */
    public int getHintHeight() {
        if (TextUtils.isEmpty(textView.getHint()) || !hintEnabled) {
            return 0;
        } else {
            return measureHintHeight();
        }
    }

    public void onTextChanged(CharSequence text) {
        boolean isEmpty = TextUtils.isEmpty(text);

        if (hintEmpty != isEmpty) {
            hintEmpty = isEmpty;

            // If hints are disabled or the view is not shown, the emptiness flag updates without
            // starting an animation.
            if (hintEnabled && textView.isShown()) {
                if (isEmpty) {
                    animationState = AnimationState.GROW;
                    // The view's own hint is made transparent during GROW so it does not show at
                    // the same time as the animated copy.
                    textView.setHintTextColor(Color.TRANSPARENT);
                } else {
                    animationState = AnimationState.SHRINK;
                }
            }
        }
    }

    /**
     * Starts from hintPaddingStart; with useParentBounds it subtracts the gap between the TextView
     * and its parent's padded edge so the hint lines up with the parent; otherwise centered
     * gravity adds half the spare width. Example: content width 300, hint width 100, padding 10
     * gives 10 + (300 - 110) / 2 = 105.
     */
    private int computeHintOffset(int gravity) {
        int hintOffset = hintPaddingStart;

        if (useParentBounds) {
            if (isRtl()) {
                hintOffset -= textView.getLeft() - ((ViewGroup) textView.getParent()).getPaddingLeft();
            } else {
                hintOffset -= ((ViewGroup) textView.getParent()).getWidth() - textView.getRight() - ViewCompat.getPaddingStart((View) textView.getParent());
            }
        } else {
            // Gravity is compared for exact equality, so combined values such as CENTER_HORIZONTAL
            // with TOP do not take the centering path.
            if (gravity == Gravity.CENTER || gravity == Gravity.CENTER_HORIZONTAL) {
                hintPaint.getTextBounds(textView.getHint().toString(), 0, textView.getHint().length(), textBounds);
                int hintColWidth = textBounds.width() + hintOffset;

                int textWidth = textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();

                if (textWidth > hintColWidth) {
                    hintOffset += (textWidth - hintColWidth) / 2;
                }
            }
        }
        return hintOffset;
    }

    public void setHintPaddingStart(int hintPaddingStart) {
        if (this.hintPaddingStart != hintPaddingStart) {
            this.hintPaddingStart = hintPaddingStart;
            invalidateView();
        }
    }

    public void drawHint(Canvas canvas, int gravity) {
        if (TextUtils.isEmpty(textView.getHint()) || !hintEnabled) {
            return;
        }

        boolean hasAnimation = animationState != AnimationState.NONE;

        // With no text and no animation the view's own hint is visible, so nothing is drawn.
        if (!hasAnimation && TextUtils.isEmpty(textView.getText()))
            return;

        float x;
        float y = (float) textView.getBaseline();

        if (isRtl()) {
            x = textView.getCompoundPaddingLeft();
        } else {
            x = textView.getCompoundPaddingRight();
        }

        // Moves the floating hint up by the reserved hint height so it sits above the text line.
        y += -measureHintHeight();

        float origTextSize = textView.getTextSize();
        float origHintSize = origTextSize * shrinkRatio;

        //We need to set the color every time because of the Selector on the hint color
        hintPaint.setColor(hintColors.getColorForState(textView.getDrawableState(), hintColors.getDefaultColor()));

        // Reset every frame because drawAnimated leaves the paint at its interpolated size.
        hintPaint.setTextSize(origHintSize);

        int offset = computeHintOffset(gravity);

        if (!hasAnimation) {
            drawText(canvas, textView.getHint().toString(), x + offset, y, hintPaint);
        } else {
            if (animationState == AnimationState.SHRINK) {
                // SHRINK moves from text size at the text baseline and unshifted x to hint size at
                // the raised position and offset x; GROW passes the same endpoints reversed.
                drawAnimated(canvas, origTextSize, origHintSize, x, x + offset, (float) textView.getBaseline(), y);
            } else {
                drawAnimated(canvas, origHintSize, origTextSize, x + offset, x, y, (float) textView.getBaseline());
            }

            animationStep++;

            if (animationStep == animationSteps) {
                if (animationState == AnimationState.GROW) {
                    textView.setHintTextColor(hintColors);
                }

                animationState = AnimationState.NONE;
                animationStep = 0;
            }

            // Layout is requested on every frame because measureHintHeight changes as the step
            // advances, and invalidation schedules the next frame.
            textView.requestLayout();
            invalidateView();
        }
    }

    private int measureHintHeight() {
        int hintHeight = 0;

        if (!TextUtils.isEmpty(textView.getHint())) {
            // Single-line mode always reserves a full line; multi-line reserves it only with text
            // or during an animation. With font metrics top -20 and bottom 5 the line is 25px plus
            // verticalPadding, and SHRINK at step 2 reserves 10px.
            if (singleLine) {
                Paint.FontMetricsInt metrics = textView.getPaint().getFontMetricsInt();

                hintHeight = metrics.bottom - metrics.top + verticalPadding;
            } else if (!TextUtils.isEmpty(textView.getText()) || animationState != AnimationState.NONE) {
                Paint.FontMetricsInt metrics = textView.getPaint().getFontMetricsInt();

                hintHeight = metrics.bottom - metrics.top + verticalPadding;

                if (animationState == AnimationState.SHRINK) {
                    hintHeight = (int) interpolate(0f, hintHeight);
                } else if (animationState == AnimationState.GROW) {
                    hintHeight = (int) interpolate(hintHeight, 0f);
                }
            }
        }

        return hintHeight;
    }

    private void drawAnimated(Canvas canvas, float originalTextSize, float destinationTextSize, float originalStartX, float destinationStartX, float baseline, float destinationMiddle) {
        float newTextSize = interpolate(originalTextSize, destinationTextSize);
        float newY;

        if (singleLine) {
            newY = interpolate(baseline, destinationMiddle);
        } else {
            // In multi-line mode the hint does not slide vertically; it stays at the higher of the
            // two positions while only size and x change.
            newY = Math.min(baseline, destinationMiddle);
        }

        float newX = interpolate(originalStartX, destinationStartX);

        hintPaint.setTextSize(newTextSize);

        drawText(canvas, textView.getHint().toString(), newX, newY, hintPaint);
    }

    private boolean isRtl() {
        // True when the layout direction is LAYOUT_DIRECTION_LTR.
        return ViewCompat.getLayoutDirection(textView) == View.LAYOUT_DIRECTION_LTR;
    }

    private void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        // When isRtl() is false, x is measured from the right edge and the text is right-aligned
        // so it grows leftwards from that point.
        if (!isRtl()) {
            x = textView.getWidth() - x;
            paint.setTextAlign(Paint.Align.RIGHT);
        }

        // Scroll offsets are added so the hint stays in place relative to the visible area when
        // the TextView content is scrolled.
        canvas.drawText(text, textView.getScrollX() + x, textView.getScrollY() + y, paint);
    }

    private float interpolate(float from, float to) {
        float interpolator = animationStep / (float) (animationSteps - 1);
        return interpolator * to + (1 - interpolator) * from;
    }

    private void invalidateView() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // On releases below API 18 with useParentBounds, the parent is invalidated because the
            // hint may be drawn past the TextView's own edges.
            if (useParentBounds) {
                ((ViewGroup) textView.getParent()).invalidate();
            } else {
                textView.invalidate();
            }
        } else {
            textView.invalidate();
        }
    }

    public void setSingleLine(boolean singleLine) {
        if (this.singleLine != singleLine) {
            this.singleLine = singleLine;
            textView.requestLayout();

            invalidateView();
        }
    }

    public void setHintEnabled(boolean hintEnabled) {
        if (this.hintEnabled != hintEnabled) {
            this.hintEnabled = hintEnabled;
            textView.requestLayout();

            invalidateView();
        }
    }

    public void setUseParentBounds(boolean useParentBounds) {
        if (this.useParentBounds != useParentBounds) {
            this.useParentBounds = useParentBounds;
            invalidateView();
        }
    }

    /**
     * A null state is ignored; animation state and hintEmpty are not restored and keep their
     * current values.
     */
    public void restoreState(HintHandlerSavedState savedState) {
        if (savedState == null) {
            return;
        }

        verticalPadding = savedState.verticalPadding;
        hintPaddingStart = savedState.hintPaddingStart;
        singleLine = savedState.singleLine;
        hintEnabled = savedState.hintEnabled;
        useParentBounds = savedState.useParentBounds;

        textView.requestLayout();

        invalidateView();
    }

    public HintHandlerSavedState saveState() {
        return new HintHandlerSavedState(hintPaddingStart, verticalPadding, singleLine, hintEnabled, useParentBounds);
    }

    enum AnimationState {
        NONE, SHRINK, GROW
    }
}
