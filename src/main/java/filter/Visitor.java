/*
 * Extends NodeListener2 with three callbacks taking an Event2 (create, update, delete) and four
 * taking a PropertyHolder (add, remove, update, change).
 */
package filter;

import unnamed.Event2;
import unnamed.NodeListener2;
import unnamed.PropertyHolder;

public interface Visitor extends NodeListener2 {
  public void handleCreate(Event2 event);

  public void handleUpdate(Event2 event);

  public void handleDelete(Event2 event);

  public void visitAdd(PropertyHolder propertyHolder);

  public void visitRemove(PropertyHolder propertyHolder);

  public void visitUpdate(PropertyHolder propertyHolder);

  public void visitChange(PropertyHolder propertyHolder);
}
