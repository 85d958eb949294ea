// Stand-in for Material Components' NavigationBarView (not on Maven Central): a bar with one button per visible
// item of its menu (icon over title, id = the item's id). A tap or setSelectedItemId runs the listener, and the
// item becomes the checked one unless the listener returns false. The bar follows later menu changes.
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationBarView extends FrameLayout {

    public interface OnItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private final LinearLayout itemRow;
    private final ColorStateList itemColors;
    private OnItemSelectedListener listener;

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        menu = new PopupMenu(context, this).getMenu();
        itemRow = new LinearLayout(context);
        addView(itemRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TypedValue text = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, text, true);
        int selected = text.resourceId != 0 ? context.getColor(text.resourceId) : text.data;
        itemColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{selected, (selected & 0x00FFFFFF) | 0x8A000000});
        getViewTreeObserver().addOnPreDrawListener(() -> {
            showMenuState();
            return true;
        });
    }

    // The items are checkable one at a time, and the first one starts checked.
    public void inflateMenu(int resId) {
        new MenuInflater(getContext()).inflate(resId, menu);
        for (int i = 0; i < menu.size(); i++) {
            menu.setGroupCheckable(menu.getItem(i).getGroupId(), true, true);
        }
        if (menu.size() > 0) {
            menu.getItem(0).setChecked(true);
        }
        itemRow.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        TypedValue ripple = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, ripple, true);
        // The library throws when the menu has more items than the bar supports (five for
        // BottomNavigationView), but this stub makes a button for every item.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Every item here always shows its title. By default the library hides the labels of
            // unselected items when there are more than three items.
            TextView itemView = new TextView(getContext());
            itemView.setId(item.getItemId());
            itemView.setGravity(Gravity.CENTER);
            itemView.setTextSize(12);
            itemView.setTextColor(itemColors);
            itemView.setPadding(0, Math.round(8 * density), 0, Math.round(8 * density));
            itemView.setCompoundDrawablePadding(Math.round(4 * density));
            itemView.setBackgroundResource(ripple.resourceId);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = icon.mutate();
                icon.setTintList(itemColors);
                icon.setBounds(0, 0, Math.round(24 * density), Math.round(24 * density));
                itemView.setCompoundDrawables(null, icon, null, null);
            }
            itemView.setOnClickListener(v -> setSelectedItemId(item.getItemId()));
            itemRow.addView(itemView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showMenuState();
    }

    public Menu getMenu() {
        return menu;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItemId(int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item != null && (listener == null || listener.onNavigationItemSelected(item))) {
            item.setChecked(true);
        }
        showMenuState();
    }

    // Changes only what differs from the menu, so that it can run before every draw.
    private void showMenuState() {
        for (int i = 0; i < itemRow.getChildCount(); i++) {
            View itemView = itemRow.getChildAt(i);
            MenuItem item = menu.findItem(itemView.getId());
            if (item != null) {
                if (!TextUtils.equals(((TextView) itemView).getText(), item.getTitle())) {
                    ((TextView) itemView).setText(item.getTitle());
                }
                itemView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
                itemView.setSelected(item.isCheckable() && item.isChecked());
            }
        }
    }
}
