/*
 * Observer that refreshes its ShaderFactory only when notified by that factory's own observable,
 * compared by identity; other sources are ignored.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

class ObservableRefresher implements Observer {
	final ShaderFactory target;

	ObservableRefresher(ShaderFactory factory) {
		this.target = factory;
	}

	@Override
	public void update(Observable o, Object arg) {
		if (o == this.target.observable) {
			this.target.refresh();
		}

	}
}
