package unnamed;

public interface TitleListener {
}
