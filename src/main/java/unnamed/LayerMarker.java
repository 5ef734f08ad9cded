package unnamed;

public class LayerMarker {
}
