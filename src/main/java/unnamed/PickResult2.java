package unnamed;

import org.jogamp.java3d.BranchGroup;

public class PickResult2
{
	public Item2 hitNode;

	public ModelBranchGroup listener;

	public BranchGroup branch;

	public long startTime;

	public long endTime;

	public GameHost canvasItem;

	public BoundingBox2 shape;

	/** Data the object that built the result keeps with it (e.g. the shapes it made), or null. */
	private Object data;

	public PickResult2()
	{
		hitNode = null;

		listener = null;

		branch = null;

		canvasItem = null;

		shape = null;
	}

	public void setPayload(Object payload)
	{
		if (listener != null)
		{
			listener.setPayload(payload);
		}
	}

	public Object getPayload()
	{
		return listener != null ? listener.getPayload() : null;
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}
}
