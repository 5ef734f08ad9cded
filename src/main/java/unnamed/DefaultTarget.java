/*
 * A message whose key is also its text: toString returns the key as it stands, isText always
 * answers true, and EMPTY holds an empty key.
 */
package unnamed;

public class DefaultTarget
extends Messages
{

    public static final DefaultTarget EMPTY = new DefaultTarget("");

    public DefaultTarget(String key) {
        super();
        this.key = key;
    }
    
    public DefaultTarget(Messages message) {
        super();
        this.key = message.key;
    }

    @Override
    public String toString() {
        return key;
    }

    @Override
    public boolean isText() {
        return true;
    }

}
