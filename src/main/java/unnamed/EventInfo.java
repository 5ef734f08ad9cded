/*
 * Carries an event about a DataSet: the data set fixed at construction and two extra values that
 * stay null until their setters run.
 */
package unnamed;

public class EventInfo
    {
    private DataSet source;
    private Object first = null;
    private Object second = null;
    
    /**
     * The source is stored unchecked and has no setter.
     */
    public EventInfo(DataSet source)
        {
        this.source = source;
        }

    public DataSet getSource()
        {
        return this.source;
        }

    public Object getFirst()
        {
        return this.first;
        }

    public void setFirst(Object first)
        {
        this.first = first;
        }

    public Object getSecond()
        {
        return this.second;
        }

    public void setSecond(Object second)
        {
        this.second = second;
        }
    }
