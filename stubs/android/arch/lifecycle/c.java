package android.arch.lifecycle;

/** Stand-in for the lifecycle library's obfuscated owner type, handed to each observer by d. */
public interface c {
}
