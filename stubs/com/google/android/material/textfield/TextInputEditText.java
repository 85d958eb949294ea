// Stand-in for Material Components' TextInputEditText (not on Maven Central): the framework EditText.
package com.google.android.material.textfield;

import android.content.Context;
import android.widget.EditText;

public class TextInputEditText extends EditText {
    public TextInputEditText(Context context) {
        super(context);
    }
}
