/*
 * Pairs a vector, passed in as normal and stored as origin, with an inversion flag.
 */
package unnamed;

import geometry.Vector3Double;

class Origin {
    final Vector3Double origin;
    final boolean inverted;

    Origin(Vector3Double normal, boolean inverted) {
        this.origin=normal;
        this.inverted=inverted;
    }
}
