package unnamed;

public class PixelMapper {
}
