package unnamed;

import java.awt.Color;

/**
 * What an item asks of the appearance factory: its name, group (rendering style) and color, whether it
 * is selected, hovered, visible (both faces drawn) or locked, its transparency (-1: none) and the canvas
 * it is shown in.
 */
public class AppearanceRequest {

	public final String name;
	public final String group;
	public final Color color;
	public final boolean selected;
	public final boolean hovered;
	public final boolean visible;
	public final boolean locked;
	public final float alpha;
	public final GameHost host;

	public AppearanceRequest(String name, String group, Color color, boolean selected, boolean hovered, boolean visible,
			boolean locked, float alpha, GameHost host) {
		this.name = name;
		this.group = group;
		this.color = color;
		this.selected = selected;
		this.hovered = hovered;
		this.visible = visible;
		this.locked = locked;
		this.alpha = alpha;
		this.host = host;
	}
}
