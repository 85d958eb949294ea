// Stand-in for androidx.core's Insets (not on Maven Central): the inset sizes that the app reads, in pixels.
package androidx.core.graphics;

public final class Insets {
    public final int top;
    public final int bottom;

    public Insets(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }
}
