package unnamed;

import java.util.List;

public class GroupParameterWidget extends BooleanOption {

    /**
     * The list passed in is kept as given and returned unchanged by getChildren.
     */
    protected List<PropertyKey3> children;

    public List<PropertyKey3> getChildren() {
        return children;
    }

    public GroupParameterWidget(Messages i18n, PropertyKey3 node, Accessor context, List<PropertyKey3> children, ActionGroup c) {
        super(i18n, node, context, c);
        this.children = children;
    }
}
