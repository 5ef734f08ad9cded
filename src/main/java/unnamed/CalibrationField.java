package unnamed;

/**
 * Keys of the properties of a calibration step: the calibration image, the two reference points
 * in pixels and in motor coordinates, the altitudes, and the actions of its form.
 */
public enum CalibrationField implements PropertyKey3 {
	IMAGE_PATH,
	PIXEL_COORD_ONE,
	PIXEL_COORD_TWO,
	MOTOR_COORD_ONE,
	MOTOR_COORD_TWO,
	RECALC,
	RESTORE,
	APPLY,
	CURRENT_ALTITUDE,
	MINIMAL_ALTITUDE,
	MAXIMAL_ALTITUDE,
	DEFAULT_ALTITUDE
}
