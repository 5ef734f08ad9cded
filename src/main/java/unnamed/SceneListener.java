package unnamed;

import java.util.EventListener;

/**
 * Told about the events of the element model (see {@link TrackRegistry}).
 */
public interface SceneListener extends EventListener {

	void onModelChanged(ModelEvent event);
}
