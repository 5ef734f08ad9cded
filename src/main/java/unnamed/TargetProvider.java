package unnamed;

import annotations2.TypeUseMarker;

/**
 * Provides a target, which may be {@code null}.
 */
public interface TargetProvider extends Payload2 {
    /**
     * The result may be null, so callers must check it before using the box.
     */
    @TypeUseMarker BoundingBox2 getTarget();
}
