/*
 * Data listener base with an empty-bodied method; onEvent still has to come from subclasses.
 */
package unnamed;

public abstract class DataAdapter implements DataListener {
    public void onDataEvent(DataEvent event) {
    }


}
