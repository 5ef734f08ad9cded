package unnamed;

public class ConnectionKeyDialog {
}
