package unnamed;

import java.util.EventListener;

/**
 * Observer for {@link Binding}s.
 */
public interface PayloadListener extends EventListener {
	/**
	 * Handles a binding.
	 * 
	 * @param binding the payload
	 */
	void onPayload(Binding binding);
}
