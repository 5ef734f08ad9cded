package unnamed;

public abstract class Layer extends Item2 {

	protected Layer() {
	}

	protected Layer(AppContext appContext, Document3 document) {
		super(appContext, document);
	}
}
