// Stand-in for androidx.activity's OnBackPressedDispatcher (not on Maven Central): the last enabled callback
// added handles back; with none, the activity's own back handling runs.
package androidx.activity;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

public class OnBackPressedDispatcher {
    private final Runnable fallback;
    private final ArrayList<OnBackPressedCallback> callbacks = new ArrayList<>();

    OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    // The owner is the activity that holds this dispatcher, so the callback lives as long as it does.
    public void addCallback(LifecycleOwner owner, OnBackPressedCallback callback) {
        callbacks.add(callback);
    }

    public void onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).isEnabled()) {
                callbacks.get(i).handleOnBackPressed();
                return;
            }
        }
        fallback.run();
    }
}
