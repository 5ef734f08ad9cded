/*
 * Carries the menu provider that raised a node change and its payload, both fixed at construction,
 * plus two optional values that stay null until set.
 */
package unnamed;

public class NodeEvent
{
	private MenuProvider source = null;
	public MenuProvider getSource()
	{
		return this.source;
	}

	private Object payload = null;
	public Object getPayload()
	{
		return this.payload;
	}
	
	private Object firstValue = null;
	public Object getFirstValue()
	{
		return this.firstValue;
	}

	private Object secondValue = null;
	public Object getSecondValue()
	{
		return this.secondValue;
	}
	public NodeEvent(MenuProvider source, Object payload)
	{
		this.source = source;
		this.payload = payload;
	}

	public void setFirstValue(Object value)
	{
		this.firstValue = value;
	}

	public void setSecondValue(Object value)
	{
		this.secondValue = value;
	}
}
