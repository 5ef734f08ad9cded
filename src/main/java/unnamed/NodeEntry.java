package unnamed;

public class NodeEntry {
}
