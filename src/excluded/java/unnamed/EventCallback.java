/*
 * Single-method callback that hands a CallbackEvent to a listener.
 */
package unnamed;

public interface EventCallback {

  void onEvent(CallbackEvent event);
}
