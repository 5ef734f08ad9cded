package unnamed;

public interface ActionHost {
}
