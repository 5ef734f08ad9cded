/*
 * Immutable pair of two AccessMode values, first and second.
 */
package unnamed;

record GuPair(
        AccessMode first,
        AccessMode second)
{
}
