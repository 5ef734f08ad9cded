package unnamed;

public class TypeTables {
}
