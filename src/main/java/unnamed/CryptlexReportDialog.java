package unnamed;

public class CryptlexReportDialog {
}
