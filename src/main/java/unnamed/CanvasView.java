/*
 * Operations a drawing surface offers for its cursor, status text, projection and view settings,
 * for resetting, and for adding click overlays.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;

public interface CanvasView {

	void setCursor(Cursor cursor);

	void setStatus(String txt);

	Color getBackground();

	int getHeight();

	ViewMode getSettings();

	Projection getMode();

	void setMode(Projection mode);

	void reset();

	void addOverlay(ClickEvent event);
}
