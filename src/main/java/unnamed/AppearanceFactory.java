/*
 * Builds Java 3D Appearance objects and the attribute components they are made from, caches them,
 * and converts colors between AWT Color and float RGB vectors. The static lighting factors, color
 * scales, alpha-test settings, shininess and default red, green and blue vectors are filled by
 * loadSettings from an AppContext's properties. The constructor reads those statics, so
 * loadSettings should run before an instance is created if those values are meant to apply. The
 * constructor fills per-instance maps of named line, polygon, point and transparency components,
 * and it also writes into static name-to-color maps. getAppearance turns its arguments into a key
 * through Appearance2 and returns one cached Appearance per key. The request-based overloads may
 * return a deep copy that has its own transparency or wireframe polygon mode, which leaves the
 * cached original unchanged.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;
import geometry.Color3Float;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.RenderingAttributes;
import org.jogamp.java3d.TextureAttributes;
import org.jogamp.java3d.TransparencyAttributes;

/**
 * Each instance owns its own component maps and appearance cache, while the color maps and
 * lighting settings are static and shared by every instance.
 */
public class AppearanceFactory
{
	/**
	 * Filled once in the first static block and only read by index afterwards; static initializers
	 * run in source order, so any block that reads it has to stay below that block.
	 */
	private static final String[] stringTable;

	// decode the string table
	static {
		// Holds 106 entries, and each decoded chunk takes the next slot in order, so the chunks
		// across both passes must not number more than 106.
		String[] strings = new String[106];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk is 31 characters long; each later chunk length is read from the
		// character that directly follows the previous chunk.
		char chunkLength = '\u001f';
		// Starts at -1 because the loop increments it before reading, which makes the first chunk
		// start at index 0 and later steps skip past the length character.
		int position = -1;
		int key = 23;
		// With no packed data the decoding loop is skipped and Arrays.fill sets every slot;
		// otherwise chunks are decoded until both passes run out.
		if (packed.isEmpty()) Arrays.fill(strings, ""); else while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				// The mask cycles with period 7 over the position inside the chunk; for example
				// index 8 gives 8 % 7 = 1 and mask 38.
				switch (index % 7)
				{
					case 0:
						mask = 111;
						break;
					case 1:
						mask = 38;
						break;
					case 2:
						mask = 124;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 116;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 56;
						break;
				}
				// Each character is XORed with key ^ mask, so the same chunk decodes differently
				// under the two pass keys.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while (index < chars.length);
			// Interning lets equal decoded strings share one instance.
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			// position now points at the character after the chunk, which holds the next chunk's
			// length, as long as it is still inside packed.
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			// After the first pass runs out, the loop resets the length and position for a second
			// pass with key 95; when that pass also runs out, the loop breaks.
			if (key == 23)
			{
				// first block done, the second block uses another key
				packed = "";
				packedLength = packed.length();
				chunkLength = '\u001f';
				position = -1;
				key = 95;
				continue;
			}
			break;
		}
		stringTable = strings;
	}

   /**
    * Each named color is kept both as an AWT Color for 2D drawing and as a Color3Float for Java
    * 3D; toColor maps a matching vector back to the same NamedColor's Color.
    */
   public final static Color whiteColor = NamedColor.COLOR_WHITE.getColor();  
   public final static Color3Float whiteVector = NamedColor.COLOR_WHITE.getVector(); 
   public final static Color redColor = NamedColor.COLOR_RED.getColor(); 
   public final static Color3Float redVector = NamedColor.COLOR_RED.getVector(); 
   public final static Color greenColor = NamedColor.COLOR_GREEN.getColor(); 
   public final static Color3Float greenVector = NamedColor.COLOR_GREEN.getVector(); 
   public final static Color darkGreenColor = NamedColor.COLOR_DARK_GREEN.getColor(); 
   public final static Color3Float darkGreenVector = NamedColor.COLOR_DARK_GREEN.getVector(); 
   public final static Color blueColor = NamedColor.COLOR_BLUE.getColor(); 
   public final static Color3Float blueVector = NamedColor.COLOR_BLUE.getVector(); 
   public final static Color yellowColor = NamedColor.COLOR_YELLOW.getColor(); 
   public final static Color3Float yellowVector = NamedColor.COLOR_YELLOW.getVector(); 
   public final static Color lightGrayColor = NamedColor.COLOR_LIGHT_GRAY.getColor(); 
   public final static Color3Float lightGrayVector = NamedColor.COLOR_LIGHT_GRAY.getVector(); 
   public final static Color darkGrayColor = NamedColor.COLOR_DARK_GRAY.getColor(); 
   public final static Color3Float darkGrayVector = NamedColor.COLOR_DARK_GRAY.getVector(); 
   public final static Color blackColor = NamedColor.COLOR_BLACK.getColor(); 
   public final static Color3Float blackVector = NamedColor.COLOR_BLACK.getVector();
   
   
   /**
    * Assigned as the last step of the constructor, after every component map is filled.
    */
   public Appearance defaultAppearance; // default appearance
	
	/**
	 * A shared mutable static; the block below fills it with a family, white foreground and size
	 * 15, and that block relies on stringTable already being set.
	 */
	public static final Hashtable<TextAttribute, Object> fontAttributes = new Hashtable<>();
	
	static {
		fontAttributes.put(TextAttribute.FAMILY, stringTable[26]);
		fontAttributes.put(TextAttribute.FOREGROUND, Color.WHITE);
		fontAttributes.put(TextAttribute.SIZE, new Float(15));
	}

	/**
	 * Passed unchanged to TextureAttributes.setTextureMode in the constructor.
	 */
	public final static int TEXTURE_MODE = 5;

	public final static int DEFAULT_MODE = 0;
	
	 
	/**
	 * Source-over composites at 50%, 20% and 10% opacity for 2D drawing.
	 */
	public final static Composite halfAlphaComposite = AlphaComposite.getInstance(
		AlphaComposite.SRC_OVER, 0.5f);
	public final static Composite fifthAlphaComposite = AlphaComposite.getInstance(
		AlphaComposite.SRC_OVER, 0.2f);
	public final static Composite tenthAlphaComposite = AlphaComposite.getInstance(
		AlphaComposite.SRC_OVER, 0.1f);

	public final static int SHADOW_SIZE = 12;
	public final static int HIGHLIGHT_SIZE = 6;
	public final static int OUTLINE_SIZE = 4;
	public final static int GLOW_SIZE = 12;

	private static final boolean FLAG_DISABLED = false;

	
	
	// selection appearance values
	
	public static Color selectedVertexColor = whiteColor;  
	/**
	 * Kept in step with selectedVertexColor by loadSettings, which derives the Color from this
	 * vector through toColor.
	 */
	public static Color3Float selectedVertexVector = whiteVector; 
	/**
	 * Last fallback in getVectorForState when the name has no vertex color and no color is given.
	 */
	public static Color3Float defaultVector = blueVector;
	

	// color scale values
	private static float redScale = 1.0f;
	/**
	 * Set by loadSettings through a cascade in which broader keys set several scales and narrower
	 * keys then override single ones.
	 */
	private static float greenScale = 1.0f;
	private static float blueScale = 1.0f;
	private static float alphaScale = 1.0f;

	/**
	 * Handed to Appearance2.createAppearance together with shininess whenever a new appearance is
	 * built.
	 */
	private static float ambientFactor = 1.0f;
	private static float diffuseFactor = 1.0f;
	private static float specularFactor = 1.0f;

	/**
	 * Copied into renderingAttributes by the constructor, so changing these later does not affect
	 * instances that already exist.
	 */
	private static int alphaTestFunction = 2;
	private static float alphaTestValue = 1.0f;
	
	// A value of 128 specifies a very tight and bright highlight.
	private static float shininess = 64.0f;
	
	public static float LINE_SCALE = 1.0f;
	public static float POINT_SCALE = 2.0f;
	public static float SELECTION_SCALE = 5.0f;


	/**
	 * Static maps shared by all instances; the constructor writes fixed entries into
	 * selectionColors and vertexColors each time it runs, replacing values under the same names.
	 */
	public static Map<String, Color3Float> selectionColors = new HashMap<>();
	public static Map<String, Color3Float> nameColors = new HashMap<>();
	public static Map<String, Color3Float> vertexColors = new HashMap<>();

	
	/**
	 * Per-instance templates that createAppearance passes to Appearance2.
	 */
	private LineAttributes lineAttributes = null;
	private Material material = null;
	@SuppressWarnings("unused")
	private ColoringAttributes coloringAttributes = null;
	private RenderingAttributes renderingAttributes = null;
	private TextureAttributes textureAttributes = null;

	private PropertyStore propertyMap = new PropertyStore();

	/**
	 * Keyed by name; every value is a deep clone made by the cache methods, so later changes to
	 * the template object do not reach the stored entries.
	 */
	private Map<String, TransparencyAttributes> transparencyAttributesMap = new HashMap<>();
	private Map<String, PolygonAttributes> polygonAttributesMap = new HashMap<>();
	private Map<String, LineAttributes> lineAttributesMap = new HashMap<>();
	private Map<String, PointAttributes> pointAttributesMap = new HashMap<>();
	private Map<String, Material> materialMap = new HashMap<>();
	/**
	 * Holds one Appearance per distinct key from buildAppearanceKey; getAppearance adds entries
	 * and nothing in this class removes them.
	 */
	private Map<String, Appearance> appearanceCache = new HashMap<>();


	public static Appearance newAppearance()
	{
		return new Appearance();
	}
	

 
	/**
	 * Known colors come back as their canonical NamedColor Color; any other vector is scaled by
	 * 255 and truncated, so 0.5 becomes 127, and a component outside 0..1 makes the Color
	 * constructor throw IllegalArgumentException.
	 */
	public static Color toColor(Color3Float vector) {	
 
		for (NamedColor e: NamedColor.values()) {
			if (e.getVector().equals(vector)) return e.getColor();
		}
		return new Color((int) (255 * vector.x), (int) (255 * vector.y), (int) (255 * vector.z));

	}
	
	/**
	 * Divides each channel by 255, so 128 becomes about 0.502; the alpha channel is dropped.
	 */
	public static Color3Float toVector(Color color) {
	 
		return new Color3Float(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
	}

	/**
	 * Skips the NamedColor lookup and always builds a new Color, using the same truncation as
	 * toColor.
	 */
	public static Color toColorExact(Color3Float vector) {

		return new Color((int) (255 * vector.x), (int) (255 * vector.y), (int) (255 * vector.z));
	}
	 
	public static Color3Float toVectorExact(Color color) {
		 
		return new Color3Float(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
		
	}
	 
	
	
	/**
	 * Stay null until loadSettings runs; the constructor stores them in vertexColors as they are.
	 */
	private static Color3Float defaultRedVector = null;
	private static Color3Float defaultGreenVector = null;
	private static Color3Float defaultBlueVector = null;
	
	 

	
	
	/**
	 * A null context uses a new PropertyStore in place of the context's properties. Each present
	 * value is cast to Double and narrowed to float, or cast to Integer for the alpha-test
	 * function, so a value of another type throws ClassCastException. The order of the checks
	 * matters because later, narrower keys overwrite what earlier, broader keys set.
	 */
	public static void loadSettings(AppContext context)
	{
		PropertyStore props = (context == null ? new PropertyStore()
		       : context.getProperties());
 
		if (props.hasKey(stringTable[104]))
		{
			shininess = (float) ((Double) props.getValue(stringTable[11])).doubleValue();
		}
		
		if (props.hasKey(stringTable[15]))
		{
			selectedVertexVector = (Color3Float) props.getValue(stringTable[40]);
		
			// Recomputes the Color so the Color and the vector name the same selection color.
			selectedVertexColor = toColor(selectedVertexVector);  
		 
		}


		// Sets all three lighting factors; for example 0.6 gives ambient, diffuse and specular 0.6
		// until the lines below change them.
		if (props.hasKey(stringTable[103]))
		{
			ambientFactor = (float) ((Double) props
			                   .getValue(stringTable[57])).doubleValue();
			specularFactor = ambientFactor;
			diffuseFactor = ambientFactor;
		}

		if (props.hasKey(stringTable[89]))
		{
			specularFactor = (float) ((Double) props
			                    .getValue(stringTable[71])).doubleValue();
			diffuseFactor = specularFactor;
		}

		if (props.hasKey(stringTable[43]))
		{
			diffuseFactor = (float) ((Double) props
			                   .getValue(stringTable[42])).doubleValue();
		}
		// Runs unconditionally, so specular always ends as twice the final diffuse factor; for
		// example diffuse 0.75 gives specular 1.5.
		specularFactor = 2.0f * diffuseFactor;

		// The first key sets all four scales, the next sets blue, green and alpha, and the last
		// two set only green and only alpha; red can only come from this first key.
		if (props.hasKey(stringTable[52]))
		{
			redScale = (float) ((Double) props.getValue(stringTable[27])).doubleValue();
			blueScale = redScale;
			greenScale = redScale;
			alphaScale = redScale;
		}
		if (props.hasKey(stringTable[75]))
		{
			blueScale = (float) ((Double) props
			                .getValue(stringTable[14])).doubleValue();
			greenScale = blueScale;
			alphaScale = blueScale;
		}
		if (props.hasKey(stringTable[12]))
		{
			greenScale = (float) ((Double) props
			                 .getValue(stringTable[9])).doubleValue();
		}
		if (props.hasKey(stringTable[0]))
		{
			alphaScale = (float) ((Double) props
			                 .getValue(stringTable[66])).doubleValue();
		}

		if (props.hasKey(stringTable[101]))
		{
			alphaTestFunction = ((Integer) props
			                        .getValue(stringTable[105])).intValue();
		}
		if (props.hasKey(stringTable[73]))
		{
			alphaTestValue = (float) ((Double) props.getValue(stringTable[102])).doubleValue();
		}
		
		
		// Read whether or not the keys exist; any null result is replaced below with the plain AWT
		// red, green or blue.
		defaultRedVector = (Color3Float) props.getValue(stringTable[3]); 
		defaultGreenVector = (Color3Float) props.getValue(stringTable[19]); 
	    defaultBlueVector = (Color3Float) props.getValue(stringTable[16]); 
	
		
		
		if (defaultRedVector == null) defaultRedVector = new Color3Float(Color.red);
		if (defaultGreenVector == null) defaultGreenVector = new Color3Float(Color.green);
		if (defaultBlueVector == null) defaultBlueVector = new Color3Float(Color.blue);
		
	}


	/**
	 * Deep-clones before storing, so names registered from one template each get an independent
	 * copy, and caching again under the same name replaces the earlier entry.
	 */
	private void cacheMaterial(Material material, String name)
	{
		materialMap.put(name, (Material) material.cloneNodeComponent(true));
	}

	private void cachePointAttributes(PointAttributes pa, String name)
	{
		pointAttributesMap.put(name,
		                       (PointAttributes) pa.cloneNodeComponent(true));
	}

	private void cacheLineAttributes(LineAttributes la, String name)
	{
		lineAttributesMap.put(name,
		                      (LineAttributes) la.cloneNodeComponent(true));
	}

	private void cacheTransparencyAttributes(TransparencyAttributes ta,
	                                         String name)
	{
		transparencyAttributesMap.put(name,
		                              (TransparencyAttributes) ta.cloneNodeComponent(true));
	}

	private void cachePolygonAttributes(PolygonAttributes pa, String name)
	{
		polygonAttributesMap.put(name,
		                         (PolygonAttributes) pa.cloneNodeComponent(true));
	}


	/**
	 * Sets the same transparency on every cached transparency component and skips null entries;
	 * every name's copy is changed because each name has its own clone.
	 */
	private void setTransparencyForAll(float alpha)
	{
	  
		for(Map.Entry<String, TransparencyAttributes> entry : transparencyAttributesMap.entrySet())
		{
			TransparencyAttributes ta = entry.getValue();
			if (ta != null) ta.setTransparency(alpha); 
		}
 
	}

	/**
	 * Order matters: templates and caches are built first, then the color maps, and the default
	 * appearance last, because createAppearance reads the maps and templates.
	 */
	public AppearanceFactory()
	{
		//lineAttributes
		lineAttributes = new LineAttributes(1.0f, LineAttributes.PATTERN_SOLID, true);
		// ALLOW_WIDTH_WRITE lets the width change after the component is live or compiled.
		lineAttributes.setLineAntialiasingEnable(true);
		lineAttributes.setCapability(LineAttributes.ALLOW_WIDTH_WRITE);

		//material
		material = new Material();
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setCapability(Material.ALLOW_COMPONENT_WRITE);
		material.setLightingEnable(true);
		// Takes the static shininess at construction time, so a later loadSettings does not update
		// this material.
		material.setShininess(shininess);

		//coloringAttributes
		coloringAttributes = new ColoringAttributes();
		coloringAttributes.setShadeModel(ColoringAttributes.NICEST);

		//renderingAttributes
		renderingAttributes = new RenderingAttributes();
		// These capabilities allow the alpha test, depth and ignore-vertex-colors settings to be
		// written after the appearance is live.
		renderingAttributes.setCapability(RenderingAttributes.ALLOW_ALPHA_TEST_FUNCTION_WRITE);
		renderingAttributes.setCapability(RenderingAttributes.ALLOW_DEPTH_ENABLE_WRITE);
		renderingAttributes.setCapability(RenderingAttributes.ALLOW_ALPHA_TEST_VALUE_WRITE);
		renderingAttributes.setCapability(RenderingAttributes.ALLOW_DEPTH_TEST_FUNCTION_WRITE);
		renderingAttributes.setCapability(RenderingAttributes.ALLOW_IGNORE_VERTEX_COLORS_WRITE);
		renderingAttributes.setAlphaTestFunction(alphaTestFunction);
		renderingAttributes.setAlphaTestValue(alphaTestValue);

		//textureAttributes
		textureAttributes = new TextureAttributes();
		textureAttributes.setTextureMode(TEXTURE_MODE);

		//pointAttributes
		PointAttributes pa = new PointAttributes();
		// Large points with antialiasing off, stored under a single name.
		pa.setPointSize(20.0f);
		pa.setPointAntialiasingEnable(false);
		cachePointAttributes(pa, stringTable[39]);
		
		// Writes into the static selectionColors map, which every instance shares.
		putSelectionColor(redVector, stringTable[53]);

		//cached lineAttributes
		LineAttributes la = new LineAttributes();
		la.setLineAntialiasingEnable(true);
		la.setLineWidth(2.0f);
		la.setLinePattern(LineAttributes.PATTERN_DOT);
		// One template is often registered under several names; since each call clones, changing
		// one name's entry leaves the others alone.
		cacheLineAttributes(la, stringTable[63]);

		// No pattern is set here, so Java 3D's default solid pattern applies.
		la = new LineAttributes();
		la.setLineAntialiasingEnable(true);
		la.setLineWidth(1.5f);
		cacheLineAttributes(la, stringTable[23]);
		cacheLineAttributes(la, stringTable[83]);
		cacheLineAttributes(la, stringTable[93]);

		la = new LineAttributes();
		la.setLineAntialiasingEnable(true);
		la.setLineWidth(1.0f);
		la.setLinePattern(LineAttributes.PATTERN_SOLID);
		cacheLineAttributes(la, stringTable[46]);
		cacheLineAttributes(la, stringTable[97]);
		cacheLineAttributes(la, stringTable[85]);
		cacheLineAttributes(la, stringTable[84]);
		
		la = new LineAttributes();
		la.setLineAntialiasingEnable(true);
		la.setLineWidth(2.0f);
		la.setLinePattern(LineAttributes.PATTERN_SOLID);
		cacheLineAttributes(la, stringTable[76]);

		la = new LineAttributes();
		la.setLineAntialiasingEnable(true);
		la.setLineWidth(2.0f);
		la.setLinePattern(LineAttributes.PATTERN_DOT);
		cacheLineAttributes(la, stringTable[90]);
		cacheLineAttributes(la, stringTable[67]);

		la = new LineAttributes();
		la.setLineAntialiasingEnable(true);
		la.setLineWidth(1.0f);
		la.setLinePattern(LineAttributes.PATTERN_DOT);
		cacheLineAttributes(la, stringTable[25]);
		cacheLineAttributes(la, stringTable[95]);

		la = new LineAttributes();
		la.setLineAntialiasingEnable(true);
		la.setLineWidth(3.0f);
		cacheLineAttributes(la, stringTable[91]);
		cacheLineAttributes(la, stringTable[47]);
		cacheLineAttributes(la, stringTable[96]);
		cacheLineAttributes(la, stringTable[4]);
		
		la = new LineAttributes();
		la.setLineAntialiasingEnable(true);
		la.setLineWidth(3.0f);
		cacheLineAttributes(la, stringTable[10]);
		cacheLineAttributes(la, stringTable[100]);
		cacheLineAttributes(la, stringTable[44]);
		cacheLineAttributes(la, stringTable[68]);

		la = new LineAttributes();
		la.setLineAntialiasingEnable(true);
		la.setLineWidth(2.0f);
		cacheLineAttributes(la, stringTable[87]);

		la = new LineAttributes();
		la.setLineAntialiasingEnable(true);
		la.setLineWidth(6.0f);
		cacheLineAttributes(la, stringTable[6]);

		la = new LineAttributes();
		la.setLineAntialiasingEnable(true);
		la.setLineWidth(2.0f);
		cacheLineAttributes(la, stringTable[70]);
		cacheLineAttributes(la, stringTable[34]);

		
		
		//polygonAttributes
		PolygonAttributes polya = new PolygonAttributes();
		// Filled, with no culling and back-face normal flipping, so both sides of a polygon are
		// drawn and lit.
		polya.setPolygonMode(PolygonAttributes.POLYGON_FILL);
		polya.setCullFace(PolygonAttributes.CULL_NONE);
		polya.setBackFaceNormalFlip(true);

		cachePolygonAttributes(polya, stringTable[32]);
		cachePolygonAttributes(polya, stringTable[45]);
		cachePolygonAttributes(polya, stringTable[49]);
		cachePolygonAttributes(polya, stringTable[79]);
		cachePolygonAttributes(polya, stringTable[21]);
		cachePolygonAttributes(polya, stringTable[65]);
		cachePolygonAttributes(polya, stringTable[31]);
		cachePolygonAttributes(polya, stringTable[72]);
		 
		// Filled with back faces culled, so only front faces are drawn.
		polya = new PolygonAttributes();
		polya.setPolygonMode(PolygonAttributes.POLYGON_FILL);
		polya.setCullFace(PolygonAttributes.CULL_BACK);		
		cachePolygonAttributes(polya, stringTable[22]);
		cachePolygonAttributes(polya, stringTable[41]);
		cachePolygonAttributes(polya, stringTable[80]);
		
		polya = new PolygonAttributes();
		// Outline mode draws polygon edges only, with no culling.
		polya.setPolygonMode(PolygonAttributes.POLYGON_LINE);
		polya.setCullFace(PolygonAttributes.CULL_NONE);
		cachePolygonAttributes(polya, stringTable[55]);

		//transparencyAttributes
		TransparencyAttributes trans = new TransparencyAttributes();
		// Java 3D transparency runs from 0 for opaque to 1 for fully transparent, so 0.1 is nearly
		// opaque.
		trans.setTransparencyMode(TransparencyAttributes.FASTEST);
		trans.setTransparency(0.1f);
		cacheTransparencyAttributes(trans, stringTable[5]);

		//cache transparency attributes for rendering styles
		trans = new TransparencyAttributes();
		trans.setTransparencyMode(TransparencyAttributes.FASTEST);
		trans.setTransparency(0.3f);
		cacheTransparencyAttributes(trans, stringTable[30]);
		cacheTransparencyAttributes(trans, stringTable[56]);
		cacheTransparencyAttributes(trans, stringTable[61]); 
		cacheTransparencyAttributes(trans, stringTable[33]); 
		cacheTransparencyAttributes(trans, stringTable[98]); 
		cacheTransparencyAttributes(trans, stringTable[81]);
		cacheTransparencyAttributes(trans, stringTable[82]);
		cacheTransparencyAttributes(trans, stringTable[69]); 
		cacheTransparencyAttributes(trans, stringTable[79]); 
		cacheTransparencyAttributes(trans, stringTable[21]); 
		cacheTransparencyAttributes(trans, stringTable[65]); 
		cacheTransparencyAttributes(trans, stringTable[92]); 
		cacheTransparencyAttributes(trans, stringTable[20]);
		cacheTransparencyAttributes(trans, stringTable[74]); 
		cacheTransparencyAttributes(trans, stringTable[99]); 
		cacheTransparencyAttributes(trans, stringTable[78]); 
		cacheTransparencyAttributes(trans, stringTable[17]); 
		cacheTransparencyAttributes(trans, stringTable[62]);
		cacheTransparencyAttributes(trans, stringTable[64]);
		cacheTransparencyAttributes(trans, stringTable[36]);
		cacheTransparencyAttributes(trans, stringTable[35]);
		cacheTransparencyAttributes(trans, stringTable[24]);
		
	
		TransparencyAttributes tran2A = new TransparencyAttributes();
		tran2A.setTransparencyMode(TransparencyAttributes.FASTEST);
		tran2A.setTransparency(0.7f);
		cacheTransparencyAttributes(tran2A, stringTable[86]);
 
		trans = new TransparencyAttributes();
		trans.setTransparencyMode(TransparencyAttributes.FASTEST);
		// 1.0 is fully transparent, so geometry using these names draws as invisible.
		trans.setTransparency(1.00f);

		cacheTransparencyAttributes(trans, stringTable[88]);
		cacheTransparencyAttributes(trans, stringTable[45]);
		cacheTransparencyAttributes(trans, stringTable[1]);
		cacheTransparencyAttributes(trans, stringTable[51]);
 
	 
		// Set up vertex colors
		putVertexColor(whiteVector, stringTable[5]);
		// The same white vector object is shared by several names, not copied.
		putVertexColor(whiteVector, stringTable[28]);
		putVertexColor(whiteVector, stringTable[37]); 
		
		
		// If loadSettings never ran these are null, and getVectorForState treats a null entry like
		// a missing one and falls back to the color argument.
		putVertexColor(defaultRedVector, stringTable[8]); 
		putVertexColor(defaultGreenVector, stringTable[59]); 
		putVertexColor(defaultBlueVector, stringTable[50]);
		
		putVertexColor(redVector, stringTable[60]); 
		putVertexColor(blueVector, stringTable[29]); 
		putVertexColor(greenVector, stringTable[94]); 
		
		putVertexColor(redVector, stringTable[2]);
		putVertexColor(yellowVector, stringTable[7]);
		putVertexColor(yellowVector, stringTable[54]); 
		putVertexColor(yellowVector, stringTable[45]);
	    
		putVertexColor(darkGreenVector, stringTable[79]);
		putVertexColor(greenVector, stringTable[21]);
		putVertexColor(redVector, stringTable[65]);
		putVertexColor(whiteVector, stringTable[48]);
		putVertexColor(redVector, stringTable[77]);  

		// Set up default appearance
		defaultAppearance = createAppearance(buildAppearanceKey(Colors.UNSELECTED, stringTable[13], "", false, "", yellowColor, null, false)); 
   
	}

	/**
	 * Stores the vector itself, not a copy, under the name.
	 */
	private static void putSelectionColor(Color3Float vector, String name)
	{
		selectionColors.put(name, vector);
	}
	
	/**
	 * nameColors is filled only through this method, since the constructor adds nothing to it.
	 */
	public static void putNameColor(Color3Float vector, String name)
	{
		nameColors.put(name, vector);
	}
	
 

	/**
	 * Priority: the diffuse color of the appearance's material, then a nameColors entry, then the
	 * color argument divided by 255, which must be non-null when neither earlier source applies.
	 */
	public static Color3Float getNamedVector(Colors colorState, String name, Color color, Appearance appearance)
	{
		// if appearance material exists use it
		Color3Float vec = null;
		Appearance a = appearance;
		if (a != null)
		{
			Material m = a.getMaterial();
			if (m != null)
			{
				// A new vector is used so the caller gets its own object; Material.getDiffuseColor
				// copies into it.
				vec = new Color3Float();
				m.getDiffuseColor(vec);
				return vec;
			}
		}

		// else check explicit overrides
		Map<String, Color3Float> map = nameColors;
		if (map.containsKey(name)) vec = map.get(name);
		
		if (vec != null) return vec;
		
		return new Color3Float(
			color.getRed() / 255f,
			color.getGreen() / 255f,
			color.getBlue() / 255f);
		
		
	}
	
	
	/**
	 * Same priority as getNamedVector, except that SELECTED_VERTEX is decided first and overrides
	 * come from selectionColors.
	 */
	public static Color3Float getSelectionVector(Colors type, String name, Color color, Appearance appearance)
	{
		// if appearance material exists use it
		Color3Float vec = null;

		// selected vertices always use the selection vector
		if (type == Colors.SELECTED_VERTEX)
		{
			// Returns the shared static object itself rather than a copy.
			return selectedVertexVector;			
		}

		
		
		Appearance a = appearance;
		if (a != null)
		{
			Material m = a.getMaterial();
			if (m != null)
			{
				vec = new Color3Float();
				m.getDiffuseColor(vec);
				return vec;
			}
		}

		// else check explicit overrides
		Map<String, Color3Float> map = selectionColors;
		if (map.containsKey(name)) vec = map.get(name);
		
		if (vec != null) return vec;
	 
		return new Color3Float(
				color.getRed() / 255f,
				color.getGreen() / 255f,
				color.getBlue() / 255f);
	 
		
	}

	/**
	 * Color version of getSelectionVector; material and map colors go through toColor, and with no
	 * material or entry the color argument comes back unchanged, even when it is null.
	 */
	public static Color getSelectionColor(Colors colorState, String name, Color color, Appearance appearance)
	{
				
		// if appearance material exists use it
		Color3Float vec = null;
		// selected vertices always use the selection color
		if (colorState == Colors.SELECTED_VERTEX)
		{
			return selectedVertexColor;			
		}
		
		
		Appearance a = appearance;

		if (a != null)
		{
			Material m = a.getMaterial();
			if (m != null)
			{
				vec = new Color3Float();
				m.getDiffuseColor(vec);
				return toColor(vec);
			}
		}

		// else check explicit overrides
		Map<String, Color3Float> map = selectionColors;
		if (map.containsKey(name)) vec = map.get(name);
		if (vec != null)
			return toColor(vec);
		else
		{
			return color; // default to color if nothing explicit
		}
	}
 

	
	
	private static void putVertexColor(Color3Float vector, String string)
	{
		vertexColors.put(string, vector);
		
	}
	
	/**
	 * Priority: selected-vertex vector, then the background color for a selected item under
	 * inverted controls, then the vertexColors entry, then the color argument, then defaultVector.
	 */
	public static Color3Float getVectorForState(Colors state, boolean legacy, String name, Color color, GameHost game)
	{
		// selection overrides everything else
		if (state == Colors.SELECTED_VERTEX)
		{
			return selectedVertexVector;			
		}

		// selected items take the background color when controls are inverted
		boolean invert = false;

		// A null game counts as enabled here, so inversion can apply even without a host.
		if (game == null || game.isEnabled() == true) invert = true;
		

		if (invert && Settings2.invertControls && state == Colors.SELECTED) 
			return toVector(Settings2.backgroundColor);

		
		Color3Float vec = null;
		// A name mapped to null still passes containsKey, so the null check below decides whether
		// to fall through.
		if (vertexColors.containsKey(name)) 
		{
			vec = vertexColors.get(name);
		} 
		if (vec != null) return vec;	
		
		if (color != null) return toVector(color);
		
		return defaultVector;
	}	
	
	
	/**
	 * Appearance2 builds the key from every argument plus the component maps; arguments that
	 * produce equal keys share one cached Appearance.
	 */
	private String buildAppearanceKey(Colors colorState, String name, String renderingStyle, boolean legacy, String shape, Color color, GameHost game, boolean visibleDrawGeo)
	{
		return Appearance2.buildKey(colorState, name, renderingStyle, legacy, shape, color, game, visibleDrawGeo, transparencyAttributesMap, polygonAttributesMap, lineAttributesMap, pointAttributesMap, materialMap);
	}

	
	
	/**
	 * Passes the per-instance templates and the current static lighting values; the key alone
	 * decides which named components Appearance2 uses.
	 */
	private Appearance createAppearance(String k)
	{
		return Appearance2.createAppearance(k, transparencyAttributesMap, polygonAttributesMap, lineAttributesMap, pointAttributesMap, materialMap, lineAttributes, renderingAttributes, ambientFactor, diffuseFactor, specularFactor, shininess);
		
		
	}

	/**
	 * Channels are expected in 0..255; (255, 128, 0) becomes about (1.0, 0.502, 0.0).
	 */
	public static Material createMaterial(int r, int g, int b, float shininess)
	{
		Color3Float c = new Color3Float(
			r / 255f,
			g / 255f,
			b / 255f);

		return createMaterialWithShininessValue(c, shininess);
	}
	
	/**
	 * Uses the static shininess, which is 64 unless loadSettings changed it.
	 */
	public static Material createMaterialWithShininess(int r, int g, int b)
	{
		Color3Float c = new Color3Float(
			r / 255f,
			g / 255f,
			b / 255f);

		return createMaterialWithShininessValue(c, shininess);
	}

	/**
	 * The shininess parameter shadows the static field; the capabilities let the components be
	 * read and written while the material is live.
	 */
	public static Material createMaterialWithShininessValue(@TypeUseAnnotation Color3Float c, float shininess)
	{

		Material material = new Material();
		material.setCapability(Material.ALLOW_COMPONENT_READ);
		material.setCapability(Material.ALLOW_COMPONENT_WRITE);
		material.setLightingEnable(true);
		material.setShininess(shininess);

		applyColors(material, c);
		
		return material;
	}
	

	public static Material createDefaultMaterial(@TypeUseAnnotation Color3Float c)
	{
		 return createMaterialWithShininessValue(c, shininess);
	}
	
	
	/**
	 * The diffuse color carries the object's color, a black ambient keeps ambient light from
	 * tinting it, and a mid-gray specular gives neutral highlights.
	 */
	public static void applyColors(@TypeUseAnnotation Material material, Color3Float c)
	{
		material.setDiffuseColor(c); // basic color

		material.setAmbientColor(0.0f, 0.0f, 0.0f);
		material.setSpecularColor(0.5f, 0.5f, 0.5f);
	}

	
	/**
	 * With a null game it returns a fresh default Appearance that is never cached; otherwise an
	 * appearance is built once per key and the same instance is returned for every later matching
	 * call.
	 */
	public Appearance getAppearance(Colors colorState, String name, String renderingStyle, boolean legacy, String shape, Color color, GameHost game, boolean visibleDrawGeo)
	{
		if (game == null) 
		{
			Log.LOG.debug(stringTable[58]);
			return newDefaultAppearance();
		}
		
		String key = buildAppearanceKey(colorState, name, renderingStyle, legacy, shape, color, game, visibleDrawGeo);

		Appearance a = appearanceCache.get(key);
		if (a == null)
		{
			a = createAppearance(key);
		
			appearanceCache.put(key, a);

			// Logs only when the size reaches a multiple of 10, for example at 10 and 20 entries.
			if (appearanceCache.size() % 10 == 0)
				Log.LOG.debug(stringTable[18]
				               + appearanceCache.size());
		}

		

		return a;
	}
	
	public static Appearance newDefaultAppearance() {
		return newAppearance();
	}

	/**
	 * Selected wins over hovered. The request's group, visible and locked fields fill the
	 * renderingStyle, legacy and visibleDrawGeo slots, and shape is null. A null request throws
	 * NullPointerException.
	 */
	public Appearance getAppearance(@TypeUseAnnotation AppearanceRequest ar)
	{
		Colors display = Colors.UNSELECTED;
		
		if (ar.selected)
		{
			display = Colors.SELECTED;
		}
		else if (ar.hovered) {
			display = Colors.HOVERED;
		}	
		
		Appearance a =  getAppearance(display, ar.name, ar.group, ar.visible, null, ar.color, ar.host, ar.locked);
		
		// An alpha of -1.0 means no per-call transparency, and selected or hovered items keep the
		// cached transparency.
		if (!stringTable[38].equals(ar.group) && ar.selected == false && ar.hovered == false && ar.alpha != -1.0f)
		{
			// apply transparency to a copy
			Appearance a2 = (Appearance) (a.cloneNodeComponent(true));
			// A copy is needed because the cached appearance is shared with every caller that uses
			// the same key.
			TransparencyAttributes trans = new TransparencyAttributes();
			trans.setTransparencyMode(TransparencyAttributes.FASTEST);
			
			trans.setTransparency(ar.alpha);
 		
			a2.setTransparencyAttributes(trans);
			a = a2;
		}
		
		// wireframe rendering
		if (AppContext.getCurrent() != null && AppContext.getCurrent().isWireframe())
		{
			// Replaces the polygon attributes outright, so culling and the other polygon settings
			// revert to Java 3D defaults on this copy; when transparency was also applied, two
			// copies are made.
			Appearance a2 = (Appearance) (a.cloneNodeComponent(true));	
			PolygonAttributes poly = new PolygonAttributes();
			poly.setPolygonMode(PolygonAttributes.POLYGON_LINE);
			
			a2.setPolygonAttributes(poly);
			a = a2;
		}


		
		return a;
	}

	/**
	 * Uses c as given rather than deriving it from flags. The selected, constraint and visible
	 * arguments fill the legacy, renderingStyle and visibleDrawGeo slots. The transparency and
	 * wireframe steps then follow the same rules as the request-based overload.
	 */
	public Appearance getAppearanceWithTransparency(String name, Colors c, boolean selected, float alpha, String constraint, String shape, Color color, GameHost game, boolean visible)
	{
		Appearance a =  getAppearance(c, name, constraint, selected, null, color, game, visible);
   
		if (!stringTable[38].equals(constraint) && c != Colors.SELECTED && c != Colors.HOVERED && alpha != -1.0f)
		{
			// apply transparency to a copy
			Appearance  a2 = (Appearance) (a.cloneNodeComponent(true));
			TransparencyAttributes trans = new TransparencyAttributes();
			trans.setTransparencyMode(TransparencyAttributes.FASTEST);
			
			trans.setTransparency(alpha);
 		
			a2.setTransparencyAttributes(trans);
			a = a2;
		}
		
		// wireframe rendering
		if (AppContext.getCurrent() != null && AppContext.getCurrent().isWireframe())
		{
			Appearance a2 = (Appearance) (a.cloneNodeComponent(true));	
			PolygonAttributes poly = new PolygonAttributes();
			poly.setPolygonMode(PolygonAttributes.POLYGON_LINE);
			
			a2.setPolygonAttributes(poly);
			a = a2;
		}


		
		return a;
		
	}
	
}
