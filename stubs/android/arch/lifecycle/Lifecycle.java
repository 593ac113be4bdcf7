package android.arch.lifecycle;

/**
 * Stand-in for the lifecycle library's Lifecycle, which d extends: only its two enums. State is in
 * rising order, as d compares states.
 */
public abstract class Lifecycle {
    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
    }

    public enum Event {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
    }
}
