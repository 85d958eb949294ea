// Stand-in for androidx.activity's EdgeToEdge (not on Maven Central): content draws behind transparent system
// bars, and views take the bar sizes from window insets.
package androidx.activity;

import android.graphics.Color;
import android.view.Window;

public class EdgeToEdge {
    public static void enable(ComponentActivity activity) {
        Window window = activity.getWindow();
        window.setDecorFitsSystemWindows(false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
}
