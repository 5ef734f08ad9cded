/*
 * Row filter for the subscription table that keeps only rows whose case column value prints as an
 * empty string; the owner table is stored but not consulted.
 */
package unnamed;

import javax.swing.RowFilter;

class EmptyValueRowFilter extends RowFilter<SubscriptionTableModel, Object>
{
    final SubscriptionTable owner;

    EmptyValueRowFilter(SubscriptionTable owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean include(RowFilter.Entry<? extends SubscriptionTableModel, ? extends Object> entry)
    {
        // toString() is called on the cell directly, so a null cell throws rather than being
        // filtered out.
        if ("".equals(entry.getValue(ResultColumn.caseColumn.getIndex()).toString()))
        {
            return true;
        }
        return false;
    }
}
