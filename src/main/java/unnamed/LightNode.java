/*
 * Wraps one Java 3D light (ambient, directional or point) together with a label, a selection flag
 * and an index slot. The light must be built first by configure. It creates the light for the type
 * code and grants the capabilities needed to read and change color, bounds and position or
 * direction later. It then applies the settings through the same public setters that callers use.
 * Until then, or after an unknown type code, the light is null: every light setter returns without
 * effect and isEnabled reports false.
 */
package unnamed;

import geometry.Color3Float;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Float;

import org.jogamp.java3d.AmbientLight;
import org.jogamp.java3d.BoundingSphere;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.java3d.Light;
import org.jogamp.java3d.PointLight;

/**
 * Holds a single Java 3D light together with its label and state.
 */
public class LightNode {
    
    /**
     * Type codes accepted by configure; the initial lightType of 0 matches none of them.
     */
    public static final int TYPE_AMBIENT = 1;
    public static final int TYPE_DIRECTIONAL = 2;
    public static final int TYPE_POINT = 3;
    
    private String label = "";
    private Light light = null;
    private int lightType = 0;
    private boolean selected = false;
    /**
     * Stays -1 until setIndex is called.
     */
    private int index = -1;
    private MutablePoint3f anchor = null;
    
    public int getIndex() { 
        return index; 
    }
    
    public void setIndex(int index) { 
        this.index = index; 
    }
    
    public String getLabel() { 
        return label; 
    }
    
    public Light getLight() { 
        return light; 
    }
    
    public LightNode() {
        light = null;
    }
    
    /**
     *  Creates the light for the given type and applies its settings.
     *  An unknown type leaves no light.
     */
    public void configure(String label, int lightType, 
            Color3Float color, MutablePoint3f position, 
            Vector3Float direction, double influenceRadius) {
        this.label = label;
        // Cleared before the switch so that a repeat call with an unknown type leaves no light
        // rather than the previous one. A new light object replaces the old one, so a reference
        // obtained earlier from getLight keeps pointing at the old light.
        light = null;
        this.lightType = lightType;
        switch (lightType) {
            case TYPE_AMBIENT:
                light = new AmbientLight();
                // Capabilities must be granted before the light becomes live or compiled in a
                // scene graph. Java 3D refuses to change color or bounds afterwards unless the
                // matching capability was set.
                light.setCapability(Light.ALLOW_COLOR_READ);
                light.setCapability(Light.ALLOW_COLOR_WRITE);
                light.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_READ);
                light.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_WRITE);
                break;
            case TYPE_DIRECTIONAL:
                light = new DirectionalLight();
                light.setCapability(DirectionalLight.ALLOW_DIRECTION_READ);
                light.setCapability(DirectionalLight.ALLOW_DIRECTION_WRITE);
                light.setCapability(Light.ALLOW_COLOR_READ);
                light.setCapability(Light.ALLOW_COLOR_WRITE);
                light.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_READ);
                light.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_WRITE);
                break;
            case TYPE_POINT:
                light = new PointLight();
                light.setCapability(PointLight.ALLOW_POSITION_READ);
                light.setCapability(PointLight.ALLOW_POSITION_WRITE);
                light.setCapability(Light.ALLOW_COLOR_READ);
                light.setCapability(Light.ALLOW_COLOR_WRITE);
                light.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_READ);
                light.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_WRITE);
                break;
        }
        // These run after light and lightType are assigned because each setter dispatches on them.
        // A position is ignored unless the light is a point light, and a direction is ignored
        // unless it is directional.
        setPosition2(position);
        setDirection2(direction);
        setColor(color);
        setInfluenceRadius(influenceRadius);
    }
    
    /**
     *  Sets the direction; only directional lights use it.
     */
    public void setDirection2(Vector3Float direction) {
        // A missing light or a null direction leaves the current direction unchanged.
        if (light == null)
            return;
        if (direction == null)
            return;
        // The cast below holds because configure always creates a DirectionalLight when lightType
        // is TYPE_DIRECTIONAL.
        switch(lightType){
            case TYPE_AMBIENT:
                break;
            case TYPE_DIRECTIONAL:
                ((DirectionalLight)light).setDirection(direction);
                break;
            case TYPE_POINT:
                break;
        }           
    }
    
    /**
     *  Sets the position; only point lights use it.
     */
    public void setPosition2(MutablePoint3f position) {
        if (light == null)
            return;
        if (position == null)
            return;
        // The cast below holds because configure creates a PointLight exactly when lightType is
        // TYPE_POINT.
        switch(lightType){
            case TYPE_AMBIENT:
                break;
            case TYPE_DIRECTIONAL:
                break;
            case TYPE_POINT:
                ((PointLight)light).setPosition(position);
                break;
        }
    }
    
    public void setColor(Color3Float color) {
        if (light == null) 
            return;
        // A null color keeps the light's current color.
        if (color != null) 
            light.setColor(color);
    }
    
    /** 
     *  Sets the influencing bounds to a sphere of the given radius around the origin.
     */
    public void setInfluenceRadius(double radius) {
        if (light == null) 
            return;
        // The sphere is always centred on the origin, even for a point light placed elsewhere. For
        // example, a radius of 50 limits the light to objects whose bounds meet the sphere of
        // radius 50 around (0, 0, 0).
        light.setInfluencingBounds(new BoundingSphere(
            new MutablePoint3d(0.0, 0.0, 0.0), radius));
    }
    
    public void setEnabled(boolean enabled) {
        if (light == null) 
            return;
        light.setEnable(enabled);
    }

    public boolean isEnabled() {
        if (light == null) 
            return false;
        return light.getEnable();
    }

    /**
     * Selection is held apart from the light, so it works even while the light is null.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
    
}
