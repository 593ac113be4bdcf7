package android.arch.lifecycle;

/** Stand-in for the lifecycle library's LifecycleOwner, handed to each observer by LifecycleRegistry. */
public interface LifecycleOwner {
}
