package unnamed;

/**
 * On whose behalf a connection to the licensing service is made ({@link ConnectionMode#connect}).
 */
public interface Agent {
}
