/*
 * Part of a translate handle drawn as a red sphere of radius 1, in POV viewports only. Each such
 * viewport gets a detachable branch whose user data is its writable transform group. When an
 * edition starts, the matrix carried in the event data is written into the transform of every
 * branch in the branches map. No 2D overlay is drawn.
 */
package unnamed;

import geometry.Color3Float;
import geometry.Matrix4Double;

import java.awt.Graphics2D;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.Sphere;

public class SphereElement extends ElementBase
{
    public SphereElement(TranslateHandle handle)
    {
        super(handle);
    }

    @Override
    protected BranchGroup createBranchGroup(Viewport2 viewport)
    {
        // Only the POV mode gets geometry; other modes get null, which SceneElement.addToScene
        // skips.
        switch(viewport.getViewMode())
        {
            case POV:
            {
                Sphere sphere;
                BranchGroup result = new BranchGroup();
                // Lets the branch be detached from a live scene graph later.
                result.setCapability(BranchGroup.ALLOW_DETACH);
                TransformGroup transform = new TransformGroup();
                // Write access lets updateTransform move the sphere after the branch is live.
                transform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
                transform.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
                // Storing the transform group as user data lets updateTransform reach it without
                // walking the branch's children.
                result.setUserData(transform);
                result.addChild(transform);
                Material axeMaterial = new Material();
                axeMaterial.setDiffuseColor(new Color3Float(1.0F, 0.0F, 0.0F));
                Appearance axeAppearance = new Appearance();
                axeAppearance.setMaterial(axeMaterial);
                // Radius 1 in scene units, lit with a red diffuse material.
                sphere = new Sphere(1, axeAppearance);
                transform.addChild(sphere);
                return result;
            }
            default:
                return null;
        }
    }

    @Override
    protected void updateTransform(InputEvent2 event)
    {
        // Only EDITION_START moves the sphere; every other event type leaves it in place.
        switch (event.getEventType())
        {
            case EDITION_START:
                event.getBaseTransform();
                // The matrix is read from the event payload under the key built in the static
                // block below, and each branch gets a new Transform3D made from it.
                Matrix4Double m = event.getData().getTyped(matrixKey, Matrix4Double.class);
                for (Map.Entry<Viewport2, BranchGroup> entry : branches.entrySet())
                {
                    BranchGroup group = entry.getValue();
                    TransformGroup transform = (TransformGroup) group.getUserData();
                    transform.setTransform(new Transform3D(m));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean drawOverlay(Graphics2D g2d, ViewMode visuMode, Viewport2 viewport)
    {
        // Draws nothing and reports false.
        return false;
    }

    private final static String matrixKey;

    /**
     * Builds the matrix key the same way as the payload key in SceneElement, with its own seven
     * masks and 13 as the constant.
     */
    static
    {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do
        {
            int mask;
            switch (index % 7)
            {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 116;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 14;
                    break;
                case 4:
                    mask = 22;
                    break;
                case 5:
                    mask = 16;
                    break;
                default:
                    mask = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (13 ^ mask));
            index++;
        }
        while (index < chars.length);
        matrixKey = new String(chars).intern();
    }

}
