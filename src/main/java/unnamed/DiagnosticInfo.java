package unnamed;

public class DiagnosticInfo {
}
