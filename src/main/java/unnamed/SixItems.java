/*
 * Immutable group of six AccessMode values in fixed order.
 */
package unnamed;

record SixItems(
        AccessMode first,
        AccessMode second,
        AccessMode third,
        AccessMode fourth,
        AccessMode fifth,
        AccessMode sixth)
{
}
