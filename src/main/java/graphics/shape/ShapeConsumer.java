/*
 * Callback that receives an element together with its shape.
 */
package graphics.shape;

import java.awt.Shape;
import java.util.function.BiConsumer;

interface ShapeConsumer extends BiConsumer<Element2, Shape>{

}
