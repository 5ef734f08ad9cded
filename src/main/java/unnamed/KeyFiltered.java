package unnamed;

public interface KeyFiltered {
}
