package unnamed;

public class WebLinkListener {
}
