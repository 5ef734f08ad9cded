/*
 * Holds up to four untyped values: the first two are fixed when the object is built, and the third
 * and fourth start null and are filled later through setters.
 */
package unnamed;

public class Quad {

    private Object first = null;
    private Object second = null;
    private Object third = null;
    private Object fourth  = null;
    
    /**
     * Only the first two slots are set here; getThird and getFourth return null until their
     * setters run.
     */
    public Quad(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return this.first;
    }
    
    public Object getSecond() {
        return this.second;
    }
    
    public Object getThird() {
        return this.third;
    }
    
    public Object getFourth() {
        return this.fourth;
    }

    public void setThird(Object value) {
        this.third = value;
    }
    
    public void setFourth(Object value) {
        this.fourth = value;
    }
}
