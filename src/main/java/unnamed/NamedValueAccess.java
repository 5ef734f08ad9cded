/*
 * Exposes a name that can be read and written; self returns the same instance.
 */
package unnamed;

public interface NamedValueAccess
{
	String getName();
	
	void setName(final String name);
	
	default NamedValueAccess self()
	{
		return this;
	}
}
