package unnamed;

public class DataView3 {
}
