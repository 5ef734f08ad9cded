/*
 * Hour spinner model for the date-time dialog that wraps: stepping past 23 gives 0 and stepping
 * below 0 gives 23.
 */
package unnamed;

import javax.swing.SpinnerNumberModel;

class HourModel extends SpinnerNumberModel
{
	final DateTimeDialog owner;
	public HourModel(DateTimeDialog owner, int value)
	{
		super(value, 0, 23, 1); // min: 0, max: 23, step: 1
		this.owner = owner;
	}
	@Override
	public Object getNextValue()
	{
		Object next = super.getNextValue();
		// The base model returns null when a step would leave the range, so substituting the bound
		// turns that into wraparound.
		if (next == null)
		{
			next = super.getMinimum();
		}
		return next;
	}
	@Override
	public Object getPreviousValue()
	{
		Object previous = super.getPreviousValue();
		if (previous == null)
		{
			previous = super.getMaximum();
		}
		return previous;
	}
}
