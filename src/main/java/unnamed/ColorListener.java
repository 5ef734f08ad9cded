package unnamed;

/**
 * Receives the events of the dialog tree's model ({@link DialogProvider}): one callback per kind
 * of event, A to E.
 */
public interface ColorListener extends java.util.EventListener {
	void onA(ColorPropertyHolder holder);

	void onB(ColorPropertyHolder holder);

	void onC(ColorPropertyHolder holder);

	void onD(ColorPropertyHolder holder);

	void onE(ColorPropertyHolder holder);
}
