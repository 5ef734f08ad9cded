package unnamed;

import java.util.List;

import geometry.MutablePoint3f;

/**
 * The step of a tool that takes one object of the scene as its input: the object under the
 * pointer, or the one given when the step starts. The object is kept as the payload of a pick at
 * its position.
 */
public class ObjectInputStep extends AsyncStep {

	@Override
	protected List<ComponentSpec> createItems() {
		return CollectionUtil.toList(new ComponentSpec[] { new ComponentSpec(PickState.class, getLabel(), null) });
	}

	@Override
	public Messages getLabel() {
		return new Messages(getKey());
	}

	@Override
	public String getKey() {
		return getClass().getSimpleName();
	}

	/** The pick that stands for {@code object}: a pick at its position that carries it. */
	@Override
	public Behavior toNode(Object object) {
		if (object instanceof Document2) {
			MutablePoint3f position = ((Document2) object).getPosition();
			PickState pick = new PickState(position != null ? position : new MutablePoint3f(), PickPolicy.MOUSE_CLICK);
			pick.setPayload(object, PickMode2.ITEM);
			return pick;
		}
		return super.toNode(object);
	}

	/** The object taken: the payload of the first pick; null before one was taken. */
	@Override
	public Object compute() {
		for (Behavior behavior : getHistory()) {
			if (behavior instanceof PickState && ((PickState) behavior).getPayload() != null) {
				return ((PickState) behavior).getPayload();
			}
		}
		return null;
	}
}
