/*
 * MetadataEntry of kind VIEW whose visibility, accessor and layout all come from its Attribute.
 * split creates a child view with the same display mode, adds it to the heavy data node's parent
 * and links it back to this node as its origin.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

public class ViewNode extends MetadataEntry {
   public ViewNode(@TypeUseMarker DisplayMode2 displayMode, @TypeUseMarker MetadataEntry origin) {
      // The two-argument form uses a start and end of 0.
      this(displayMode, origin, 0L, 0L);
   }

   public ViewNode(
      @TypeUseMarker DisplayMode2 displayMode, @TypeUseMarker MetadataEntry origin, long start, long end
   ) {
      super(displayMode, origin, start, end);
   }

   public ViewNode(@TypeUseAnnotation ViewNode other) {
      super(other);
   }

   @Override
   public ViewNode duplicate() {
      return new ViewNode(this);
   }

   @Override
   public boolean isVisible() {
      Attribute attribute = this.getAttribute();
      DisplayMode2 displayMode = this.getDisplayMode();
      // Without an attribute or a display mode the node is hidden; with both, the attribute must
      // be shown and the mode enabled.
      if (attribute != null && displayMode != null) {
         return attribute.isShown() && displayMode.isEnabled();
      } else {
         return false;
      }
   }

   @Override
   @TypeUseAnnotation
   public Kind getKind() {
      return Kind.VIEW;
   }

   @Override
   public MetadataEntry split(HeavyDataNode heavyData) {
      // The new child is stored in the child field and also returned.
      this.child = new ViewNode(this.getDisplayMode(), this);
      // heavyData must have a parent to receive the new entry.
      heavyData.getParent().addEntry(this.child);
      this.child.setOrigin(this);
      return this.child;
   }

   @Override
   public Attribute getAccessor() {
      return this.getAttribute();
   }

   @Override
   public Container2 getLayout() {
      Attribute attribute = this.getAttribute();
      // Returns null when there is no attribute.
      return attribute == null ? null : attribute.getContainer();
   }
}
