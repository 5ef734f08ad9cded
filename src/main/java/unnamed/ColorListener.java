package unnamed;

/**
 * Receives the events of the colours of a project (one callback per kind of event, A to E).
 */
public interface ColorListener {
	void onA(ColorPropertyHolder holder);

	void onB(ColorPropertyHolder holder);

	void onC(ColorPropertyHolder holder);

	void onD(ColorPropertyHolder holder);

	void onE(ColorPropertyHolder holder);
}
