package unnamed;

public interface ViewProvider {
}
