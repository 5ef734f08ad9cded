package unnamed;

import java.util.function.Predicate;

/**
 * The elements ({@link Layer}s) of a data set shown in one tab of the element tables: those its
 * selector accepts, each with its context menu (see {@link Group5}). The tab's table is told about
 * the changes of the elements.
 */
public class FilteredItemTracker extends Group5 {

	private CountingColumnTableView table;

	public FilteredItemTracker(AppContext host, MainFrame4 owner, Predicate<Layer> selector) {
		super(host, owner, selector);
	}

	/** Lists the elements of {@code dataSet} that the selector accepts. */
	public void refresh(DataSet dataSet) {
		refresh(dataSet != null ? dataSet.getDocument() : null);
	}

	public CountingColumnTableView getTable() {
		return table;
	}

	/** Shows the elements in {@code table}, which is told about their changes. */
	public void setTable(CountingColumnTableView table) {
		if (this.table != null) {
			removeListener(this.table);
		}
		this.table = table;
		if (table != null) {
			addListener(table);
		}
	}

}
