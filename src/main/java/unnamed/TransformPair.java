/*
 * Two matrices, both null until assigned.
 */
package unnamed;

import geometry.Matrix4Double;

public class TransformPair {
    public Matrix4Double first =null;
    public Matrix4Double second =null;
}
