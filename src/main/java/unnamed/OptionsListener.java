/*
 * One callback receiving an Options3 change notice; BaseListener gives an empty implementation.
 */
package unnamed;

import java.util.EventListener;

public interface OptionsListener extends EventListener
    {
    public void onOptionsChanged(Options3 event);
    }
