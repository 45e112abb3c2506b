/*
 * Clickable span whose drawing only sets underlining, fixed by the constructor flag. Subclasses
 * supply onClick.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class UnderlinedClickableSpan extends ClickableSpan {

    private boolean underlined = false;

    public UnderlinedClickableSpan(boolean underlined) {
        this.underlined = underlined;
    }

    /**
     * Because super is not called, ClickableSpan's default link color is not applied.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(underlined);
    }
}
