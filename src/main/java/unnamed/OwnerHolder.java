/*
 * Holds one BaseTask, which is null until setOwner is called, and forwards apply calls to it;
 * calling apply before setOwner throws NullPointerException.
 */
package unnamed;

import java.util.List;
import java.util.TreeMap;

public class OwnerHolder {
   private BaseTask owner = null;

   public void setOwner(BaseTask owner) {
      this.owner = owner;
   }

   public BaseTask getOwner() {
      return this.owner;
   }

   public void apply(List<ChartLabelNode> nodes, TreeMap<String, BaseTask> tasks, boolean flag) {
      this.owner.apply(nodes, tasks, flag);
   }
}
