// Stand-in for androidx.fragment's DialogFragment (not on Maven Central): show() creates the fragment's dialog
// in the manager's activity and shows it.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class DialogFragment {
    private Context context;

    public void show(FragmentManager manager, String tag) {
        context = manager.activity;
        onCreateDialog(null).show();
    }

    public final Context requireContext() {
        if (context == null) {
            throw new IllegalStateException("DialogFragment " + this + " not shown yet");
        }
        return context;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext());
    }
}
