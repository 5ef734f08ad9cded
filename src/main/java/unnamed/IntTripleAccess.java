/*
 * A named accessor for three int values, each with its own getter and setter.
 */
package unnamed;

public interface IntTripleAccess extends NamedValueAccess
{
	int getFirst();
	
	int getSecond();
	
	int getThird();
	
	void setFirst(final int value);
	
	void setSecond(final int value);
	
	void setThird(final int value);
}
