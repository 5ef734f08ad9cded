package unnamed;

import java.util.Arrays;

import geometry.Color3Float;
import geometry.Matrix4Double;
import geometry.MutablePoint3d;
import geometry.Vector3Float;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.TexCoord2f;

/**
 * Wavefront OBJ file parser, including its material libraries.
 * 
 * <p>Negative face indices count back from the end of the matching list.
 */

public class ObjFileLoader extends BaseSceneLoader
{
	private List<Section> sections = new ArrayList<>();
	public List<Section> getSections(){
		return sections;
	}
	
	private List<MutablePoint3d> vertexList = new ArrayList<MutablePoint3d>();
	private MutablePoint3d[] vertices = null;
	private TexCoord2f[] texCoords = null;
	private Vector3Float[] normals = null;
	
	private List<TexCoord2f> texCoordList = new ArrayList<TexCoord2f>();
	private List<Vector3Float> normalList = new ArrayList<Vector3Float>();
	
	private Map<String, MeshPart> groups = new LinkedHashMap<String, MeshPart>();
	private MeshPart currentGroup;
	private String currentGroupName;
	private Map<String, Appearance2> appearances;
	
	private boolean smooth;
	
	public void setSmooth(boolean b)
	{
		this.smooth = b;
	}
	
	public MutablePoint3d[] getVertices() {
		return vertices;
	}

	/** The vertices, as single-precision points; null before the file was loaded. */
	public Vector3Float[] getPositions() {
		if (vertices == null) {
			return null;
		}
		Vector3Float[] positions = new Vector3Float[vertices.length];
		for (int i = 0; i < vertices.length; i++) {
			positions[i] = new Vector3Float((float) vertices[i].x, (float) vertices[i].y, (float) vertices[i].z);
		}
		return positions;
	}

	public TexCoord2f[] getTexCoords() {
		return texCoords;
	}

	public Vector3Float[] getNormals() {
		return normals;
	}

	public List<TexCoord2f> getTexCoordList() {
		return texCoordList;
	}

	public List<Vector3Float> getNormalList()
	{
		return normalList;
	}

	public Map<String, MeshPart> getGroups()
	{
		return groups;
	}

	public ObjFileLoader()
	{
		super();
		currentGroup = new MeshPart(KEYWORDS[KWD_DEFAULT]);
		currentGroupName = KEYWORDS[KWD_DEFAULT];
		appearances = new HashMap<String, Appearance2>();
		smooth = false;
	}
	
	@Override
	public TreeNode3 createParser()
	{
		throw new UnsupportedException();
	}
	
	private static MutablePoint3d parseVertex(StreamTokenizer st, Matrix4Double transform)
		throws IOException
	{
		double x, y, z;
		x = readDouble(st);
		y = readDouble(st);
		z = readDouble(st);
		MutablePoint3d p = new MutablePoint3d(TransformUtil.transformX(x, y, z, 1, transform), TransformUtil.transformY(x, y, z, 1, transform), TransformUtil.transformZ(x, y, z, 1, transform));
		if (st.nextToken() == StreamTokenizer.TT_EOL)
			st.pushBack();
		
		return p;
	}
	
	private static Vector3Float parseNormal(StreamTokenizer st, Matrix4Double transform)
		throws IOException
	{
	    float x = readFloat(st);
	    float y = readFloat(st);
	    float z = readFloat(st);
	    return new Vector3Float((float) TransformUtil.transformX(x, y, z, 0, transform), (float) TransformUtil.transformY(x, y, z, 0, transform), (float) TransformUtil.transformZ(x, y, z, 0, transform));
	}
	
	private static TexCoord2f parseTexCoord(StreamTokenizer st)
		throws IOException
	{
	    TexCoord2f tc = new TexCoord2f(readFloat(st), readFloat(st));
	    if (st.nextToken() == StreamTokenizer.TT_EOL)
	        st.pushBack();
	    return tc;
	}
	
	private static MeshPart parseGroup(StreamTokenizer st, MeshPart inheritGroup, Map<String, MeshPart> groups)
		throws IOException
	{
		MeshPart group;
		boolean toInherit = (inheritGroup != null) ? inheritGroup.isVisible() : false;
		if (st.nextToken() == StreamTokenizer.TT_WORD)
		{
			group = (groups != null) ? groups.get(st.sval) : null;
			if (group == null)
			{
				group = new MeshPart(st.sval);
				if (groups != null)
					groups.put(group.getName(), group);
			}
		}
		else if (st.ttype == StreamTokenizer.TT_EOL) // Default group
		{
			group = groups.get(KEYWORDS[KWD_DEFAULT_GROUP]);
			st.pushBack();
		}
		else
			throw new IncorrectFormatException(KEYWORDS[KWE_GROUP] + st.lineno());
		group.setVisible(toInherit);
		 
		while (st.nextToken() == StreamTokenizer.TT_WORD)
		{
		    // further names on the line are skipped
		}
		st.pushBack();
		return group;
	}
	
	private static MeshPart parseGroupName(StreamTokenizer st)
		throws IOException
	{
		MeshPart group = new MeshPart("");
	    if (st.nextToken() == StreamTokenizer.TT_WORD)
	    	group.setName(st.sval);
	    else if (st.ttype == StreamTokenizer.TT_EOL)
	        st.pushBack();
	    
	    while (st.nextToken() == StreamTokenizer.TT_WORD)
	    {
	    	// further names on the line are skipped
	    }
	    st.pushBack();
		return group;
	}
	
	private static Appearance2 parseMaterialLine(StreamTokenizer st,
			Map<String, Appearance2> appearances, Appearance2 currentAppearance,
			URL url, File baseDir, boolean flipTextures) throws IOException
	{
		if (KEYWORDS[KWD_NEWMTL].equals(st.sval))
		{
			if (st.nextToken() == StreamTokenizer.TT_WORD)
			{
				currentAppearance = new Appearance2();
				currentAppearance.setDefaults(true, 0, 2);
				String currentMaterialName = st.sval;
				appearances.put(currentMaterialName, currentAppearance);
				currentAppearance.setName(currentMaterialName);
			}
			else
				throw new IncorrectFormatException(KEYEXC_MATERIALNAME + st.lineno());
		}
		else if (KEYWORDS[KWD_AMBIENT].equals(st.sval))
		{
			Color3Float ambientColor = new Color3Float(readFloat(st), readFloat(st), readFloat(st));
			if (currentAppearance != null)
				currentAppearance.setAmbientColor(ambientColor.x, ambientColor.y, ambientColor.z);
		}
		else if (KEYWORDS[KWD_DIFFUSE].equals(st.sval))
		{
			Color3Float diffuseColor = new Color3Float(readFloat(st), readFloat(st), readFloat(st));
			if (currentAppearance != null)
				currentAppearance.setDiffuseColor(diffuseColor.x, diffuseColor.y, diffuseColor.z);
		}
		else if (KEYWORDS[KWD_SPECULAR].equals(st.sval))
		{
			Color3Float specularColor = new Color3Float(readFloat(st), readFloat(st), readFloat(st));
			if (currentAppearance != null)
				currentAppearance.setSpecularColor(specularColor.x, specularColor.y, specularColor.z);
		}
		else if (KEYWORDS[KWD_SHININESS].equals(st.sval))
		{
			float shininessRaw = readFloat(st);
			if (currentAppearance != null)
			{
				if (currentAppearance.hasColorMap() && currentAppearance.getMapCount() < 2)
					currentAppearance.setShininess(1);
				else
					currentAppearance.setShininess(Math.max(1f, Math.min(shininessRaw, 128f)));
			}
		}
		else if (KEYWORDS[KWD_ALPHA].equals(st.sval))
		{
			readFloat(st); // value ignored
		}
		else if (KEYWORDS[KWD_DISSOLVE].equals(st.sval))
		{
			readFloat(st); // value ignored
		}
		else if ("".equals(st.sval))
		{
			if (st.nextToken() == StreamTokenizer.TT_WORD)
			{
				if (KEYWORDS[KWD_TRANSPARENCY_FLAG].equals(st.sval))
				{
					readFloat(st); // value ignored
				}
				else
				{
					st.pushBack();
					float transparency = readFloat(st);
					if (currentAppearance != null && transparency < 1)
						currentAppearance.setTransparency(1 - Math.max(0, transparency));
				}
			}
			else
				throw new IncorrectFormatException(KEYEXC_LINE + st.lineno());
		}
		else if (KEYWORDS[KWD_ILLUMINATION].equals(st.sval))
		{
			int illuminationModel = readInt(st);
			if (currentAppearance != null)
				currentAppearance.setIllumination(illuminationModel);
		}
		else if (KEYWORDS[KWD_MAP_DIFFUSE].equals(st.sval))
		{
			String textureFileName = "";
			boolean isOnLine = false;
			while (!isOnLine)
			{
				int current = st.nextToken();
				if (current == StreamTokenizer.TT_EOL || current == StreamTokenizer.TT_EOF)
				{
					isOnLine = true;
					textureFileName = textureFileName.substring(0, textureFileName.length() - 1);
					if (flipTextures)
					{
						if (!textureFileName.equals(""))
						{
							Path path = Paths.get(baseDir.getPath(), textureFileName);
							if (isUnderDir(baseDir, path.toString()))
								currentAppearance.setTexture(path.toString(), path, null);
						}
						else
							throw new IncorrectFormatException(KEYEXC_TEXTURENAME + st.lineno());
					}
				}
				else if (current == StreamTokenizer.TT_WORD)
				{
					textureFileName = textureFileName + st.sval + " ";
				}
			}
			st.pushBack();
		}
		else
		{
			// Skip the rest of the line
			int current;
			do
				current = st.nextToken();
			while (current != StreamTokenizer.TT_EOL && current != StreamTokenizer.TT_EOF);
			st.pushBack();
		}
		
		int current = st.nextToken();
		if (!(current == StreamTokenizer.TT_EOL || current == StreamTokenizer.TT_EOF))
			throw new IncorrectFormatException(KEYEXC_NEWLINE + st.lineno());
		
		return currentAppearance;
	}
	
	private static void parseMaterialNames(StreamTokenizer st, URL url, Map<String, Appearance2> appearances, boolean flipTextures, File baseDir)
		throws IOException
	{
		int materialNameCount = 0;
		String materialList = "";
		boolean isOnNewLine = false;
		while (!isOnNewLine)
		{
			int current = st.nextToken();
			if (current == StreamTokenizer.TT_EOL || current == StreamTokenizer.TT_EOF)
			{
				isOnNewLine = true;
				if (materialNameCount == 0)
					throw new IncorrectFormatException(KEYEXC_MATERIALNAMES + st.lineno());

				loadMaterialFile(materialList.substring(0, materialList.length() - 1), url, appearances, flipTextures, baseDir);
				st.pushBack();
			}
			else if (current == StreamTokenizer.TT_WORD)
			{
				materialList = materialList + st.sval + " ";
				materialNameCount++;
			}
		}
	}

	@Override
	public int parseEntry(StreamTokenizer st, URL url) throws IOException
	{
		if ("".equals(st.sval)) // VERTEX
		{
			MutablePoint3d v = parseVertex(st, callback);
			vertexList.add(v);
		}
		else if (KEYWORDS[KWD_NORMAL].equals(st.sval)) // NORMAL
		{
			Vector3Float n = parseNormal(st, callback);
			n.normalize();
			normalList.add(n);
		}
		else if (KEYWORDS[KWD_TEXCOORD].equals(st.sval)) // TEXCOORD
		{
			TexCoord2f tc = parseTexCoord(st);
			texCoordList.add(tc);
		}
		else if ("".equals(st.sval)) {
			st.ordinaryChar('/');
			// Face index starts at 1
			List<Integer> faceVAttr = new ArrayList<Integer>();
			List<Integer> faceTAttr = new ArrayList<Integer>();
			List<Integer> faceNAttr = new ArrayList<Integer>();
			
			loop: do
			{
				if (st.nextToken() == StreamTokenizer.TT_EOL)
				{
					st.pushBack();
					st.wordChars('/', '/');
					break loop;
				}
				
				st.pushBack();
				int v = readInt(st) - 1;
				if (v < 0)
					v += vertexList.size() + 1;
				faceVAttr.add(v);
				
				if (st.nextToken() == '/')
				{
					if (st.nextToken() != '/')
					{
						st.pushBack();
					    int t = readInt(st) - 1;
					    if (t < 0)
					    	t += texCoordList.size() + 1;
					    faceTAttr.add(t);
					    st.nextToken();
					}
					if (st.ttype == '/')
					{
					    int n = readInt(st) - 1;
					    if (n < 0)
					    	n += normalList.size() + 1;
					    faceNAttr.add(n);
					}
					else
					    st.pushBack();
				}
				else
				    st.pushBack();
			} while (true);
			
			if (faceTAttr.isEmpty() || faceTAttr.size() != faceVAttr.size()) faceTAttr.clear();
			if (faceNAttr.isEmpty() || faceNAttr.size() != faceVAttr.size()) faceNAttr.clear();
			
			if (faceVAttr.size() > 2)
				currentGroup.addPart(new IndexSelection(faceVAttr, faceTAttr,
					faceNAttr, currentGroupName));
		}
		else if ("".equals(st.sval) || "".equals(st.sval)) // GROUP
		{
			currentGroup = parseGroup(st, currentGroup, groups);
		}
		else if ("".equals(st.sval)) // MATERIALIZE
		{
			if (st.nextToken() == StreamTokenizer.TT_WORD)
				currentGroup.setVisible(!KEYWORDS[KWD_MATERIALIZE].equals(st.sval));
			else
				throw new IncorrectFormatException(KEYEXC_MATERIALIZE + st.lineno());
		}
		else if (KEYWORDS[KWD_GROUPNAME].equals(st.sval))
		{
			if (st.nextToken() == StreamTokenizer.TT_WORD)
			{
				currentGroupName = st.sval;
	    	}
			else
				throw new IncorrectFormatException(KEYEXC_GROUPNAME + st.lineno());
		}
		else if (KEYWORDS[KWD_MATERIALLIB].equals(st.sval)) // MATERIALLIB
		{
			parseMaterialNames(st, url, appearances, smooth, baseDir);
		}
		else
		{
			// Skip the rest of the line
			int current;
			do
				current = st.nextToken();
			while (current != StreamTokenizer.TT_EOL && current != StreamTokenizer.TT_EOF);
			st.pushBack();
		}
		
		int current = st.nextToken();
		if (!(current == StreamTokenizer.TT_EOL || current == StreamTokenizer.TT_EOF))
			throw new IncorrectFormatException(KEYEXC_ENTRY_END + st.lineno());
		
		return 0;
	}

	
	@Override
	public void setVerbose(boolean verbose)
	{
		BoundingBox2 bounds = new BoundingBox2();
		// Pack vertices
		vertices = new MutablePoint3d[vertexList.size()];
		for (int i = 0; i < vertexList.size(); i++)
		{
			vertices[i] = new MutablePoint3d(vertexList.get(i));
			bounds.include(vertices[i]);
		}
		vertexList = null;
		// Center points
		MutablePoint3d val = bounds.centerPoint();
		if (verbose)
		{
			for (int i = 0; i < vertices.length; i++)
			{
				vertices[i].x -= val.x;
				vertices[i].y -= val.y;
				vertices[i].z -= val.z;
			}
		}
		// Pack texcoords
		this.texCoords = (!CollectionUtil.isEmpty(texCoordList)) ? texCoordList.toArray(new TexCoord2f[texCoordList.size()])
				: null;
		texCoordList = null;
		// Pack normals
		this.normals = (!CollectionUtil.isEmpty(normalList)) ? normalList.toArray(new Vector3Float[normalList.size()]) : null;
		normalList = null;
		// Pack mesh parts
		this.lineCount = vertices.length;
		this.count = 0;
		if (!CollectionUtil.isEmpty(groups))
		{
			List<MeshPart> group2 = new ArrayList<MeshPart>();
			for (MeshPart g : groups.values())
			{
				group2.add(g);
				count += g.countTriangles();
			}
		}
	}

	@Override
	public void beforeParse()
	{
		vertexList = new ArrayList<MutablePoint3d>();
		vertices = null;
		texCoordList = new ArrayList<TexCoord2f>();
		normalList = new ArrayList<Vector3Float>();
		groups = new LinkedHashMap<String, MeshPart>(); // keeps insertion order
		currentGroup = new MeshPart(KEYWORDS[KWD_DEFAULT]);
		groups.put(KEYWORDS[KWD_DEFAULT], currentGroup);
		currentGroupName = KEYWORDS[KWD_DEFAULT];
		appearances = new HashMap<String, Appearance2>();
	}

	@Override
	public void reset()
	{
		vertexList = null;
		vertices = null;
		texCoordList = null;
		normalList = null;
		groups = null;
		appearances = null;
	}
	
    public List<MeshPart> getGroupList() {
        if (groups == null) return null;
        List<MeshPart> parts = new ArrayList<MeshPart>();
        for (MeshPart part : groups.values()) {
            parts.add(part);
        }
        return parts;
    }
    
	public static Map<String, Appearance2> parseMaterials(Reader r, URL source, File baseDir, boolean flipTextures) throws IOException
	{
		Map<String, Appearance2> appearances = new HashMap<String, Appearance2>();
		Appearance2 currentAppearance = null;
		
		StreamTokenizer st = TokenizerFactory.create(r);
		while (st.nextToken() != StreamTokenizer.TT_EOF)
		{
			switch (st.ttype)
			{
			case StreamTokenizer.TT_EOL:
				continue;
			case StreamTokenizer.TT_WORD:
				currentAppearance = parseMaterialLine(st, appearances, currentAppearance, source,
						baseDir, flipTextures);
				continue;
			default:
				throw new IncorrectFormatException(KEYEXC_UNKNOWNTOKEN + st.sval + KEYEXC_AT + st.lineno());
			}
		}
		return appearances;
	}
	
	private static void loadMaterialFile(String file, URL source, Map<String, Appearance2> appearances,
			boolean flipTextures, File baseDir) {
		InputStream in = null;
		try {
			if (source != null)
			{
				URL target = new URL(source, file);
				if (!isUnderUrl(source, target))
					throw new IOException(file);
				in = target.openStream();
			}
			else
			{
				if (baseDir != null && !isUnderDir(baseDir, file))
					throw new IOException(file);
				in = new FileInputStream(file);
			}
		} catch (IOException ioex) {
			Log.LOG.error(KEYEXC_UNKNOWN_MTLF + file.toString());
		}
		if (in != null)
		try {
			Map<String, Appearance2> m2 = parseMaterials(new BufferedReader(
					new InputStreamReader(in, ConfigTable.ENCODING)), source,
					baseDir, flipTextures);
			appearances.putAll(m2);
		} catch (IOException ioex) {
			throw new ParsingErrorException(ioex.getMessage());
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				throw new ParsingErrorException(e.getMessage());
			}
		}
	}

	private static boolean isUnderDir(File baseDir, String file) {
		try {
			Path base = baseDir.toPath().toAbsolutePath().normalize();
			return Paths.get(file).toAbsolutePath().normalize().startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	private static boolean isUnderUrl(URL source, URL target) throws IOException {
		URL dir = new URL(source, ".");
		if (!dir.getProtocol().equals(target.getProtocol())
				|| !Objects.equals(dir.getAuthority(), target.getAuthority()))
			return false;
		try {
			String base = URLDecoder.decode(dir.getPath().replace("+", "%2B"), "UTF-8").replace('\\', '/');
			String path = URLDecoder.decode(target.getPath().replace("+", "%2B"), "UTF-8").replace('\\', '/');
			return path.startsWith(base) && !("/" + path.substring(base.length()) + "/").contains("/../");
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public Mesh toSceneData() {
		Mesh sceneData = new Mesh(null);
		sceneData.vertices = getVertices();
		sceneData.normals = getNormals();
		sceneData.texCoords = getTexCoords();
		sceneData.parts = getGroupList();
		sceneData.materials = new HashMap<String, Appearance2>();
		for (MeshPart part : sceneData.parts) {
			if (part.parts == null) continue;
			for (IndexSelection sel : part.parts) {
				String mat = sel.name;
				if (!sceneData.materials.containsKey(mat)) {
					sceneData.materials.put(mat, appearances.get(mat));
				}
			}
		}
		sceneData.finish();
		return sceneData;
	}
	

		// ----------------------------------------------------------------------------
		// Texts	
		// ----------------------------------------------------------------------------
		
		private static final String[] KEYWORDS;

		static
		{
			// Decodes the keyword and message table from two encoded blocks
			String[] decoded = new String[29];
			int filled = 0;
			String data = "";
			int dataLength = data.length();
			char chunkLength = '\u0003';
			int offset = -1;
			int key = 68;
			boolean secondBlock = false;
			if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
				offset++;
				char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
				int pos = 0;
				do
				{
					int mask;
					switch (pos % 7)
					{
					case 0:
						mask = 79;
						break;
					case 1:
						mask = 102;
						break;
					case 2:
						mask = 1;
						break;
					case 3:
						mask = 19;
						break;
					case 4:
						mask = 82;
						break;
					case 5:
						mask = 37;
						break;
					default:
						mask = 55;
						break;
					}
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
					pos++;
				}
				while (pos < chars.length);
				decoded[filled++] = new String(chars).intern();
				if ((offset += chunkLength) < dataLength)
				{
					chunkLength = data.charAt(offset);
					continue;
				}
				if (secondBlock)
					break;
				data = "";
				dataLength = data.length();
				chunkLength = '"';
				offset = -1;
				key = 27;
				secondBlock = true;
			}
			KEYWORDS = decoded;
		}
		
		private static final int KWD_MATERIALIZE=0;
		private static final int KWE_GROUPNAME=1;
		private static final int KWD_DEFAULT_GROUP=2;
		private static final int KWD_AMBIENT=3;
		private static final int KWE_LINE=4;
		private static final int KWD_NORMAL=5;
		private static final int KWD_DIFFUSE=6;
		private static final int KWD_TRANSPARENCY_FLAG=7;
		private static final int KWD_GROUPNAME=8;
		private static final int KWE_TEXTURENAME=9;
		private static final int KWE_MATERIALIZE=10;
		private static final int KWD_MAP_DIFFUSE=11;
		private static final int KWD_DEFAULT=12;
		private static final int KWD_NEWMTL=13;
		private static final int KWE_AT=14;
		private static final int KWD_ALPHA=15;
		private static final int KWE_UNKNOWN_MTLF=16;
		private static final int KWD_SHININESS=17;
		private static final int KWE_GROUP=18;
		private static final int KWD_MATERIALLIB=19;
		private static final int KWE_NEWLINE=20;
		private static final int KWE_ENTRY_END=21;
		private static final int KWD_ILLUMINATION=22;
		private static final int KWD_SPECULAR=23;
		private static final int KWD_DISSOLVE=24;
		private static final int KWE_MATERIALNAME=25;
		private static final int KWD_TEXCOORD=26;
		private static final int KWE_MATERIALNAMES=27;
		private static final int KWE_UNKNOWNTOKEN=28;
		
	private static final String KEYEXC_LINE;
	private static final String KEYEXC_MATERIALNAME;
	private static final String KEYEXC_MATERIALNAMES;
	private static final String KEYEXC_UNKNOWNTOKEN;
	private static final String KEYEXC_AT;
	private static final String KEYEXC_NEWLINE;
	private static final String KEYEXC_ENTRY_END;
	private static final String KEYEXC_GROUPNAME;
	private static final String KEYEXC_MATERIALIZE;
	private static final String KEYEXC_TEXTURENAME;
	private static final String KEYEXC_UNKNOWN_MTLF;
	static{KEYEXC_LINE=KEYWORDS[KWE_LINE];KEYEXC_MATERIALNAME=KEYWORDS[KWE_MATERIALNAME];KEYEXC_MATERIALNAMES=KEYWORDS[KWE_MATERIALNAMES];KEYEXC_UNKNOWNTOKEN=KEYWORDS[KWE_UNKNOWNTOKEN];KEYEXC_AT=KEYWORDS[KWE_AT];KEYEXC_NEWLINE=KEYWORDS[KWE_NEWLINE];KEYEXC_ENTRY_END=KEYWORDS[KWE_ENTRY_END];KEYEXC_GROUPNAME=KEYWORDS[KWE_GROUPNAME];KEYEXC_MATERIALIZE=KEYWORDS[KWE_MATERIALIZE];KEYEXC_TEXTURENAME=KEYWORDS[KWE_TEXTURENAME];KEYEXC_UNKNOWN_MTLF=KEYWORDS[KWE_UNKNOWN_MTLF];}
}
