// Stand-in for Material Components' TextInputLayout (not on Maven Central): a vertical layout that gives its
// hint to the EditText it holds. It draws no box, so the EditText keeps its own background in every mode.
package com.google.android.material.textfield;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    public static final int BOX_BACKGROUND_NONE = 0;

    private CharSequence hint;

    public TextInputLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                ((EditText) getChildAt(i)).setHint(hint);
            }
        }
    }

    // No box is drawn in any mode (see above).
    public void setBoxBackgroundMode(int boxBackgroundMode) {
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (hint != null && child instanceof EditText) {
            ((EditText) child).setHint(hint);
        }
    }
}
