/*
 * Single-method test applied to a byte buffer together with an intersection result.
 */
package unnamed;

import java.nio.ByteBuffer;

@FunctionalInterface
interface BufferPredicate {
    boolean matches (ByteBuffer buffer, IntersectionResult  info);
}
