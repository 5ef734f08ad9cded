/*
 * Immutable pairing of a target point with a settings vector; the constructor rejects null for
 * either one.
 */
package unnamed;

import geometry.MutablePoint3f;
import geometry.Vector3Float;

import annotations2.TypeUseAnnotation;

import java.util.Objects;

public record TargetSettings(
        @TypeUseAnnotation MutablePoint3f target,
        @TypeUseAnnotation Vector3Float settings)
{
    public TargetSettings
    {
        Objects.requireNonNull(target);
        Objects.requireNonNull(settings);
    }
}
