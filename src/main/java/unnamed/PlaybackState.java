package unnamed;

/**
 * States and directions of the playback of a {@link Timeline}.
 */
public enum PlaybackState {
	PLAY,
	PAUSE,
	STOP,
	FORWARD,
	BACKWARD
}
