package unnamed;

import java.util.EventListener;

public interface SelectionListener extends EventListener {
	void onSelectionChanged(SelectionModel sel);
}
