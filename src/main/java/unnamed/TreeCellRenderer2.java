package unnamed;

public class TreeCellRenderer2 {
}
