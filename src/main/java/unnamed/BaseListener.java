/*
 * Implements OptionsListener with an empty onOptionsChanged, so a subclass need not override it.
 */
package unnamed;

public abstract class BaseListener implements OptionsListener
    {
    @Override
    public void onOptionsChanged(Options3 options)
        {
        }
    }
