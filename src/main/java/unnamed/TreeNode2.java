/*
 * Contract for a named node in a tree that tracks its parent and children and accepts visitors.
 */
package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.Collection;
import java.util.function.Consumer;

public interface TreeNode2<N> {
    @TypeUseMarker
    TreeNode2<N> getParent();
    boolean addChild(@TypeUseMarker TreeNode2<N> child);

    @TypeUseAnnotation Collection<TreeNode2<N>> getChildren();
    boolean removeChild(@TypeUseAnnotation TreeNode2<N> child);
    boolean hasChild(@TypeUseAnnotation TreeNode2<N> child);
    void visit(@TypeUseMarker Consumer<TreeNode2<N>> visitor) ;
    default void forEachChild(@TypeUseMarker Consumer<TreeNode2<N>> visitor) {
        // A null visitor is ignored; otherwise only the direct children from getChildren are
        // visited, in that collection's iteration order.
        if (visitor==null) return;
        getChildren().forEach(visitor);
    }
    String getName();
}
