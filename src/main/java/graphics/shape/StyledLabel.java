/*
 * Pairs an optional message with an optional color scheme; a missing message reads as empty text
 * and a missing scheme gives null colors.
 */
package graphics.shape;

import java.awt.Color;

import annotations2.TypeUseAnnotation;
import unnamed.Messages;

public class StyledLabel{
	
	private Messages label;
	private ColorScheme style;

	public StyledLabel(@TypeUseAnnotation Messages label, @TypeUseAnnotation ColorScheme style) {
		this.label=label;
		this.style=style;
	}

	public String getLabelText(){
		return label!=null ? label.toString() : "";
	}

	public ColorScheme getStyle() {
		return style;
	}

	public Color getColor(@TypeUseAnnotation ColorRole role){
		return style !=null? style.getColor(role) : null;
	}

	public void setLabel(@TypeUseAnnotation Messages label) {
		this.label = label;
	}
}
