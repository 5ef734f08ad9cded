package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import geometry.MutablePoint3d;

/**
 * A drawing tool of the tool panel, started with its button: it takes 2 points picked by clicks in the view
 * and gives the segment between them, whose length is their distance.
 */
public class RulerTool extends AsyncStep {
	public RulerTool(int priority, List<ButtonFactory> factories) {
		super(priority, factories);
	}

	@Override
	protected List<ComponentSpec> createItems() {
		return new ArrayList<>(Arrays.asList(
				new ComponentSpec(PickState.class, TextItem.EMPTY, ""),
				new ComponentSpec(PickState.class, TextItem.EMPTY, "")));
	}

	@Override
	public Messages getLabel() {
		return TextItem.EMPTY;
	}

	@Override
	public String getKey() {
		return "";
	}

	@Override
	protected boolean needsMouseListener() {
		return true;
	}

	/** A click in the view: its pick is the next point. */
	@Override
	protected boolean onDrag(PickState pick) {
		try {
			add(pick);
		} catch (Exception e) {
			Log.LOG.error(Log.describe(e));
		}
		return true;
	}

	/** The point picked at step {@code index}. */
	private MutablePoint3d point(int index) {
		return ((PickState) history.get(index)).getElement();
	}

	/**
	 * The measured segment between the two points: a line added to the document of the item picked first (the
	 * current one when the pick had none), as the measuring tools add their results; its length is the distance.
	 */
	@Override
	public Object compute() {
		Item2 picked = ((PickState) history.get(0)).getItem();
		Document3 document = picked != null ? picked.getDocument() : SelectionManager.getCurrentContext();
		Feature2 segment = new Feature2(AppContext.instance(), document);
		segment.setPoints(Arrays.asList(PathKey.toLocal(point(0), document), PathKey.toLocal(point(1), document)));
		segment.addTo(document.getDataSet(), null);
		return segment;
	}
}
