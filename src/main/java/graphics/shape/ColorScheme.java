package graphics.shape;

import java.awt.Color;
import java.awt.Font;
import java.util.EnumMap;
import java.util.Map;

/**
 * The colours and the font a widget label is drawn with.
 */
public class ColorScheme {
	private final Map<ColorRole, Color> colors = new EnumMap<>(ColorRole.class);
	private final Font font;

	public ColorScheme(Color background, Color foreground, Color text, Font font) {
		colors.put(ColorRole.BACKGROUND, background);
		colors.put(ColorRole.FOREGROUND, foreground);
		colors.put(ColorRole.TEXT, text);
		this.font = font;
	}

	public Color getColor(ColorRole role) {
		return colors.get(role);
	}

	public Font getFont() {
		return font;
	}
}
