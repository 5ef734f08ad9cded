package unnamed;

public class Cluster2 {
}
