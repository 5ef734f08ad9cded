package unnamed;

/**
 * The state of a constraint edited in a {@link CheckRow}: whether it is on, whether it has its own values,
 * and the three values.
 */
public class CheckState {
	public String name;
	public boolean checked;
	public boolean optionChecked;
	public float value1;
	public float value2;
	public float value3;

	/** Takes the state shown in a form row. */
	public void apply(String name, boolean checked, boolean optionChecked, float value1, float value2,
			float value3) {
		this.name = name;
		this.checked = checked;
		this.optionChecked = optionChecked;
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
	}
}
