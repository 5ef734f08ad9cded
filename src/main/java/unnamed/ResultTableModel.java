package unnamed;

public class ResultTableModel {
}
