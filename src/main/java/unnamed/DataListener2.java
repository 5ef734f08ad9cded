package unnamed;

public interface DataListener2 {
}
