package unnamed;

public class EnumChoiceOption {
}
