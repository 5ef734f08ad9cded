package unnamed;

public class Ticket {
}
