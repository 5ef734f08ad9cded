package unnamed;

class UnusedMarker {
}
