/*
 * Immutable name, label and enabled flag for one entry.
 */
package unnamed;

public record LabelEntry(
        String name,
        String label,
        boolean enabled)
{}
