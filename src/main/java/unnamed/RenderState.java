/*
 * Plain shared fields with no behaviour, so every holder of the same instance sees the others'
 * writes.
 */
package unnamed;

import java.util.List;
import java.util.Map;

// Holder for shared working state.
public class RenderState {
    public BoundingBox3 fill;
    public Shape2 context;
    public Item3 transform;
    public Frame2 projector;
    public Map<String, Component2> cellMap;
    public Component2 cell;
    public double cellSize;
    public Layer shape;
    public List<Layer> shapes;
    public Document3 handler;
    public int level;
}
