/*
 * Carries the PropertyStore passed to ValueListener callbacks.
 */
package unnamed;

public class ValueEvent 
{
	private PropertyStore value = null;
	public PropertyStore getValue()
	{
		return value;
	}
	
	public ValueEvent(PropertyStore value)
	{
		this.value = value;
	}
}
