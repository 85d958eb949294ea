// Stand-in for androidx.fragment's FragmentManager (not on Maven Central): the activity that dialog fragments
// show in.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentManager {
    final Activity activity;

    FragmentManager(Activity activity) {
        this.activity = activity;
    }
}
