package android.arch.lifecycle;

/** Stand-in for the lifecycle library's obfuscated observer type: d calls it once per event. */
public interface a {
    void a(c owner, Lifecycle.Event event);
}
