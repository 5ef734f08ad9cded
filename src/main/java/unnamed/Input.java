package unnamed;

/**
 * The input files of a workspace, shown as a list in the project panel.
 */
public interface Input extends Observable2 {
}
