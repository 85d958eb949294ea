// Stand-in for androidx.core's Pair (not on Maven Central): two values, as the date-range picker's selection.
package androidx.core.util;

public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
