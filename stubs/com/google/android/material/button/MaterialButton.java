// Stand-in for Material Components' MaterialButton (not on Maven Central): a framework Button with a start icon,
// checkable inside a MaterialButtonToggleGroup (its style's background shows the checked state).
package com.google.android.material.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialButton extends Button {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    // Set while the button is in a toggle group; a tap then checks or unchecks it through the group.
    MaterialButtonToggleGroup group;
    private boolean checked;

    public MaterialButton(Context context) {
        super(context);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIcon(Drawable icon) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    public void setIconPadding(int iconPadding) {
        setCompoundDrawablePadding(iconPadding);
    }

    void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean performClick() {
        if (group != null) {
            group.onButtonTapped(this);
        }
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
