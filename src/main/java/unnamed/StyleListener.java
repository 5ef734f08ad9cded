package unnamed;

/**
 * Receives the events of the styles of a project (one callback per kind of event, A to E).
 */
public interface StyleListener {
	void onA(StylePropertyHolder holder);

	void onB(StylePropertyHolder holder);

	void onC(StylePropertyHolder holder);

	void onD(StylePropertyHolder holder);

	void onE(StylePropertyHolder holder);
}
