// Stand-in for androidx.activity's ActivityResultContract (not on Maven Central): the intent to start and how
// its result is read.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract<I, O> {
    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);
}
