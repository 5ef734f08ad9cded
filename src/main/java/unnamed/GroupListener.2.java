package unnamed;

public interface GroupListener {
    void onChange(Collection2 collection);
}
