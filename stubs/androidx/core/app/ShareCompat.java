// Stand-in for androidx.core's ShareCompat (not on Maven Central): builds a send intent for a shared stream.
package androidx.core.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShareCompat {

    public static class IntentBuilder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        // The intent is started by the caller, so nothing is taken from the sharing context.
        public IntentBuilder(Context context) {
        }

        public IntentBuilder addStream(Uri stream) {
            intent.putExtra(Intent.EXTRA_STREAM, stream);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
