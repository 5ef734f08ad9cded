package unnamed;

public enum ReplyType {
}
