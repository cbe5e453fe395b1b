package com.belvalin.widgets;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Closes the suggestions of an EmailAutoCompleteTextView once the text holds a second '@'.
 */
class EmailTextWatcher implements TextWatcher {

    private final EmailAutoCompleteTextView view;

    EmailTextWatcher(EmailAutoCompleteTextView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!view.hasAtAtMostOnce()) {
            view.dismissDropDown();
        }
    }
}
