package unnamed;

/**
 * A column shown by a table panel: the label of its header.
 */
public interface ColumnDescriptor {

	Messages getLabel();
}
