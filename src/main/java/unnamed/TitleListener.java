package unnamed;

import java.util.EventListener;

/**
 * Listens to the titles a {@link ListenerDockTitleFactory} makes.
 */
public interface TitleListener extends EventListener {
}
