package unnamed;

/**
 * The keys of the placement properties of an element: its center and the coordinates of the center,
 * its transform matrix, its rotation (as a rotation and as Euler angles) and its axes.
 */
public enum CenterKey implements PropertyKey3 {
	CENTER, CENTER_X, CENTER_Y, CENTER_Z, MATRIX, ROTATION, EULER_ANGLES, AXISX, AXISY, AXISZ;
}
