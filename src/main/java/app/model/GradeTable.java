package app.model;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll container of the grade grid that reports its scrolls to a listener, so that
 * other rows can follow it.
 */
public class GradeTable extends HorizontalScrollView {
    private ScrollViewListener scrollViewListener;

    public GradeTable(Context context) {
        super(context);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
