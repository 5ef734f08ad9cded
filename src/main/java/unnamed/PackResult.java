package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one {@link RectPacker#pack} call: the spans placed on the page (with their
 * positions set) and the spans that did not fit and wait for the next page.
 */
public class PackResult {
    public List<Span> placed = new ArrayList<>();
    public List<Span> remaining = new ArrayList<>();
}
