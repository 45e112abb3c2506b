/*
 * Text view whose text can come from Translator by string id with format arguments. The id is
 * remembered so that resetCustomText can drop a pending translation before plain text is set. The
 * view can wrap its whole text in one clickable span. Its static showMessage is shared with the
 * edit text and puts a message into a linked error view or onto the owner's error. Every
 * set...Text(id, args) method leads to setFormattedText.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import unnamed.Translator;
import unnamed.TypefaceCache;
import unnamed.UnderlinedClickableSpan;

/**
 * World B's text view: the app font of world A's FoodPandaTextView, plus texts looked up by string
 * id through Translator (server translation, bundled string as fallback).
 */
public class FoodPandaTextView extends com.global.hellofood.android.custom.views.FoodPandaTextView {
    /**
     * 0 means no translated text is bound; any other value is the id last requested from
     * Translator.
     */
    private int customTextId;
    private Object[] customArgs;
    private UnderlinedClickableSpan clickSpan;
    private TextView errorTextView;
    private boolean drawAtStartOfParent;

    public FoodPandaTextView(Context context) {
        super(context);
    }

    public FoodPandaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomText(int id, Object... args) {
        setFormattedText(id, args);
    }

    public void setCustomText(CharSequence text) {
        // The reset comes first, so a translation arriving later cannot replace the plain text.
        resetCustomText();
        setText(text);
    }

    /** Shows the text of string id, formatted with args; a translation arriving later replaces it. */
    public void setFormattedText(int id, Object... args) {
        resetCustomText();
        customTextId = id;
        customArgs = args;
        // This view is the target, so Translator sets the text on it instead of returning it.
        Translator.getInstance().getTextByIdFormatted(getContext(), this, null, id, args);
    }

    public void setCustomTextFormatted(int id, Object... args) {
        setFormattedText(id, args);
    }

    public void setFormattedCustomText(int id, Object... args) {
        setFormattedText(id, args);
    }

    public void setTextFormatted(int id, Object... args) {
        setFormattedText(id, args);
    }

    public void setTranslatedText(int id, Object... args) {
        setFormattedText(id, args);
    }

    /** Forgets the string id, so a pending translation no longer overwrites text set afterwards. */
    public void resetCustomText() {
        // With no id bound, nothing is removed from Translator.
        if (customTextId != 0) {
            Translator.getInstance().removePendingUpdates(this, null);
        }
        customTextId = 0;
        customArgs = null;
    }

    public int getCustomTextId() {
        return customTextId;
    }

    /** The text of id, all of it a link handled by the span set with setClickSpanListener. */
    public void setClickableText(int id) {
        setFormattedText(id);
        // The span is applied to the text present right after the request.
        applyClickSpan();
    }

    public void setClickSpanListener(UnderlinedClickableSpan span) {
        clickSpan = span;
        applyClickSpan();
    }

    private void applyClickSpan() {
        // Nothing happens without a span or with empty text; the span and the movement method that
        // makes it clickable are always set together.
        if (clickSpan != null && getText().length() > 0) {
            // toString drops any older spans, so spans do not pile up over repeated calls.
            SpannableString text = new SpannableString(getText().toString());
            text.setSpan(clickSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(text);
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setErrorTextView(TextView view) {
        errorTextView = view;
    }

    public void setDrawAtStartOfParent(boolean atStart) {
        drawAtStartOfParent = atStart;
    }

    /** Shows the message of id (0 clears it) in the error view, or as this view's error. */
    public void setErrorText(int id) {
        // Id 0 clears the message; keepSpace is always false here, so a cleared error view is
        // gone, not invisible.
        String text = id == 0 ? null : Translator.getInstance().getTextById(getContext(), null, null, id);
        showMessage(this, errorTextView, text, drawAtStartOfParent, false);
    }

    public void setFontStyle(FragmentActivity activity, int style) {
        setTypeface(TypefaceCache.getTypeface(activity, style));
    }

    /** Writes text into messageView (hidden when null), or sets it as owner's error. */
    static void showMessage(TextView owner, TextView messageView, String text, boolean atStart, boolean keepSpace) {
        if (messageView == null) {
            // Without an error view, the platform error popup is used, and null text clears it.
            owner.setError(text);
            return;
        }
        messageView.setText(text);
        // START and END follow the layout direction, so right-to-left layouts mirror the
        // alignment.
        messageView.setGravity(atStart ? android.view.Gravity.START : android.view.Gravity.END);
        // With null text and keepSpace true, the view becomes INVISIBLE and keeps its height, so
        // the fields below do not jump.
        messageView.setVisibility(text != null ? View.VISIBLE : keepSpace ? View.INVISIBLE : View.GONE);
    }
}
