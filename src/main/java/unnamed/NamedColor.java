package unnamed;

import java.awt.Color;

import javafx.util.Pair;

/**
 * Adds a name member to a bare Color. 
 */
public class NamedColor extends Pair<String, Color> {

	/**
	 * The name is stored as the pair's key and the color as its value.
	 */
	public NamedColor(String name, Color value) {
		super(name, value);
	}


	public String getName() {
		return getKey();
	}

	public Color getColor() {
		return getValue();
	}
}
