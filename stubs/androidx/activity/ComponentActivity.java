// Stand-in for androidx.activity's ComponentActivity (not on Maven Central): back dispatcher, activity-result
// launchers over startActivityForResult, and invalidateMenu, on top of android.app.Activity.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.function.BiConsumer;

public class ComponentActivity extends Activity implements LifecycleOwner {
    // Request codes of registered launchers; above the 16-bit codes that the app uses itself.
    private static final int RESULT_REQUEST_BASE = 0x10000;

    private final ArrayList<BiConsumer<Integer, Intent>> resultHandlers = new ArrayList<>();
    private final OnBackPressedDispatcher onBackPressedDispatcher =
            new OnBackPressedDispatcher(super::onBackPressed);

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    @Override
    public void onBackPressed() {
        onBackPressedDispatcher.onBackPressed();
    }

    public void invalidateMenu() {
        invalidateOptionsMenu();
    }

    // Registration order gives each launcher its request code, so a recreated activity gets the same codes.
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        int requestCode = RESULT_REQUEST_BASE + resultHandlers.size();
        resultHandlers.add((resultCode, data) -> callback.onActivityResult(contract.parseResult(resultCode, data)));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                startActivityForResult(contract.createIntent(ComponentActivity.this, input), requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode - RESULT_REQUEST_BASE;
        if (index >= 0 && index < resultHandlers.size()) {
            resultHandlers.get(index).accept(resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
