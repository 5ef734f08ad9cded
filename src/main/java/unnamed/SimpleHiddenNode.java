/*
 * Inherits HiddenAwareNode unchanged, so the items it creates are always hidden.
 */
package unnamed;

public class SimpleHiddenNode extends HiddenAwareNode
   {
   }
