package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's Lifecycle, which LifecycleRegistry extends: only its two
 * enums. State is in rising order, as LifecycleRegistry compares states. The served
 * android.arch.lifecycle:common declares abstract addObserver, removeObserver and getCurrentState
 * here, which this project's LifecycleRegistry does not have, and brings LifecycleOwner and
 * GenericLifecycleObserver in the same jar, so those two stand in here too.
 */
public abstract class Lifecycle {
    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
    }

    /**
     * The library's Event also has ON_ANY; this stub lacks it.
     */
    public enum Event {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
    }
}
