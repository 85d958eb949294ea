// Stand-in for androidx.appcompat's SwitchCompat (not on Maven Central): the framework Switch.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.Switch;

public class SwitchCompat extends Switch {
    public SwitchCompat(Context context) {
        super(context);
    }
}
