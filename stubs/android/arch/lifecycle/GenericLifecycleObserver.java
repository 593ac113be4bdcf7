package android.arch.lifecycle;

/** Stand-in for the lifecycle library's GenericLifecycleObserver: LifecycleRegistry calls it once per event. */
public interface GenericLifecycleObserver {
    void onStateChanged(LifecycleOwner owner, Lifecycle.Event event);
}
