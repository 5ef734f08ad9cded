/*
 * Mutable status flags for a surface; reset clears three of them, takes defaultMode from the
 * surface and marks the set loaded.
 */
package unnamed;

public class FlagSet{
    public boolean dirty    =false;
    public boolean selected =false;
    public boolean visible  =false;
    public boolean defaultMode =Surface.DEFAULT_MODE;
    public boolean loaded   =false;

    public void reset(final Surface f){
        this.dirty    =false;
        this.selected =false;
        this.visible  =false;
        // With a null surface, defaultMode keeps its previous value.
        if(f!=null) {
            this.defaultMode = f.isDefaultMode();
        }
        this.loaded=true;
    }
}
