/*
 * Gives ValueListener an empty onValueChanged, so subclasses override it only when needed.
 */
package unnamed;

public abstract class AbstractValueListener implements ValueListener
{
	@Override
	public void onValueChanged(ValueEvent evt)
	{
	}	
}
