/*
 * Checks and helpers merged under one name.
 */
package unnamed;

public final class Logs {

    /** Throws IllegalArgumentException for a malformed type. */
    public static MediaTypes parse(String type) {
        return new MediaTypes(okhttp3.MediaType.get(type));
    }

    /** Logs one task-runner line (dead path: OkHttp's task runner, DispatchTask2). */
    public static void log(java.util.logging.Logger logger, Task task, Job job, String message) {
        logger.fine(job + " " + task.name + ": " + message);
    }

    /** Formats a nanosecond duration for task-runner log lines. */
    public static String formatDuration(long nanos) {
        return (nanos / 1000000L) + " ms";
    }

    /** Header names are checked by setHeader. */
    public static void checkName(String name) {
    }

    /** Header values are checked by setHeader. */
    public static void checkValue(String value, String name) {
    }

    /** Sets the header, replacing any earlier value. */
    public static void setHeader(HeadersBuilder headers, String name, String value) {
        headers.builder.set(name, value);
    }

    public static void error(String tag, String message, Exception exception) {
        android.util.Log.e(tag, message, exception);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        android.util.Log.w(tag, message, throwable);
    }

    /** A single background thread, for work that must not run on the caller's thread. */
    public static java.util.concurrent.Executor newExecutor() {
        return java.util.concurrent.Executors.newSingleThreadExecutor();
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}
