package unnamed;

public class Columns {
}
