/*
 * FileEntry4 of kind META_DATA with empty, range and copy constructors; duplicate returns a new
 * node built by the copy constructor.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

public class MetaDataNode extends FileEntry4 {
   public MetaDataNode() {
   }

   public MetaDataNode(Range2 range) {
      super(range);
   }

   public MetaDataNode(@TypeUseAnnotation MetaDataNode other) {
      super(other);
   }

   @Override
   public MetaDataNode duplicate() {
      return new MetaDataNode(this);
   }

   @Override
   @TypeUseAnnotation
   public Kind getKind() {
      return Kind.META_DATA;
   }
}
