// Stand-in for androidx.activity's ActivityResultCallback (not on Maven Central).
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
