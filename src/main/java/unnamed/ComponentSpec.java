/*
 * Holds a list of behavior classes, a message factory and an optional label, all stored through
 * configure.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

class ComponentSpec  {

    protected List<Class<? extends Behavior>> types ;
    protected Messages factory;
    protected String label;


    ComponentSpec(List<Class<? extends Behavior>> types, Messages factory, String label) {
        configure(types, factory,label);
    }
    /**
     * Wraps the single type in a new one-element list before storing it.
     */
    ComponentSpec(Class<? extends Behavior> type, Messages factory, String label) {
        List<Class<? extends Behavior>> c=new ArrayList<>();
        c.add(type);
        configure(c, factory,label);
    }
    /**
     * The label stays null.
     */
    ComponentSpec(List<Class<? extends Behavior>> types, Messages factory) {
        configure(types, factory, null);
    }

     public void configure(List<Class<? extends Behavior>> types, Messages factory, String label) {
        this.types=types;
        this.factory=factory;
        this.label=label;
    }

    public List<Class<? extends Behavior>> getTypes() {

        return types;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getTypes.
     */
    public void setTypes(List<Class<? extends Behavior>> types) {
        this.types=types;

    }
    public Messages getFactory() {

        return factory;
    }
    public void setFactory(Messages factory) {
        this.factory=factory;
    }

}
