package unnamed;

/**
 * The service (server) a session works with; a session without one works offline.
 */
public interface AppService {
}
