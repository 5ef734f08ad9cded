package unnamed;

/**
 * A profile of the directory list ({@link DirectoryComboBox}).
 */
public class DiagnosticInfo {
}
