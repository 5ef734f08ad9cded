package unnamed;

/**
 * States of the screen recording dialog.
 */
public enum RecordingState {
    READY,
    RECORDING,
    PAUSED,
    FINALIZING,
    REINITIALIZING
}
