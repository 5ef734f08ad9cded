/*
 * Immutable list of items together with a title string.
 */
package unnamed;

import java.util.List;

public record TitledList(List<Item> items, String title) {}
