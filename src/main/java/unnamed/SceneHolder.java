/*
 * Per-viewport record of a branch group and a visibility flag that starts true.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;

class SceneHolder {
    boolean visible=true;
    BranchGroup group;
    final  Viewport2 scene;

    public SceneHolder(Viewport2 scene) {
        super();

        this.scene=scene;

    }

}
