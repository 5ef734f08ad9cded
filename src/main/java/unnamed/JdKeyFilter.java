package unnamed;

import java.awt.event.KeyEvent;

/**
 * Key filter of a slider drag ({@link FilterContext}): it takes the keys while the drag goes on.
 */
class JdKeyFilter implements KeyFilter {
	final FilterContext owner;

	JdKeyFilter(FilterContext owner) {
		this.owner = owner;
	}

	@Override
	public boolean matchesKey(KeyEvent event) {
		return owner.dragging;
	}

	@Override
	public boolean isActive2() {
		return false;
	}
}
