// Stand-in for Material Components' FloatingActionButton (not on Maven Central): a round, raised ImageButton in
// the theme's accent colour, 56 dp or 40 dp (SIZE_MINI) across.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MINI = 1;

    private int size = SIZE_NORMAL;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        circle.setColor(accent.data);
        setBackground(circle);
        setScaleType(ScaleType.CENTER);
        setElevation(6 * getResources().getDisplayMetrics().density);
    }

    public void setSize(int size) {
        this.size = size;
        requestLayout();
    }

    /**
     * Unlike the library, show and hide change visibility at once, with no scale or fade
     * animation.
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int diameter = Math.round((size == SIZE_MINI ? 40 : 56) * getResources().getDisplayMetrics().density);
        diameter = Math.min(resolveSize(diameter, widthMeasureSpec), resolveSize(diameter, heightMeasureSpec));
        setMeasuredDimension(diameter, diameter);
    }
}
