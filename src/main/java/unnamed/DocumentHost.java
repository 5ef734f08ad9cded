package unnamed;

public interface DocumentHost {
}
