/*
 * Minute spinner model for the date-time dialog that wraps: stepping past 59 gives 0 and stepping
 * below 0 gives 59.
 */
package unnamed;

import javax.swing.SpinnerNumberModel;

class MinuteModel extends SpinnerNumberModel
{
	final DateTimeDialog owner;
	public MinuteModel(DateTimeDialog owner, int value)
	{
		super(value, 0, 59, 1); // min: 0, max: 59, step: 1
		this.owner = owner;
	}
	@Override
	public Object getNextValue()
	{
		Object next = super.getNextValue();
		// The base model returns null when a step would leave 0–59; replacing it with the opposite
		// bound makes the value wrap.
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
