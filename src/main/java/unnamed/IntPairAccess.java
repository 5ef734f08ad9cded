/*
 * A named accessor for two int values plus an active flag, each with a getter and setter.
 */
package unnamed;

public interface IntPairAccess extends NamedValueAccess
{
	int getLeft();
	
	int getRight();
	
	boolean isActive();
	
	void setLeft(final int value);
	
	void setRight(final int value);
	
	void setActive(final boolean active);
}
