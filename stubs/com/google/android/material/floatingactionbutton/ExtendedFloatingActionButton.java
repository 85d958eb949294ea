// Stand-in for Material Components' ExtendedFloatingActionButton (not on Maven Central): a raised, pill-shaped
// MaterialButton with icon and text, in the theme's accent colour.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import com.google.android.material.button.MaterialButton;

public class ExtendedFloatingActionButton extends MaterialButton {
    public ExtendedFloatingActionButton(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable pill = new GradientDrawable();
        pill.setCornerRadius(28 * density);
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        pill.setColor(accent.data);
        setBackground(pill);
        setStateListAnimator(null);
        setElevation(6 * density);
        setMinHeight(Math.round(56 * density));
        setPadding(Math.round(16 * density), 0, Math.round(20 * density), 0);
        setCompoundDrawablePadding(Math.round(12 * density));
    }
}
