/*
 * Callback that receives an integer event code with an arbitrary payload.
 */
package unnamed;

public interface ResultListener {
    void onEvent(int event, Object data);
}
