package unnamed;

import java.util.List;

/**
 * A form entry whose value is a list of rows, shown as a table with one column per child key.
 *
 * @param <K> the type of the column keys
 */
public class GroupParameterWidget<K extends PropertyKey3> extends BooleanOption {

    /**
     * The list passed in is kept as given and returned unchanged by getChildren.
     */
    protected List<K> children;

    public List<K> getChildren() {
        return children;
    }

    /** The keys of the table's columns. */
    public List<K> getPropertyKeys() {
        return children;
    }

    /** The columns the table shows: the child keys. */
    public List<K> getDisplayedColumns() {
        return children;
    }

    public GroupParameterWidget(Messages i18n, PropertyKey3 node, Accessor context, List<K> children, ActionGroup c) {
        super(i18n, node, context, c);
        this.children = children;
    }
}
