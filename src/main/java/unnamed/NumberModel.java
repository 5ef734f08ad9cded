/*
 * Spinner model for the decimal spinner whose values are Measure objects in a unit. It keeps a
 * pending value, which getValue reports and stepping starts from, and a separately committed
 * value. Each step adds or subtracts the owner's numeric value in the current unit.
 */
package unnamed;

import javax.swing.SpinnerNumberModel;

class NumberModel extends SpinnerNumberModel
{

	final DecimalSpinner owner;
	NumberModel(DecimalSpinner owner)
	{
		this.owner = owner;
	}

	@Override
	public Measure<ListItem> getValue()
	{
		final Measure<ListItem> temp;
		// Before any value is set, reports zero in the owner's formatter unit.
		return ((temp = pendingValue) != null)? temp: new Measure<ListItem>(this.owner.formatter.getUnit(), 0.0);
	}

	@Override
	public void setValue(Object value)
	{

		// Anything that is not a Measure is stored as null, which getValue then reports as zero.
		Measure<ListItem> nextValue = (value instanceof Measure<?>) ? (Measure<ListItem>) value : null;

		// committedValue follows each set only when the owner does not commit on edit; otherwise
		// it keeps its earlier value.
		if (!owner.commitOnEdit)
		{
			committedValue = nextValue;
		}

		pendingValue = nextValue;

		fireStateChanged();
	}

	public Measure<ListItem> getCommittedValue()
	{
		return committedValue;
	}

	@Override
	public Measure<ListItem> getNextValue()
	{
		return shiftedValue(+1);
	}

	@Override
	public Measure<ListItem> getPreviousValue()
	{
		return shiftedValue(-1);
	}

	final Measure<ListItem> shiftedValue(double mul)
	{
		Measure<ListItem> current = this.getValue();
		// Current 2.5 with a step of 0.5 gives 3.0 up and 2.0 down; bounds are not applied.
		return new Measure<ListItem>(current.getUnit(), current.doubleValue() + owner.getNumericValue() * mul);
	}
	private Measure<ListItem> committedValue;
	Measure<ListItem> pendingValue;

}
