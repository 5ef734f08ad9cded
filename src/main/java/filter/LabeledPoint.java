/*
 * Record pairing a label with a point, both of which must be non-null.
 */
package filter;

import annotations2.TypeUseAnnotation;

import geometry.MutablePoint3d;

import java.util.Objects;

public record LabeledPoint(@TypeUseAnnotation String label, @TypeUseAnnotation MutablePoint3d point) {
  /**
   * Both components are checked here, so a null label or point fails construction with
   * NullPointerException.
   */
  public LabeledPoint {
    Objects.requireNonNull(label);
    Objects.requireNonNull(point);
  }

  public @TypeUseAnnotation String label() {
    return label;
  }

  /**
   * The stored reference is returned without a copy, so any change made to the returned point is
   * seen by this record.
   */
  public @TypeUseAnnotation MutablePoint3d point() {
    return point;
  }
}
