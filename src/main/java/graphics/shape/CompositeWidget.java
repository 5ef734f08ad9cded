/*
 * A container element that stacks its children vertically inside a padding and routes painting,
 * hit testing and mouse events through them. paintChildren is the shared walk: it pushes a
 * translation to this widget's bounds plus the padding, passes each selected child and its shape
 * to a callback, moves down by each ready child's height plus the padding, recurses into nested
 * composites and pops the transform. render, crossesBoundary and accepts(ClickEvent) reuse that
 * walk with different callbacks. Top-level widgets, having no parent, keep their selected state in
 * AppContext when one is available, while nested ones use the state inherited from Element2.
 */
package graphics.shape;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import annotations2.TypeUseMarker;
import unnamed.HitCollector;
import unnamed.CollectionUtil;
import unnamed.Log;
import unnamed.ClickEvent;
import unnamed.DataEvent;
import unnamed.KeyFilter;
import unnamed.Renderer2;
import unnamed.Viewport2;
import unnamed.ViewMode;
import unnamed.MouseEventType;
import unnamed.EventType4;
import unnamed.Item2;
import unnamed.AppContext;
import unnamed.SelectionManager;

public abstract class CompositeWidget extends Element2 implements Renderer2, KeyFilter {
   /**
    * List order is stacking order; addChild is the path that also sets each child's parent.
    */
   protected final List<Element2> children = new ArrayList<>();
   protected final Viewport2 container;
   /**
    * Gap around the content and between stacked children, in the same units as widths and heights.
    */
   protected int padding = 6;

   public Viewport2 getContainer() {
      return this.container;
   }

   protected CompositeWidget(Viewport2 container) {
      this.container = container;
   }

   @Override
   protected boolean crossesBoundary(Point2D p1, Point2D p2, Painter g) {
      // Walks all children and collects every one whose shape the segment p1 to p2 crosses; the
      // result is true if this widget itself or any child crosses.
      HitCollector bag = HitCollector.create();
      this.paintChildren(g, (key, shape) -> {
         if (this.crossesBoundary(p1, p2, shape)) {
            bag.add(key);
         }

      }, false);
      return super.crossesBoundary(p1, p2, g) || bag.hasAny();
   }

   @Override
   public final boolean render(Graphics2D surface, ViewMode viewMode, Viewport2 container) {
      // Draws only in its own container and only while selected.
      if (this.isVisibleIn(container) && this.isSelected()) {
         Dimension availableSpace = container.getSize();

         try (Painter g = this.createContext(surface)) {
            g.drawElement(this, availableSpace);
            // Each child is reset right after it is drawn, which is what limits a
            // ClickableWidget's clicked state to one frame.
            this.paintChildren(g, (child, shape) -> {
               g.drawElementAt(child, shape, false);
               child.reset();
            }, false);
         }

         this.reset();
         // Reset comes only after all children are drawn; the return value reports whether any
         // selected child is hovered.
         return this.isHovered();
      } else {
         return false;
      }
   }

   protected Painter createContext(Graphics2D surface) {
      return new Painter(surface, this.container);
   }

   @Override
   boolean isHovered() {
      return this.activeChildren().anyMatch(Element2::isHovered);
   }

   @Override
   public boolean accepts(DataEvent event) {
      Viewport2 consumer = event.getScene();
      if (!this.isVisibleIn(consumer)) {
         return false;
      } else if (!event.hasFlag(this.getEventTypes()) && !this.activeChildren().anyMatch(child -> event.hasFlag(child.getEventTypes()))) {
         if (event.matches(EventType4.EVT_TYPE_MOUSEPOS_CHANGE, Point.class)) {
            Point p1 = event.getExtra(Point.class);
            Point p2 = event.getValue(Point.class);

            // A Painter with no Graphics2D is used here only for geometry.
            try (Painter dummy = new Painter(null, this.container)) {
               return this.crossesBoundary(p1, p2, dummy);
            }
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   private void paintChildren(Painter g, ShapeConsumer elementConsumer, boolean includeSelf) {
      Shape bounds = this.createShape(g.getHostSize());
      if (includeSelf) {
         elementConsumer.accept(this, bounds);
      }

      AffineTransform transform = g.pushTranslation(bounds);
      // Later children are placed by concatenating onto this transform, starting one padding in
      // from the top-left of the bounds.
      transform.concatenate(AffineTransform.getTranslateInstance((double)this.padding, (double)this.padding));
      this.activeChildren().forEach(child -> {
         Shape shape = g.getElementShape(child);
         elementConsumer.accept(child, shape);
         // Only ready children advance the offset; with padding 6 and two ready children of height
         // 20, they sit 6 and 32 below the top of the bounds.
         if (child.isReady()) {
            transform.concatenate(
               AffineTransform.getTranslateInstance(0.0, (double)shape.getBounds().height + (double)this.padding)
            );
         }

         // The nested composite computes its own bounds and pushes its own translation on top of
         // the current one, with the same callback.
         if (child instanceof CompositeWidget) {
            ((CompositeWidget)child).paintChildren(g, elementConsumer, false);
         }

      });
      // Restores the transform pushed above, so sibling walks start from the same place.
      g.popTransform();
   }

   public final void addChild(Element2 child) {
      this.children.add(child);
      child.parent = this;
      if (child instanceof CompositeWidget) {
         // A composite added as a child is deactivated in AppContext when a context exists,
         // leaving its selection to the parent-based path.
         AppContext.ifAvailable(c -> c.deactivate((Renderer2)child));
      }

   }

   @Override
   public int getWidth() {
      // Widest ready child plus padding on both sides; with no ready children this is 2 × 6 = 12.
      return this.enabledChildren().mapToInt(Element2::getWidth).max().orElse(0) + this.padding * 2;
   }

   @Override
   public int getHeight() {
      // An empty list gives 12; three ready children of heights 10, 20 and 30 give 60 + 6 × 4 =
      // 84, while children that are all not ready give 0 + 6 × 1 = 6.
      if (CollectionUtil.isEmpty((Collection)this.children)) {
         return this.padding * 2;
      } else {
         long count = this.enabledChildren().count();
         return (int)(this.enabledChildren().mapToInt(Element2::getHeight).sum() + (long)this.padding * (count + 1L));
      }
   }

   /**
    * Ready children drive size and spacing, while selected children (activeChildren below) are the
    * ones drawn and hit-tested.
    */
   private Stream<Element2> enabledChildren() {
      return this.children.stream().filter(Element2::isReady);
   }

   private Stream<Element2> activeChildren() {
      return this.children.stream().filter(Element2::isSelected);
   }

   @Override
   public boolean matchesKey(KeyEvent event) {
      return false;
   }

   @Override
   public boolean setSelected(boolean selected) {
      boolean result = super.setSelected(selected);
      // For a top-level widget the AppContext activate or deactivate result replaces the inherited
      // one; without a context the inherited result is returned.
      return this.parent != null
         ? result
         : AppContext.applyOrDefault(c -> selected ? c.activate((Renderer2)this) : c.deactivate(this), result);
   }

   @Override
   public boolean isSelected() {
      boolean selected = super.isSelected();
      return this.parent != null ? selected : AppContext.applyOrDefault(c -> c.isActive((Renderer2)this), selected);
   }

   @Override
   public boolean accepts(ClickEvent event) {
      if (event.isConsumed()) {
         return false;
      } else {
         // Only clicks from this widget's own container are handled, and only while it is
         // selected.
         if (event.source == this.container && this.isSelected()) {
            Point point = new Point(event.x, event.y);
            HitCollector targets = HitCollector.create();
            ShapeConsumer targetDetector = (child, sx) -> {
               if (sx.contains(point)) {
                  targets.add(child);
               }

            };
            @TypeUseMarker boolean consumedByChild = false;

            try (Painter depthTracker = new Painter(null, this.container)) {
               // Starts as whether the point lies inside this widget's own shape; the walk then
               // collects the children whose shapes contain the point.
               consumedByChild = depthTracker.getElementShape(this).contains(point);
               this.paintChildren(depthTracker, targetDetector, false);
            } catch (Exception e) {
               // A failure is logged by its message and handling continues with the targets
               // collected so far.
               Log.LOG.error(e.getMessage());
            }

            if (targets.contains(KeyFilter.class)) {
               this.updateCursor(event);
               // Only the first KeyFilter target receives the event, and this widget is skipped so
               // it does not call itself.
               KeyFilter target = targets.first(KeyFilter.class);
               if (target != null && target != this) {
                  // The OR keeps a true result from the inside-self test even when the child
                  // declines.
                  consumedByChild |= target.accepts(event);
               }
            }

            if (consumedByChild) {
               this.container.refresh();
            }

            return event.setHandled(
               consumedByChild
                  || event.type == MouseEventType.MOUSE_MOVED && targets.hasAny()
            );
         } else {
            return false;
         }
      }
   }

   private void updateCursor(ClickEvent event) {
      Point point = event.getPoint();
      Viewport2.setMouseLocation(point.x, point.y);
      // Besides moving the static mouse location, a hit on an Item2 clears the selection manager's
      // hovered object.
      if (event.hit.getTarget() instanceof Item2) {
         SelectionManager.getInstance().hoverObject((Object)null);
      }

   }

   @Override
   public boolean isVisibleIn(Viewport2 p) {
      // Visible only in the viewport it was built with.
      return this.container == p;
   }

   public void deselectOthers(ToggleElement exception) {
      // Every toggled ToggleElement other than the given one is sent a fresh MOUSE_CLICKED event
      // through its accepts, then the container is refreshed once.
      this.children.stream().filter(w -> w instanceof ToggleElement).forEach(w -> {
         if (w != exception && w.isToggled()) {
            ClickEvent evt = new ClickEvent();
            evt.type = MouseEventType.MOUSE_CLICKED;
            ((ToggleElement)w).accepts(evt);
         }

      });
      this.container.refresh();
   }
}
