package app.model;

/**
 * Told when a GradeTable scrolls.
 */
public interface ScrollViewListener {
    void onScrollChanged(GradeTable view, int x, int y, int oldx, int oldy);
}
