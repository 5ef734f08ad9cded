/*
 * Row filter that shows a row when its model row has no owner, or when the table's selector is set
 * and matches it. Rows whose identifier is not an Integer, or that the model returns as null, are
 * hidden.
 */
package unnamed;

import javax.swing.RowFilter;

class RowVisibilityFilter extends RowFilter<SubscriptionTableModel, Object>
{
    final SubscriptionTable owner;

    RowVisibilityFilter(SubscriptionTable owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean include(RowFilter.Entry<? extends SubscriptionTableModel, ? extends Object> entry)
    {
        SubscriptionTableModel model = entry.getModel();
        if (entry.getIdentifier() instanceof Integer)
        {
            Integer idI = (Integer) entry.getIdentifier();
            // The entry identifier is used as the model row index.
            FileEntry2 n = model.getRow(idI.intValue());
            if (n != null && n.getOwner() == null)
            {
                return true;
            }
            if (n != null && owner.selector != null)
            {
                if (owner.selector.matches(n))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
