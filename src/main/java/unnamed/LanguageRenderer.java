package unnamed;

public class LanguageRenderer {
}
