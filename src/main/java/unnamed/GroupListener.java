/*
 * Declares one callback taking a Collection2; with one abstract method it can be a lambda.
 */
package unnamed;

public interface GroupListener
    {
    void onUpdate(Collection2 collection);
    }
