package com.belvalin.widgets.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit text that remembers whether the user pasted into it since its host was last attached.
 */
public class PasteEditText extends EditText {
    private boolean pasted;

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            pasted = true;
        }
        return super.onTextContextMenuItem(id);
    }

    public boolean getPasteState() {
        return pasted;
    }

    /**
     * A newly shown host starts without a paste.
     */
    public void onHostAttached() {
        pasted = false;
    }
}
