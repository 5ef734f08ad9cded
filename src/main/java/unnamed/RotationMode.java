package unnamed;

/**
 * How the mouse rotates the view: by the drag from the press point, or smoothly by the mouse speed.
 */
public enum RotationMode {
	MANUAL, SMOOTH;
}
