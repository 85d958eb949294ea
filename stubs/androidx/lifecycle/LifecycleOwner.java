// Stand-in for androidx.lifecycle's LifecycleOwner (not on Maven Central): marks the activity that owns back callbacks.
package androidx.lifecycle;

public interface LifecycleOwner {
}
