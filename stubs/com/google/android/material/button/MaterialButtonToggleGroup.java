// Stand-in for Material Components' MaterialButtonToggleGroup (not on Maven Central): a row of MaterialButtons
// whose checked ids it keeps; check() and taps report every change to the listeners, the unchecked ids first.
// In a layout it reads app:singleSelection, app:selectionRequired and app:checkedButton.
package com.google.android.material.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class MaterialButtonToggleGroup extends LinearLayout {

    public interface OnButtonCheckedListener {
        void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked);
    }

    private final ArrayList<OnButtonCheckedListener> listeners = new ArrayList<>();
    private LinkedHashSet<Integer> checkedIds = new LinkedHashSet<>();
    private boolean singleSelection;
    private boolean selectionRequired;

    public MaterialButtonToggleGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialButtonToggleGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only attributes written on the layout tag are read here, matched by bare name in any
        // namespace. Unlike the library, values that come from a style or a theme are ignored.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            switch (attrs.getAttributeName(i)) {
                case "singleSelection":
                    singleSelection = attrs.getAttributeBooleanValue(i, false);
                    break;
                case "selectionRequired":
                    selectionRequired = attrs.getAttributeBooleanValue(i, false);
                    break;
                case "checkedButton":
                    checkedIds.add(attrs.getAttributeResourceValue(i, View.NO_ID));
                    break;
            }
        }
    }

    public void addOnButtonCheckedListener(OnButtonCheckedListener listener) {
        listeners.add(listener);
    }

    public void setSingleSelection(boolean singleSelection) {
        // Unlike the library, which clears the checked buttons when this setting changes, this
        // stub only stores the flag, so ids that are already checked stay checked.
        this.singleSelection = singleSelection;
    }

    // When required, a tap cannot uncheck the last checked button.
    public void setSelectionRequired(boolean selectionRequired) {
        this.selectionRequired = selectionRequired;
    }

    // With single selection the checked button's id, else View.NO_ID.
    public int getCheckedButtonId() {
        return singleSelection && !checkedIds.isEmpty() ? checkedIds.iterator().next() : View.NO_ID;
    }

    public void check(int id) {
        LinkedHashSet<Integer> next = singleSelection ? new LinkedHashSet<>() : new LinkedHashSet<>(checkedIds);
        next.add(id);
        setCheckedIds(next);
    }

    void onButtonTapped(MaterialButton button) {
        int id = button.getId();
        if (!checkedIds.contains(id)) {
            check(id);
        } else if (!selectionRequired || checkedIds.size() > 1) {
            LinkedHashSet<Integer> next = new LinkedHashSet<>(checkedIds);
            next.remove(id);
            setCheckedIds(next);
        }
    }

    private void setCheckedIds(LinkedHashSet<Integer> next) {
        LinkedHashSet<Integer> previous = checkedIds;
        checkedIds = next;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MaterialButton) {
                MaterialButton button = (MaterialButton) getChildAt(i);
                button.setChecked(next.contains(button.getId()));
            }
        }
        for (int id : previous) {
            if (!next.contains(id)) {
                dispatch(id, false);
            }
        }
        for (int id : next) {
            if (!previous.contains(id)) {
                dispatch(id, true);
            }
        }
    }

    private void dispatch(int id, boolean isChecked) {
        for (OnButtonCheckedListener listener : new ArrayList<>(listeners)) {
            listener.onButtonChecked(this, id, isChecked);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof MaterialButton) {
            MaterialButton button = (MaterialButton) child;
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.group = this;
            button.setChecked(checkedIds.contains(button.getId()));
        }
    }
}
