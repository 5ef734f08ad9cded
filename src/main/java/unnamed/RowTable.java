package unnamed;

public class RowTable {
}
