/*
 * FileEntry4 of kind ALLNODE_HEAVY_DATA, copied through its copy constructor by duplicate.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

public class HeavyDataNode extends FileEntry4 {
   public HeavyDataNode() {
      // Only the no-argument constructor marks the node non-writable; the range and copy
      // constructors leave that to FileEntry4.
      this.setWritable(false);
   }

   public HeavyDataNode(Range2 range) {
      super(range);
   }

   public HeavyDataNode(HeavyDataNode other) {
      super(other);
   }

   @Override
   public HeavyDataNode duplicate() {
      return new HeavyDataNode(this);
   }

   @Override
   @TypeUseAnnotation
   public Kind getKind() {
      return Kind.ALLNODE_HEAVY_DATA;
   }
}
