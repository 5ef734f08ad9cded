package unnamed;

public class CloudImportTask {
}
