/*
 * Single callback receiving an operation's result object and its Result status.
 */
package unnamed;

public interface ResultCallback {
    void onCompleted(Object result, Result status);
}
