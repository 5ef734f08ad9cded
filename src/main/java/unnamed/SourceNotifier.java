/*
 * Observable whose fire sends the same Category4 source, fixed at construction, to all observers.
 */
package unnamed;

import java.util.Observable;

class SourceNotifier extends Observable
{
	private final Category4 source;

	public SourceNotifier(final Category4 source)
	{
		this.source=source;
	}

	void fire()
	{
		setChanged();
		notifyObservers(source);
	}
}
