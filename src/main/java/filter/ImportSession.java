package filter;

public class ImportSession {
}
