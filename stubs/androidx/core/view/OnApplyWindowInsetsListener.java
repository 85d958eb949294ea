// Stand-in for androidx.core's OnApplyWindowInsetsListener (not on Maven Central).
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
