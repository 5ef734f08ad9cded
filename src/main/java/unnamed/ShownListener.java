/*
 * Component listener that holds its owner, with an empty shown handler, so it reacts to no
 * component events.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownListener extends ComponentAdapter {
	final ShownOwner owner;

    ShownListener(ShownOwner owner) {
        this.owner = owner;
    }
    @Override
    public void componentShown(ComponentEvent componentEvent) {
    }

}
