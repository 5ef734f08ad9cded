package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An item of the scene that stands for a group of the model (an assembly): it is picked and selected as
 * one item. It knows the model group it shows, the layer it lies in, and the attributes (stations,
 * cameras) whose layers it spans.
 */
public class SceneGroup extends Item2 {

	private Item3 model;
	private Layer layer;
	private final List<Attribute> layers = new ArrayList<>();

	public SceneGroup(AppContext appContext, Document3 document, Item3 model, Layer layer) {
		super(appContext, document);
		this.model = model;
		this.layer = layer;
	}

	/** The model group the item stands for. */
	public Item3 getModel() {
		return model;
	}

	public void setModel(Item3 model) {
		this.model = model;
	}

	/** The group that describes the item (its model group). */
	public Item3 getDescriptor() {
		return model;
	}

	public Layer getLayer() {
		return layer;
	}

	public void setLayer(Layer layer) {
		this.layer = layer;
	}

	/** The attributes whose layers the group spans. */
	public List<Attribute> getLayers() {
		return Collections.unmodifiableList(layers);
	}

	public void addLayer(Attribute attribute) {
		if (attribute != null && !layers.contains(attribute)) {
			layers.add(attribute);
		}
	}

	public void removeLayer(Attribute attribute) {
		layers.remove(attribute);
	}
}
