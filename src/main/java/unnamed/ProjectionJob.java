package unnamed;

public class ProjectionJob {
}
