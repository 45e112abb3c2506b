/*
 * Form field that knows its key and, once given a FormElement, takes the element's label as hint
 * and its rules. validate trims the text and checks, in order, for a missing required value and
 * then against the element's regular expression. It shows the matching error through the inherited
 * setCustomError. A field with no element only reports an error already set.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.hellofood.android.R;

import unnamed.Translator;

/**
 * A form field named by its key (android:tag in a layout, setFieldName, or the configured form
 * element), checked against the element's required flag and validation pattern.
 */
public class FormElementEditText extends FoodPandaEditText {
    private String fieldName;
    private FormElement formElement;

    public FormElementEditText(Context context) {
        super(context);
    }

    public FormElementEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A String tag from the layout names the field; other tags are ignored.
        if (getTag() instanceof String) {
            fieldName = (String) getTag();
        }
    }

    public void setFieldName(String name) {
        fieldName = name;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFormElement(FormElement element) {
        formElement = element;
        // The element's key replaces any name from the tag or setFieldName.
        fieldName = element.getKey();
        setHint(element.getLabel());
    }

    public void setCustomHint(int id) {
        setCustomHint(Translator.getInstance().getTextById(getContext(), null, null, id));
    }

    public void setCustomHint(String hint) {
        setHint(hint);
    }

    /** Shows and returns false on a missing required value or one that does not match the pattern. */
    public boolean validate() {
        // Trimming makes an all-blank value count as empty, and the pattern is matched against the
        // trimmed value.
        String value = getText().toString().trim();
        if (formElement == null) {
            return getCustomError() == null;
        }
        // An empty optional field passes without the pattern being tried.
        if (value.isEmpty()) {
            if (formElement.isRequired()) {
                setCustomError(R.string.NEXTGEN_ERROR_FIELD_MANDATORY);
                return false;
            }
        } else if (!TextUtils.isEmpty(formElement.getValidationRegex()) && !value.matches(formElement.getValidationRegex())) {
            setCustomError(R.string.NEXTGEN_ERROR_INVALID_INPUT);
            return false;
        }
        // An earlier error that typing has not yet cleared still fails validation.
        return getCustomError() == null;
    }
}
