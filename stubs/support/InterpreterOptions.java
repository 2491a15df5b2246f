/*
 * Stand-in for TensorFlow Lite's interpreter options (the native runtime runs on Android only).
 * Only what the app sets: the number of threads.
 */
package support;

public class InterpreterOptions {
    public int numThreads = -1;
}
