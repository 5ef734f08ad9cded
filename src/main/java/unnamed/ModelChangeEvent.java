package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * A change of the model, as told to the views: what changed, the item or element concerned, the objects
 * concerned (for group changes), and, for an edit that spans several events, the phase of the edit.
 */
public class ModelChangeEvent {

	/** The phases of an edit. */
	public enum Phase {
		BEGIN, MIDDLE, END, ABORT
	}

	private final ChangeType changeType;
	private final Item2 item;
	private final ChangedElement element;
	private final List<?> objects;
	private final Phase phase;

	public ModelChangeEvent(ChangeType changeType, Item2 item, ChangedElement element, List<?> objects, Phase phase) {
		this.changeType = changeType;
		this.item = item;
		this.element = element;
		this.objects = objects != null ? objects : Collections.emptyList();
		this.phase = phase;
	}

	public ChangeType getChangeType() {
		return changeType;
	}

	public Item2 getItem() {
		return item;
	}

	public ChangedElement getElement() {
		return element;
	}

	public List<?> getObjects() {
		return objects;
	}

	public Phase getPhase() {
		return phase;
	}
}
