/*
 * Java 3D canvas that forwards both constructors unchanged to Canvas3D and keeps a static array of
 * names, with a static getter and setter.
 */
package unnamed;

import java.awt.GraphicsConfiguration;

import org.jogamp.java3d.Canvas3D;

public class ConfigurableCanvas3D extends Canvas3D{
   
	/**
	 * One array shared by the class rather than by each canvas; the setter replaces it as a whole.
	 */
	private static String[] cachedNames;
	
	static {
		// Runs once, when the class is initialized.
		if(getCachedNames() != null) {
			setCachedNames(new String[1]);
		}
	}
 
	public ConfigurableCanvas3D(GraphicsConfiguration graphicsConfiguration) {
		super(graphicsConfiguration);
	
	}

	public ConfigurableCanvas3D(GraphicsConfiguration graphicsConfiguration, boolean b) {
		super(graphicsConfiguration, b);
	}

	/**
	 * @param cachedNames the cachedNames to set
	 */
	public static void setCachedNames(String[] cachedNames) {
		ConfigurableCanvas3D.cachedNames = cachedNames;
	}

	/**
	 * @return the cachedNames
	 */
	public static String[] getCachedNames() {
		return cachedNames;
	}
	
	
	
	
}
