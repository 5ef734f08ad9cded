/*
 * Models a flat four-cornered element placed on a reference frame, and keeps three views of its
 * geometry in step: the ideal corners built from width and height, the editable polygon points,
 * and four vertices parsed from a stored coordinate string. rebuild derives the corners and a
 * triangulated plane, updateGeometry derives the local polygon frame, offset points and pick
 * tolerance from the polygon points, and parseVertices derives the edge lengths and a frame from
 * the stored string. After loading, every load path calls these three in that order. The
 * selectionValid flag, set by fitCorners, switches picking, bounds and point export from the
 * corner-based plane to the polygon-based behaviour of Layer. Painting, measurements, property
 * tables and image fitting all read this shared state and depend on the element's type string.
 */
package unnamed;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Matrix4Double;
import geometry.Vector3Double;
import geometry.Vector3Float;

import annotations2.RuntimeRetainedMarker;
import annotations2.TypeUseAnnotation;

import app.image.FilterType;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.util.Pair;

import org.jogamp.java3d.BranchGroup;

public class PlanarElement extends Layer {
	
	public PlanarElement() {}
	
	public PlanarElement(AppContext ac, Document3 doc) {
		super(ac, doc);
	}
	
	@Override
	public void attach(AppContext ac, Document3 doc) {
		super.attach(ac, doc);
	}

	/**
	 * Identifier returned by getTypeId for this element kind.
	 */
	public static final int TYPE_ID = 3501;
	
	/**
	 * Written after repeatCount by writeTo and read back in the same order by readFrom;
	 * loadProperties resets it to true before scanning its lines.
	 */
	private boolean autoFlag = true;
	/**
	 * Multiplies the spacing to give the distance offsetPoints sit from the face in
	 * updateGeometry; fitCorners puts it back to 1.
	 */
	private int repeatCount = 1;
	
	/**
	 * Each of the first four polygon vertices moved against the face normal by repeatCount times
	 * spacing; cleared and refilled by every updateGeometry.
	 */
	private List<MutablePoint3f> offsetPoints = new ArrayList<MutablePoint3f>();
	/**
	 * Copies of the first four polygon vertices, refilled alongside offsetPoints.
	 */
	private List<MutablePoint3f> basePoints = new ArrayList<MutablePoint3f>();
	/**
	 * Ideal rectangle corners from rebuild; stays null until rebuild runs with a reference frame,
	 * yet fitCorners, toPoints and the guide drawing in paint read it directly.
	 */
	private List<MutablePoint3f> corners = null;
	
	/**
	 * Rectangle through the first three corners, used for distance and box tests while
	 * selectionValid is false.
	 */
	private Polygon2 plane;
	protected List<Integer> planeHandles = null;
	
	/**
	 * Name read from properties in rebuild; getLabel falls back to it when there are no aliases.
	 */
	private String labelOverride = null;
	
	/**
	 * Lengths of stored edges 0–1 and 1–2, compared with width and height in getFitState;
	 * parseVertices zeroes both before any early return.
	 */
	private double widthA = 0;
	private double widthB = 0;
	
	/**
	 * Four points parsed from the store, or null when the element is not rooted.
	 */
	private List<MutablePoint3d> vertices = null;
	/**
	 * Frame derived from the parsed vertices: X along edge 0–1, Y in the face plane, origin at the
	 * 0–2 diagonal midpoint.
	 */
	private Frame2 frame = null;

	/**
	 * 110 text constants filled once by the static initializer and indexed throughout for property
	 * keys, type names and message labels.
	 */
	private static final String[] STRINGS;

	// Decodes the string table: chunks prefixed by their length, XOR-masked per block key.
	static {
		String[] decoded = new String[110];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\n';
		int pos = -1;
		int key = 65;
		boolean lastBlock = false;
		if (packed.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0: mask = 34; break;
				case 1: mask = 27; break;
				case 2: mask = 54; break;
				case 3: mask = 72; break;
				case 4: mask = 30; break;
				case 5: mask = 120; break;
				default: mask = 35; break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// When a block runs out, the loop switches once to a second block with its own key and
			// first chunk length; lastBlock ends the loop after that block.
			if (lastBlock) break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\t';
			pos = -1;
			key = 77;
			lastBlock = true;
		}
		STRINGS = decoded;
	}
	
	@Override
	public void rebuild(GroupedLog parent) {
		// The superclass runs first so that properties, referenceFrame, width and height are
		// current before they are read here.
		super.rebuild(parent);
		if (properties == null) return;

		String name = (String) properties.getValue(STRINGS[42]);
		// Only an empty or missing label is replaced by the stored name, but labelOverride is
		// always refreshed, so getLabel still has it when aliases are cleared later.
		if (this.getLabel() == null || this.getLabel().isEmpty()) {
			this.setName(name, false);
		}
		this.labelOverride = name;

		// Without a reference frame, corners, plane and planeHandles keep whatever values an
		// earlier rebuild gave them.
		if (referenceFrame != null) {
			corners = referenceFrame.cornerPoints(0, 0, 0, width, height);
			plane = new RectanglePolygon(corners.get(0), corners.get(1), corners.get(2));
			// The triangulation indices are kept so classify can pass them with the plane to the
			// bounding box test.
			planeHandles = plane.triangulate(true);
		}
	}
	
	public Polygon2 getPlane() {
		return this.plane;
	}
	
	@Override
	public void parseVertices() {
		super.parseVertices();
		
		// Derived values are cleared first, so a non-rooted element leaves widthA and widthB at
		// zero and vertices and frame at null.
		widthA = 0;
		widthB = 0;
		vertices = null;
		frame = null;
		
		if (!isRooted()) return;
		
		// The string must hold at least twelve numbers separated by single spaces; fewer tokens
		// throw an index error, and a doubled space yields an empty token that parseDouble
		// rejects.
		String ptCoords = (String) store.getValue(STRINGS[95]);
		
		vertices = new ArrayList<MutablePoint3d>();
		String parts[] = ptCoords.trim().split(" ");
		
		// Stored as "-x z y" triples.
		int i = 0;
		// Each stored triple "a b c" becomes the point (-a, c, b); for example "1 2 3" gives (-1,
		// 3, 2). updateFromImage writes the string back in the same order.
		vertices.add(new MutablePoint3d(
				-Double.parseDouble(parts[i].trim()), 
				Double.parseDouble(parts[i + 2].trim()), 
				Double.parseDouble(parts[i + 1].trim())));
		i += 3;
		vertices.add(new MutablePoint3d(
				-Double.parseDouble(parts[i].trim()), 
				Double.parseDouble(parts[i + 2].trim()), 
				Double.parseDouble(parts[i + 1].trim())));
		i += 3;
		vertices.add(new MutablePoint3d(
				-Double.parseDouble(parts[i].trim()), 
				Double.parseDouble(parts[i + 2].trim()), 
				Double.parseDouble(parts[i + 1].trim())));
		i += 3;
		vertices.add(new MutablePoint3d(
				-Double.parseDouble(parts[i].trim()), 
				Double.parseDouble(parts[i + 2].trim()), 
				Double.parseDouble(parts[i + 1].trim())));
		i += 3;
		
		// Example: vertices (0,0,0), (2,0,0), (2,1,0) give widthA 2 and widthB 1.
		widthA =  Geometry2.distance(vertices.get(0), vertices.get(1));
		widthB =  Geometry2.distance(vertices.get(1), vertices.get(2));

		frame = new Frame2();
		Vector3Double v1 = new Vector3Double(
				vertices.get(1).x - vertices.get(0).x,
				vertices.get(1).y - vertices.get(0).y, 
				vertices.get(1).z - vertices.get(0).z);
		v1.normalize();
		Vector3Double v2 = new Vector3Double(
				vertices.get(2).x - vertices.get(1).x,
				vertices.get(2).y - vertices.get(1).y, 
				vertices.get(2).z - vertices.get(1).z);
		v2.normalize();
		// (v1 × v2) × v1 lies in the face plane at right angles to v1, on the side v2 points to.
		// In the example above v1 = (1,0,0) and v2 = (0,1,0), so v3 = (0,1,0) and the origin is
		// (1, 0.5, 0).
		Vector3Double v3 = Geometry2.cross(Geometry2.cross(v1,v2), v1);
		frame.setAxes(v1, v3, false, false);
		frame.setOrigin(Geometry2.midpoint(new MutablePoint3d(vertices.get(0)), new MutablePoint3d(vertices.get(2))));
	}
	
	@Override
	public PropertyStore getMeasurements()  {
		
		PropertyStore map = new PropertyStore();
		
		addFrameProperties(map, -1, getType(), referenceFrame, width, height, polygonFrame, getDocument());
		if (polygonFrame != null) {

			// The polygon frame's full width and height vectors are measured in reference-frame
			// units; the local width and height shadow the fields only inside this block.
			Vector3Double v1 = polygonFrame.transformVector(width, 0, 0);
			Vector3Double v2 = polygonFrame.transformVector(0, height, 0);
			double width = referenceFrame.vectorLength(v1.x, v1.y, v1.z); 
			double height = referenceFrame.vectorLength(v2.x, v2.y, v2.z); 
			map.put(NameKey.buildKey(STRINGS[53], -1, -1, false, false, false, false, false), width);
			map.put(NameKey.buildKey(STRINGS[25], -1, -1, false, false, false, false, false), height);
		}
		
		// Angle metrics are added only when this element and its sibling are both PlanarElements
		// of this type; a sibling of another type returns the map without them.
		if (STRINGS[12].equals(getType())) {
			Layer parent = ViewConfig.findSibling(this);
			if (parent != null && (parent instanceof PlanarElement)) {
				if (!STRINGS[12].equals(parent.getType())) return map;
				PlanarElement pe = (PlanarElement) parent;
				PropertyStore rows = ShapeBuilder.computeAngleMetrics(
						referenceFrame, pe.getPlaneFrame(),
						polygonFrame, pe.getFrame(1), this.width, this.height,
						pe.getWidthValue(), pe.getHeightValue(), getDocument());	
				
				if (rows != null) {
					map.merge(rows);
				}
			}
		}
		
		return map;
	}
	
	@Override
	public int getFitState() {
		// An element with no stored vertices counts as fitted only in fit mode 0, and as not
		// applicable (-1) in any other mode.
		if (!this.isRooted()) {
			if (getFitMode() == 0) return 1;
			return -1;
		}
		
		// Once rooted, the result is 0 when the configured width and height differ from the
		// measured edge lengths beyond the fit tolerance, and 1 otherwise.
		if (!ShapeFitter.isWithinTolerance(width, height, widthA, widthB, ViewConfig.fitTolerance)) {
			return 0;
		}
		
		return 1;
	}
	
	@Override
	public void fitCorners(Frame2 frame, double wInitial, double hInitial) {
		
		// Needs corners from rebuild; with any count other than four the method does nothing. The
		// two size arguments are not read, because the size comes from getWidthValue and
		// getHeightValue.
		if (this.corners.size() != 4) return;

		boolean fastTest = ShapeBuilder.isDisabled();
		
		double w = getWidthValue();
		double h = getHeightValue();
		
		List<MutablePoint3f> handles = frame.cornerPoints(0, 0, 0, w, h);
		
		List<MutablePoint3f> cs = this.corners; 
		
		int bestIndex = -1;
		double bestSum = 0;
		
		// Pick the rotation of the fitted corners closest to the stored corners.
		if (w == h) {
		
			for (int i = 0; i < 4; ++i) {
				double sum = 0;
				for (int j = 0; j < 4; ++j) {
	
					MutablePoint3f hi = handles.get((i + j) % 4);				
					MutablePoint3f hd = hi;
					MutablePoint3f ci = cs.get(j);
					
					double d = Geometry2.distance(hd, ci);					
					sum += d * d;
				}
				sum /= 4;
	
				if (i == 0 || sum < bestSum) {
					bestIndex = i;
					bestSum = sum;
				}
			}
		}
		if (w != h || !fastTest) {
			// Only offsets 0 and 2 keep the width along the same pair of edges. Since i == 0
			// always takes the first candidate, this pass replaces any result of the four-way pass
			// whenever it runs.
			for (int i = 0; i < 2; ++i) {
				
				double sum = 0;
				for (int j = 0; j < 4; ++j) {
	
					MutablePoint3f hd = handles.get((i*2 + j) % 4);				
					MutablePoint3f ci = cs.get(j);

					double d = Geometry2.distance(hd, ci);					
					sum += d * d;
				}
				sum /= 4;
					
				if (i == 0 || sum < bestSum) {
					bestIndex = i * 2;
					bestSum = sum;
				}
			}
	
		}
		
		this.polygonPoints = new ArrayList<MutablePoint3f>();
		
		// The fitted handles are reordered from the best offset; with bestIndex 2 the order is
		// handles 2, 3, 0, 1.
		for (int i = 0; i < 4; ++i) {
			MutablePoint3f hd = handles.get((i + bestIndex) % 4);		
			this.polygonPoints.add(hd);
		}
		
		repeatCount = 1;

		updateGeometry();
		
		// Setting selectionValid switches distanceTo, classify, toPoints and getBounds over to the
		// polygon-based behaviour, and updateMetrics comes after the geometry is rebuilt.
		this.lastMode = activeMode;
		this.selectionValid = true;
		updateMetrics(true);
	}
	
	@Override
	public List<MutablePoint3f> getCorners() {
		return this.corners;
	}
	
	@Override
	public List<MutablePoint3f> getOutlinePoints() {
		return this.polygonPoints;
	}
	
	@Override
	public boolean canSelect(ConstraintHelper ch, GameHost host) {
		if (this.isLocked()) return false;
		return true;
	}
	
	@Override
	public boolean handleClick(ConstraintHelper ch, GameHost host, ClickEvent evt, int mx, int my, MutablePoint3d downPos, boolean hit, Attribute ma) {

        boolean fastTest = ShapeBuilder.isDisabled();

		boolean resized = false;
	
		JointFrameBuilder usage = new JointFrameBuilder(host);
		int usageMode = usage.valueA;
		Frame2 f = polygonFrame;
		// Uses the joint model's frame when there is one; otherwise polygonFrame, which
		// updateGeometry leaves null when there are fewer than four points, must already exist for
		// the toLocal calls below.
		if (usage.hasModel()) f = usage.buildFrame(this);

		ViewBounds vb = new ViewBounds(host, new MutablePoint2d(mx, my), new MutablePoint2d(evt.startX, evt.startY), this.getDocument());
		MutablePoint3d A = vb.getUpperBound();
		MutablePoint3d B = vb.getLowerBound();

		List<MutablePoint3f> cs = this.polygonPoints;
		
		Object selectedEntity2 = ch != null ? ch.getStore() : null;
		// Without a constraint helper holding a store, nothing is resized and false is returned.
		if (selectedEntity2 == null) return resized;
		
		MutablePoint3d Am = f.toLocal(A);
		MutablePoint3d Bm = f.toLocal(B);
		f.transformVector(Bm.x - Am.x, Bm.y - Am.y, 0);
		
		switch (usageMode) {
		// Mode 2 first resizes with dragging off; when fastTest is false a second call with the
		// helper's drag state follows, and its result replaces the first.
		case 2: {
			resized = this.resizeByDrag(ch, f, A, B, false);
            if (!fastTest) {
                resized = this.resizeByDrag(ch, f, A, B, (ch.getFrame() != null && ch.getFrame().isDrag));
            }
			break;
		}
		default: {
			resized = this.resizeByDrag(ch, f, A, B, (ch.getFrame() != null && ch.getFrame().isDrag));
			break;
		}
		}
		
		// The frame is reset before the dirty mark and the geometry rebuild, so updateGeometry
		// works from the reset state.
		if (resized) {
			this.resetFrame();
			updateDirty();
			updateGeometry();
		}
		return resized;
	}
	
	private void createLocalFrame() {
		polygonFrame = new Frame2();
	}
	
	@Override
	public void updateGeometry() {
		
		boolean fastTest = ShapeBuilder.isEnabled();

		// The superclass runs first; polygonFrame is then nulled and is rebuilt only when there
		// are at least four points and both edge normals exist.
		super.updateGeometry();
		
		this.offsetPoints.clear();
		this.basePoints.clear();
		
		polygonFrame = null;
		
		double spacing = getSpacing();

		if (this.polygonPoints != null && this.polygonPoints.size() > 3) {

		    List<MutablePoint3f> points = new ArrayList<MutablePoint3f>();
		    points.add(this.getVertex(0));
		    points.add(this.getVertex(1));
		    points.add(this.getVertex(2));
		    // The face normal comes from the first three vertices and is flipped if it points away
		    // from the reference Z axis, so offsets always go to the same side.
		    Vector3Double normal1 = Polygons.computeNormal(points);

			Vector3Float normal2 = normal1 != null ? new Vector3Float(normal1) : null;
			if (Geometry2.dot(normal2, referenceFrame.getZAxis()) < 0) normal2.negate();

			Vector3Float normalSide = Geometry2.normal(this.getVertex(0), this.getVertex(1));
			Vector3Float normalTop = Geometry2.normal(this.getVertex(1), this.getVertex(2));
	
			// Example: repeatCount 2 and spacing 0.5 move each offset point one unit against the
			// normal.
			double s = repeatCount * spacing;

			for (int i = 0; i < 4; ++i) {
				MutablePoint3f cp = this.getVertex(i);
				
				MutablePoint3f pt = new MutablePoint3f(
						(float) (cp.x - s * normal2.x),
						(float) (cp.y - s * normal2.y),
						(float) (cp.z - s * normal2.z));
				this.offsetPoints.add(pt);
			}
			
			for (int i = 0; i < 4; ++i) {
				this.basePoints.add(new MutablePoint3f(getVertex(i).x, getVertex(i).y, getVertex(i).z));
			}
			
			if (normalSide != null && normalTop != null) {
		
				Vector3Float right = referenceFrame.getXAxis();
				Vector3Float up = referenceFrame.getYAxis();

				// The side and top normals are flipped together whenever either faces against the
				// reference X or Y axis, so the pair stays consistent.
				if (Geometry2.dot(normalSide, right) < 0 || Geometry2.dot(normalTop, up) < 0) {
					normalSide.negate();
					normalTop.negate();
				}
		
				this.createLocalFrame();
				
				this.polygonFrame.setAxesFloat(normalSide, normalTop, false, false);
				MutablePoint3f center = Geometry2.floatMidpoint(getVertex(0), getVertex(2));
				this.polygonFrame.setOriginFloat(center);
				
				double minX = Double.POSITIVE_INFINITY;
				double minY = Double.POSITIVE_INFINITY;
				double minZ = Double.POSITIVE_INFINITY;
				double maxX = Double.NEGATIVE_INFINITY;
				double maxY = Double.NEGATIVE_INFINITY;
				double maxZ = Double.NEGATIVE_INFINITY;
				
				for (MutablePoint3f p : this.polygonPoints) {
					
					MutablePoint3f p1 = this.polygonFrame.toLocal(p);
					
					if (p1.x < minX) minX = p1.x;
					if (p1.y < minY) minY = p1.y;
					if (p1.z < minZ) minZ = p1.z;
					if (p1.x > maxX) maxX = p1.x;
					if (p1.y > maxY) maxY = p1.y;
					if (p1.z > maxZ) maxZ = p1.z;
				}
				
				// The tolerance is 0.15 times the largest local extent of all polygon points;
				// extents of 2, 1 and 0 give 0.3.
				double z1 = Math.max(maxX - minX, Math.max(maxY - minY,  maxZ - minZ));
				
				this.tolerance = 0.15f * (float) z1;
			}
			
	        // The snapshot is reset only when the geometry was rebuilt from four or more points.
	        this.resetSnapshot();
		}
	}
	
	@Override
	public void addToScene(BranchGroup parentGroup, GameHost host, PickResult2 prs) {
	
		// Guides control growth; the face is built centred with both property sets, not for STL,
		// at full size and with textures allowed.
		this.buildBranch(parentGroup, host, ViewConfig.showGuides, true, true, true, false, false, true);
		
		this.addOverlay(parentGroup, host);
	}	
	
	private static final float SCALE_FACTOR = 0.15f;
	
	private boolean buildBranch(
			BranchGroup parentGroup, GameHost host, boolean grow, boolean center, 
			boolean attachAppProps, boolean attachDiffProps, boolean forStl, boolean compact, boolean allowTextures) {
		
		// STL output never shows the top or bottom faces, and the label is left empty when compact
		// or when there is no host.
		boolean isTop = forStl ? false : this.showsTop();
		boolean isBottom = forStl ? false : this.showsBottom();
		
		String label = (compact || host == null) ? "" : this.describeView(host.getViewName());
		boolean didAdd = ShapeBuilder.addFaceGeometry(parentGroup, referenceFrame, polygonFrame, 
				width, height, depth, width, height, depth, host, 
				grow, center, attachAppProps, attachDiffProps, 
				getFillMode(), label, allowTextures, isTop, isBottom, getDescriptor(true),
				getDisplayName2(), getCurrentIndex(), getType(), repeatCount);
		
		return didAdd;
	}
	
	private MutablePoint3d getCornerPoint(int i) {
		if (polygonFrame == null) return null;
		// Corners go counterclockwise from (-w/2, -h/2) in the polygon frame. With width 2 and
		// height 1, index 2 maps local (1, 0.5, 0) to world; any other index or a missing frame
		// gives null.
		if (i == 0) return this.polygonFrame.toWorld(-0.5 * width, -0.5 * height, 0);
		if (i == 1) return this.polygonFrame.toWorld( 0.5 * width, -0.5 * height, 0);
		if (i == 2) return this.polygonFrame.toWorld( 0.5 * width,  0.5 * height, 0);
		if (i == 3) return this.polygonFrame.toWorld(-0.5 * width,  0.5 * height, 0);
		return null;
	}
	
	@Override
	public void paint(GameHost host, Graphics2D g) {
		
		this.drawBase(host, g);
		
		SelectionManager selectionManager = SelectionManager.getInstance();
	
		Color color1 = GameHost.resolveColor(Colors.SELECTED_VERTEX, "", this.getDisplayName2(), null, host);
		
		ConstraintHelper helper = ConstraintHelper.getInstance();
		boolean fastTest = ShapeBuilder.isDisabled();
    
		List<MutablePoint3d> points1 = this.toDisplayPoints(this.polygonPoints);
		// With no display points or no reference frame, only the extra layer is drawn. Every path
		// out of this method ends with drawExtra.
		if (CollectionUtil.isEmpty(points1) || referenceFrame == null) {
			this.drawExtra(host, g);
			return;
		}
		
		JointFrameBuilder usage = new JointFrameBuilder(host);
		int usageMode = usage.valueA;
		
		if (usage.hasModel()) {

			for (int i = 0; i < points1.size(); ++i) {
				// The current vertex is drawn at size 12 with the active composite; the others at
				// size 6.
				int m = (i == this.getCurrentIndex()) ? 12 : 6;
			
				Composite alpha1 = i != this.getCurrentIndex() ? CompositeStyles.REGULAR : CompositeStyles.ACTIVE;
			
				Painter.drawPoint(points1.get(i), m, host, g, this.getDisplayName2(), color1, true, true, alpha1);
			}
		
			switch (usageMode) {
			case 1: {
				if (!helper.snapEnabled) {
				
					segments: {
						// For this type the 0–1 edge is drawn first, and when fastTest is set the
						// outline stops there.
						if (STRINGS[12].equals(this.getType())) {
			        		Painter.drawSegment(points1.get(0), points1.get(1), 0.01, Color.white, host, g);
			        		if (fastTest) break segments;	
			        	}
			
						for (int i = 0; i < points1.size(); ++i) {
			        		// The closing edge back to vertex 0 is drawn only when there are
			        		// exactly four points; three points give just the segments 0–1 and
			        		// 1–2.
			        		if (i < points1.size() - 1 || points1.size() == 4) {
			        			Painter.drawSegment(
			        					points1.get(i), 
			        					points1.get((i+1) % this.polygonPoints.size()), 
			        					0.01, Color.white, host, g);
			        		}	
						}
					}
					
					if (this.getSelectedIndex() != -1) {
						Painter.drawMarker(this.getHandlePoint(this.getSelectedIndex()), null, selectionManager.getSelectionModel(), this.colorFor(Colors.SELECTED), host, g);
					}
					
		            if (referenceFrame != null && ViewConfig.showGuides) {
		            	for (int i = 0; i < this.polygonPoints.size(); ++i) {
	
							// Each fitted corner is dropped onto the reference plane by zeroing
							// its local Z and then joined to the matching stored corner, so
							// corners needs as many entries as the polygon. For this type with
							// fastTest set, only corners 0 and 1 are linked.
							if (!STRINGS[12].equals(getType()) || i == 0 || i == 1 || !fastTest) {
			            		
								MutablePoint3d A = this.getCornerPoint(i);
			            		MutablePoint3f B = this.corners.get(i);
		        			
				            	MutablePoint3d Am = referenceFrame.toLocal(A);
				            	Am = referenceFrame.toWorld(Am.x, Am.y, 0);
				            	
				            	drawPointLine(new MutablePoint3f(Am), B, referenceFrame, host, g, Color.cyan);
							}
		            	}
		            
			            // The cyan link between the two diagonal midpoints shows how far the
			            // fitted centre is from the stored centre; it is skipped for this type.
			            if (this.corners != null && this.selectionValid && this.polygonPoints.size() > 2 && !STRINGS[12].equals(getType())) {
							MutablePoint3f midA = Geometry2.floatMidpoint(polygonPoints.get(0), polygonPoints.get(2));
			        		MutablePoint3f midC = Geometry2.floatMidpoint(corners.get(0), corners.get(2));
			        		
			        		MutablePoint3d midAi = referenceFrame.toLocal(new MutablePoint3d(midA));
	
			        		// Project onto the reference plane.
			        		MutablePoint3d midAj = referenceFrame.toWorld(midAi.x, midAi.y, 0);
	
			        		drawPointLine(new MutablePoint3f(midAj), midC, referenceFrame, host, g, Color.cyan);
			            }
		            }
				}
				
				this.drawExtra(host, g);
				return;
			}
			case 2: {
		
	            if (!helper.snapEnabled && referenceFrame != null && ViewConfig.showGuides) {
	        		
	        		// Vertical guide lines run from min Z to max Z at corners of the element's
	        		// box, taken in reference-frame coordinates.
	        		BoundingBox2 box = BoundingBox2.fromFrame(this.polygonFrame, referenceFrame, this.width, this.height);
	        			
	        		if (BoundingBox2.isValid(box)) {
	        			
	    				double minX = box.getMin().x;
	    				double minY = box.getMin().y;
	    				double minZ = box.getMin().z;
	    				double maxX = box.getMax().x;
	    				double maxY = box.getMax().y;
	    				double maxZ = box.getMax().z;
	            		
	            		if (!STRINGS[12].equals(getType())) {
		    				
		    				MutablePoint3d p1 = referenceFrame.toWorld(minX, minY, minZ);
		    				MutablePoint3d p2 = referenceFrame.toWorld(minX, minY, maxZ);
		            		
		    				MutablePoint3f f1 = new MutablePoint3f(p1);
		    				MutablePoint3f f2 = new MutablePoint3f(p2);
		    				
		            		drawPointLine(f1, f2, referenceFrame, host, g, Color.cyan);
		            		
		    				MutablePoint3d p3 = referenceFrame.toWorld(minX, maxY, minZ);
		    				MutablePoint3d p4 = referenceFrame.toWorld(minX, maxY, maxZ);
		            		
		    				MutablePoint3f f3 = new MutablePoint3f(p3);
		    				MutablePoint3f f4 = new MutablePoint3f(p4);
		    				
		    	    		drawPointLine(f3, f4, referenceFrame, host, g, Color.cyan);
		    	    		
		    				MutablePoint3d p5 = referenceFrame.toWorld(maxX, maxY, minZ);
		    				MutablePoint3d p6 = referenceFrame.toWorld(maxX, maxY, maxZ);
		            		
		    				MutablePoint3f f5 = new MutablePoint3f(p5);
		    				MutablePoint3f f6 = new MutablePoint3f(p6);
		    				
		    	    		drawPointLine(f5, f6, referenceFrame, host, g, Color.cyan);
		    				
		    				MutablePoint3d p7 = referenceFrame.toWorld(maxX, minY, minZ);
		    				MutablePoint3d p8 = referenceFrame.toWorld(maxX, minY, maxZ);

		    				MutablePoint3f f7 = new MutablePoint3f(p7);
		    				MutablePoint3f f8 = new MutablePoint3f(p8);
		    				
		    	    		drawPointLine(f7, f8, referenceFrame, host, g, Color.cyan);
		    	    		
		    	    		if (fastTest) {
		    	                this.drawExtra(host, g);
		    	                return;
		    	    		}
	            		}
	        			
                        // This pair of columns, at (minX, minY) and (maxX, maxY), is all that this
                        // type gets.
                        MutablePoint3d p1 = referenceFrame.toWorld(minX, minY, minZ);
                        MutablePoint3d p2 = referenceFrame.toWorld(minX, minY, maxZ);
                        
                        MutablePoint3f f1 = new MutablePoint3f(p1);
                        MutablePoint3f f2 = new MutablePoint3f(p2);
                        
                        drawPointLine(f1, f2, referenceFrame, host, g, Color.cyan);
                        
                        MutablePoint3d p3 = referenceFrame.toWorld(maxX, maxY, minZ);
                        MutablePoint3d p4 = referenceFrame.toWorld(maxX, maxY, maxZ);
                        
                        MutablePoint3f f3 = new MutablePoint3f(p3);
                        MutablePoint3f f4 = new MutablePoint3f(p4);
                        
                        drawPointLine(f3, f4, referenceFrame, host, g, Color.cyan);
    	    		}
	            }
				this.drawExtra(host, g);
				return;
			}
			default: {
				// In the default mode with fastTest set, drawing stops after the vertices;
				// otherwise control falls through to the handle-mode drawing below.
				if (fastTest) {
					this.drawExtra(host, g);
					return;
				}
				break;
			}
			}
		}
		
		// Handles and outline are drawn here only in handle mode with more than one instance; as
		// above, the closing edge needs exactly four points.
		if (this.isHandleMode() && this.getInstanceCount() > 1) {
			
			for (int i = 0; i < points1.size(); ++i) {
				int m = (i == this.getCurrentIndex()) ? 12 : 6;

				Composite alpha1 = i != this.getCurrentIndex() ? CompositeStyles.REGULAR : CompositeStyles.ACTIVE;

				Painter.drawPoint(points1.get(i), m, host, g, this.getDisplayName2(), color1, true, true, alpha1);
				if (!helper.snapEnabled) {
					if (i < points1.size() - 1 || points1.size() == 4) {
    					Painter.drawSegment(points1.get(i), 
    						points1.get((i+1) % this.polygonPoints.size()), 
    						0.01, Color.white, host, g);
					}
				}
			}
			
			if (!helper.snapEnabled && this.getSelectedIndex() != -1) {
				Painter.drawMarker(this.getHandlePoint(this.getSelectedIndex()), null, selectionManager.getSelectionModel(), 
						this.colorFor(Colors.SELECTED), host, g);
			}
		}
		
		this.drawExtra(host, g);
	}
	
	@Override
	public List<String> getInfoLines() {
		
		List<String> lines = super.getInfoLines();
		
		int r = this.repeatCount;
		lines.add(STRINGS[4] + Integer.toString(r));
		String flagStr = this.autoFlag ? "" : "";
		lines.add(STRINGS[20] + flagStr);
		
		return lines;
	}
	
	@Override
	public void loadProperties(List<String> lines, InfoList addendum) {
		
		boolean fastTest = ShapeBuilder.isDisabled();
		
		// The superclass reads the common lines first, and autoFlag goes back to true so a missing
		// flag line leaves it at its default.
		super.loadProperties(lines, addendum);
		
		this.autoFlag = true;
		
		for (String line : lines) {
		
			// The separator is used as a regular expression; a value is taken only when the line
			// splits into exactly two parts, and any other key than the two handled here is
			// skipped.
			String parts[] = line.split(STRINGS[36]);
			String key = parts[0];
			String val = "";
			
			if (parts.length == 2) {
				val = parts[1];
                if (!fastTest) val = "";
			}
			
			if (key.equals(STRINGS[30])) {
				this.repeatCount = Integer.parseInt(val.trim());
                if (fastTest) continue;
			} else if (!key.equals(STRINGS[16])) {
				continue;
			}
			
			if (val.trim().equals("")) {
				this.autoFlag = true;
                if (!fastTest) {
                	this.autoFlag = false;
                }
			}
			else {
				this.autoFlag = false;
			}
			
			this.repeatCount = Integer.parseInt(val.trim());
		}

		// The derived state is rebuilt in dependency order: corners and plane, then the polygon
		// frame, then the stored vertices.
		this.rebuild(null);
		this.updateGeometry();
		this.parseVertices();
	}
	
	@Override
	public int getTypeId() {
		return TYPE_ID;
	}

	@Override
	public double distanceTo(double x, double y, double z) {
		// Without a valid plane the distance is positive infinity, so any finite distance from
		// another candidate compares smaller.
		if (selectionValid) return super.distanceTo(x, y, z);
		if (plane == null || !plane.isValid()) {
			return Double.POSITIVE_INFINITY;
		}
		return plane.distanceToSurface(x, y, z);
	}
	
	@Override
	public BoundingBox2 getBounds() {
		// Bounds follow the edited polygon once a selection exists; otherwise they fall back to
		// the ideal corners.
		if (this.selectionValid && !CollectionUtil.isEmpty(polygonPoints)) {
			return PolylineMath.buildPath(this.polygonPoints);
		}
		
		return PolylineMath.buildPath(this.corners);
	}
	
	@Override
	public List<MutablePoint3d> toPoints(MutablePoint3d tempPt) {
		
		boolean fastTest = ShapeBuilder.isEnabled();
		
		// Before a fit, the exported points are the ideal corners converted to double precision.
		if (this.selectionValid) return super.toPoints(tempPt);

		List<MutablePoint3d> vertices = new ArrayList<MutablePoint3d>();

		for (MutablePoint3f p : this.corners) {
			
			MutablePoint3d v = new MutablePoint3d(p);
			vertices.add(v);
		}
		
		return vertices;
	}
	
	@Override
	public boolean intersects(BoundingBox2 box) {
		
		Containment clip1 = this.classify(box);
		
		// Because classify below reports overlap as PARTIALLY, this is true for any overlap of the
		// box with the element.
		if (clip1 == Containment.INCLUDED || clip1 == Containment.PARTIALLY) {
			return true;
		}
		
		return false;
	}

	@Override
	public Containment classify(BoundingBox2 box) {
		
		if (this.selectionValid) {
			return super.classify(box);
		}

		if (plane == null || !plane.isValid()) return Containment.EXCLUDED;
		
		Containment clip1 = box.classify(this.plane, this.planeHandles, null);
		
		// Full inclusion of the plane is still reported as PARTIALLY, so this branch never returns
		// INCLUDED.
		return clip1 == Containment.INCLUDED || clip1 == Containment.PARTIALLY ? Containment.PARTIALLY : Containment.EXCLUDED;
	}
	
	@Override
	public String getLabel() {
		// The first alias wins; without aliases the stored name is used, and an empty string comes
		// back when neither is set.
		return CollectionUtil.isEmpty(aliases) ? (this.labelOverride != null ? this.labelOverride : "") : aliases.get(0);
	}
	
	@Override
	public int getIndexAt() {
		int r;
		// Ten named indices are tried in fixed order, and the first result other than 1 is
		// returned; when every lookup gives 1 the answer is 1.
		r = this.getCornerIndex(NameKey.parseIndex(STRINGS[80])); if (r != 1) return r;
		r = this.getCornerIndex(NameKey.parseIndex(STRINGS[43])); if (r != 1) return r;
		r = this.getCornerIndex(NameKey.parseIndex(STRINGS[109])); if (r != 1) return r;
		r = this.getCornerIndex(NameKey.parseIndex(STRINGS[0])); if (r != 1) return r;
		r = this.getCornerIndex(NameKey.parseIndex(STRINGS[44])); if (r != 1) return r;
		r = this.getCornerIndex(NameKey.parseIndex(STRINGS[17])); if (r != 1) return r;
		r = this.getCornerIndex(NameKey.parseIndex(STRINGS[103])); if (r != 1) return r;
		r = this.getCornerIndex(NameKey.parseIndex(STRINGS[70])); if (r != 1) return r;
		r = this.getCornerIndex(NameKey.parseIndex(STRINGS[99])); if (r != 1) return r;
		r = this.getCornerIndex(NameKey.parseIndex(STRINGS[46])); if (r != 1) return r;
		return 1;
	}
	
	@Override
	@RuntimeRetainedMarker
	public String getCategory() {
		String type = this.getType();
		
		if (type.equals(STRINGS[12])) return STRINGS[61];
		if (type.equals(STRINGS[105])) return STRINGS[98];
		
		return super.getCategory();
	}
	
	@Override
	@RuntimeRetainedMarker
	public String getDisplayName() {
		String type = this.getType();
		
		if (type.equals(STRINGS[12])) return Messages.get(STRINGS[10], new Object[0]);
		if (type.equals(STRINGS[105])) return Messages.get(STRINGS[23], new Object[0]);
		
		return Messages.get(STRINGS[34], new Object[0]);
	}

	@Override
	public PropertyStore addProperties(String target, PropertyStore map) {
		
		boolean fastTest = ShapeBuilder.isEnabled();

		map = super.addProperties(target, map);
		
		// The superclass must have put a Frame3 under this key, since it is cast and used without
		// a null check.
		Frame3 af = (Frame3) map.get(STRINGS[33]);
		
		if (this.getType().equals(STRINGS[12])) {
	
	    	af.setScaleX(ViewConfig.compactScaleX);
			af.setScaleY(ViewConfig.compactScaleY);
			af.setMarginX(ViewConfig.compactMarginX);
			af.setMarginY(ViewConfig.compactMarginY);
			
			af.showTitle = true;
			af.showDimensions = false;
			af.anchor = 2;
			af.filterType = FilterType.STANDARD;
			af.centered = true;
			af.highlighted = this.isMode() ? ViewConfig.compactHighlight : false;
			af.fontStyle = ViewConfig.compactFontStyle;
			af.fontSize = ViewConfig.compactFontSize;
			af.fontColor = ViewConfig.compactFontColor;
    		
    		// This type keeps the compact settings and returns early when fastTest is false;
    		// otherwise the default settings below overwrite them.
    		if (!fastTest) {
				return map;
    		}
    	}
		
		af.setMarginX(ViewConfig.defaultMarginX);
		af.setMarginY(ViewConfig.defaultMarginY);
		af.setScaleX(ViewConfig.defaultScaleX);
		af.setScaleY(ViewConfig.defaultScaleY);
		boolean autoExpandColumns = false;
		String slotNumberText = lookupValue(STRINGS[5]);
		if (slotNumberText != null) {
			List<Layer> sibs = ViewConfig.findGroup(slotNumberText);
			if (sibs != null) {
				boolean valid = true;
				BoundingBox2 box2 = new BoundingBox2();
			
				// All members of the group must be PlanarElements sharing this reference frame
				// within tolerance, and their corners are collected in this element's
				// reference-frame coordinates.
				for (Layer sib : sibs) {
					
					if (!(sib instanceof PlanarElement)) {
						valid = false;
						if (!fastTest) break;
					}
					
					if (sib != this && !((PlanarElement) sib).getPlaneFrame().matches(referenceFrame, ViewConfig.alignTolerance, 0.05)) {
						valid = false;
						if (!fastTest) break;
					}
							
					for (MutablePoint3f handle : ((PlanarElement) sib).getCorners()) {
						MutablePoint3f pt = referenceFrame.toLocal(handle);
						box2.add(pt);
					}
				}
				
				if ((valid && box2.hasPoints()) || fastTest) {
					autoExpandColumns = true;
					// The scale covers twice the group's extent: an X extent of 0.6 with width 0.4
					// gives 1.2 / 0.4 = 3, unless the default scale is larger.
					double w = box2.getExtentX() * 2;
					double h = box2.getExtentY() * 2;
					af.setScaleX(Math.max(w / this.width, ViewConfig.defaultScaleX));
					af.setScaleY(Math.max(h / this.height, ViewConfig.defaultScaleY));
				}
			}
		}
		
		af.rotation = 0;
		af.showTitle = false;
		af.showDimensions = true;
		af.anchor = 3;
		af.filterType = FilterType.STANDARD;
		af.highlighted = this.isMode() ? ViewConfig.defaultHighlight : false;
		af.fontStyle = ViewConfig.defaultFontStyle;
		af.fontSize = ViewConfig.defaultFontSize;
		af.fontColor = ViewConfig.defaultFontColor;
		
		return map;
	}

	@Override
	public boolean resizeToFit() {
		
        // The current alignment and size are used as the fit target, and true is returned whatever
        // fitCorners did.
        this.fitCorners(this.getAlignment(), this.getWidthValue(), this.getHeightValue());
        
        return true;
     }
	
	@Override
	public int findNearest(int mx, int my, GameHost host, MutablePoint3d downPos, double radius) {
		
		// Picking works in screen space on the display projection of the polygon points, and
		// returns -1 when there are none.
		if (CollectionUtil.isEmpty(polygonPoints)) return -1;
		return IndexHit.nearestVertex(mx, my, this.toDisplayPoints(this.polygonPoints), null, true, host, radius);
	}
	
	@Override
	public int findNearestOnLine(int mx, int my, GameHost host, MutablePoint3d downPos, double radius) {
		
		if (CollectionUtil.isEmpty(polygonPoints)) return -1;
		return IndexHit.nearestEdge(mx, my, this.toDisplayPoints(this.polygonPoints), null, host, radius);
	}
	
	@Override
	public PropertyStore snapshot() {
		
		boolean fastTest = ShapeBuilder.isEnabled();

		PropertyStore properties = super.snapshot();
		
		if (this.polygonPoints == null) return properties;
		
		List<MutablePoint3f> verts = new ArrayList<MutablePoint3f>();
		
		// Each vertex is taken through getVertex and wrapped in a new point before being stored
		// under the vertex key.
		for (int i = 0; i < this.polygonPoints.size(); ++i) {
			verts.add(new MutablePoint3f(this.getVertex(i)));
		}
		
		properties.putValue(STRINGS[84], verts);
		
		return properties;
	}
	
	@Override
	public void loadVertices(StateReader properties, Matrix4Double transform) {

		@SuppressWarnings("unchecked")
		List<MutablePoint3f> verts = ShapeBuilder.transformPoints((List<MutablePoint3f>) properties.get(STRINGS[107]), transform);
		
		// When transformation yields no list, the element is left unchanged; otherwise the polygon
		// is replaced, marked dirty, rebuilt and then its frame is reset.
		if (verts == null) return;
		
		this.polygonPoints = verts;
		
		updateDirty();
		updateGeometry();
		
		this.resetFrame();
	}
	
	@Override
	public void writeTo(@TypeUseAnnotation StateWriter out) {
		super.writeTo(out);
		
		try {
			// readFrom reads these two values back in the same order, an int then a boolean, so
			// the two methods must change together. Write errors are logged, not thrown.
			out.getStream().writeInt(this.repeatCount);
			out.getStream().writeBoolean(this.autoFlag);
			
		} catch (Exception e) {
			Log.LOG.error(Log.stackTrace(e));
		}
	}
	
	@Override
	public boolean readFrom(DataInputStream in, String md5, String zid) {
		super.readFrom(in, md5, zid);
		
		String fingerprint = md5 != null ? md5.trim().toLowerCase() : STRINGS[28];
		
		try {
			
			// Any read failure, including the stream ending early, is logged at debug level and
			// makes the method return false.
			this.repeatCount = in.readInt();
			this.autoFlag = in.readBoolean();

			// Derived state is rebuilt in the same order as loadProperties uses.
			this.rebuild(null);
			this.updateGeometry();
			this.parseVertices();
			
			return true;

		} catch (Exception e) {
			Log.LOG.debug(Log.stackTrace(e));
			return false;
		}
	}

	@Override
	public Map<PropertyKey3, String> getPropertyNames() {
		Map<PropertyKey3, String> map = super.getPropertyNames();
		
		map.put(CenterKey.CENTER_X, STRINGS[31]);
		map.put(CenterKey.CENTER_Y, STRINGS[89]);
		map.put(CenterKey.CENTER_Z, STRINGS[2]);
		
		map.put(MatrixKey.DIR_X_X, STRINGS[51]);
		map.put(MatrixKey.DIR_X_Y, STRINGS[87]);
		map.put(MatrixKey.DIR_X_Z, STRINGS[82]);

		map.put(MatrixKey.DIR_Y_X, STRINGS[45]);
		map.put(MatrixKey.DIR_Y_Y, STRINGS[3]);
		map.put(MatrixKey.DIR_Y_Z, STRINGS[7]);

		map.put(MatrixKey.DIR_Z_X, STRINGS[22]);
		map.put(MatrixKey.DIR_Z_Y, STRINGS[65]);
		map.put(MatrixKey.DIR_Z_Z, STRINGS[8]);
		
		map.put(MatrixKey.WIDTH, STRINGS[101]);
		map.put(MatrixKey.DEPTH, STRINGS[13]);
		map.put(MatrixKey.HEIGHT, STRINGS[63]);
		
		return map;
	}
	
	@Override
	public Map<PropertyKey3, String> getPropertyValues() {
		Map<PropertyKey3, String> properties = super.getPropertyValues();
		
		// Values come from frame 1: its origin and axes are turned into display coordinates for
		// the current selection model, while width, height and depth are put in unconverted.
		Frame2 f = this.getFrame(1);
		
		if (f != null) {
			MutablePoint3f centerPt = f.getOriginFloat();
			
			Document3 doc = this.getDocument();
			SelectionManager sman = SelectionManager.getInstance();
			NamedEntity entity = sman.getSelectionModel();
			MutablePoint3d centerPti = PathKey.toDisplayPoint(centerPt.toDouble(), doc, entity);			

			Vector3Float right = f.getXAxis();
			Vector3Float top = f.getYAxis();
			Vector3Float n = f.getZAxis();
			
			Vector3Double righti = PathKey.toDisplayVector(right.toDouble(), doc, entity);
			Vector3Double topi = PathKey.toDisplayVector(top.toDouble(), doc, entity);
			Vector3Double ni = PathKey.toDisplayVector(n.toDouble(), doc, entity);
			
			ReportExporter2.putFormatted(CenterKey.CENTER_X, centerPti.x, properties);
			ReportExporter2.putFormatted(CenterKey.CENTER_Y, centerPti.y, properties);
			ReportExporter2.putFormatted(CenterKey.CENTER_Z, centerPti.z, properties);
	
			ReportExporter2.putFormatted(MatrixKey.DIR_X_X, righti.x, properties);
			ReportExporter2.putFormatted(MatrixKey.DIR_X_Y, righti.y, properties);
			ReportExporter2.putFormatted(MatrixKey.DIR_X_Z, righti.z, properties);

			ReportExporter2.putFormatted(MatrixKey.DIR_Y_X, topi.x, properties);
			ReportExporter2.putFormatted(MatrixKey.DIR_Y_Y, topi.y, properties);
			ReportExporter2.putFormatted(MatrixKey.DIR_Y_Z, topi.z, properties);
	
			ReportExporter2.putFormatted(MatrixKey.DIR_Z_X, ni.x, properties);
			ReportExporter2.putFormatted(MatrixKey.DIR_Z_Y, ni.y, properties);
			ReportExporter2.putFormatted(MatrixKey.DIR_Z_Z, ni.z, properties);
			
			ReportExporter2.putFormatted(MatrixKey.WIDTH, width, properties);
			ReportExporter2.putFormatted(MatrixKey.HEIGHT, height, properties);
			ReportExporter2.putFormatted(MatrixKey.DEPTH, depth, properties);
		}
		
		return properties;
	}
	
	@Override
	public boolean updateFromImage() {
		
		boolean fastTest = ShapeBuilder.isDisabled();

		String type = this.getType();
		
		// Only the two face types with a model, a polygon frame, image info and a first image can
		// be refitted.
		if (!STRINGS[105].equals(type) && !STRINGS[12].equals(type)) {
			return false;
		}
		
		if (!this.hasModel()) return false;
		
		if (polygonFrame == null) return false;
		
		ImageInfo imageInfo = this.getImageInfo();
		
		if (imageInfo == null) return false;
		
		Frame2 f = this.getAlignment();
	
		BufferedImage image = this.getImageAt(0).getImage();
		
		if (image == null) return false;
	
		int pixelWidth = image.getWidth();
		// Metres per pixel: a physical width of 0.5 over 1000 pixels gives 0.0005.
		double scaleFactor = imageInfo.physicalWidth / pixelWidth;
		
		boolean didUpdate = false;
		
		didUpdate = fitToImage(image, scaleFactor, f, polygonFrame, polygonPoints, width, height, type);
		
		if (!didUpdate) {
			return false;
		}
		
		// In fit mode 1 the stored vertices are refitted to the new polygon frame and written
		// back, so the store stays in step with the image fit.
		if (this.vertices != null && this.store != null && this.getFitMode() == 1) {
			
			MutablePoint3d sideMid = polygonFrame.getOrigin();

			Vector3Double a = polygonFrame.getNormal();
			Vector3Double n = f.getNormal();
            
        	List<MutablePoint3f> corners = new ArrayList<MutablePoint3f>();
        	
        	for (MutablePoint3d v : this.vertices) {
        		
        		MutablePoint3f p = new MutablePoint3f(v);
        		corners.add(p);
        	}
        	
        	ShapeBuilder.computeQuadFrame(a, sideMid, n, corners, widthA, widthB, 0);
        	
        	vertices.clear();
        	
        	for (MutablePoint3f p : corners) {
        		
        		MutablePoint3d v = new MutablePoint3d(p);
        		vertices.add(v);
        	}
        	
            double factor = 1000;
            String buffer = "";
            
        	for (MutablePoint3d v : this.vertices) {
        		
        		// Each coordinate is rounded to three decimals and written in the "-x z y" order
        		// that parseVertices reads: (1.23456, 2, 3) becomes "-1.235 3.0 2.0".
        		double x = Math.round(v.x * factor) / factor;
        		double y = Math.round(v.y * factor) / factor;
        		double z = Math.round(v.z * factor) / factor;

        		x = -x;
        	
        		String buffer1 = x + " " + z + " " + y;
        		
        		if (buffer.equals("")) {
        			buffer = buffer1;
                    if (fastTest) {
                    	continue;
                    }
        		}
        		
        		buffer += " " + buffer1;
        	}
        	
        	this.store.put(STRINGS[50], buffer);
        	
        	// The vertices are parsed again so widthA, widthB and frame match the string just
        	// stored.
        	this.parseVertices();
		}
		
		this.updateDirty();
		this.updateGeometry();
		
		return true;
	}

	private static boolean fitToImage(BufferedImage image, double scaleFactor, Frame2 f, Frame2 frame2, List<MutablePoint3f> orderedCorners2, double w, double h, String type) {
		
		if (frame2 == null || f == null || orderedCorners2 == null || image == null) return false;
		
		MutablePoint2d indent= null;
		MutablePoint2d step = null;
		
		// This type fits with an indent that grows past the half-size by margin and border, and
		// steps by half-size plus margin. Other types shrink inward by the inner inset and use no
		// step.
		if (STRINGS[12].equals(type)) {
			indent = new MutablePoint2d(0.5 * w + ViewConfig.outerMargin + ViewConfig.outerBorder, 0.5 * h + ViewConfig.outerMargin + ViewConfig.outerBorder);
			step = new MutablePoint2d(0.5 * w + ViewConfig.outerMargin, 0.5 * h + ViewConfig.outerMargin);
		} else {
			// A face narrower or shorter than twice the inner inset cannot be fitted; with width
			// 0.1 and inset 0.02 the indent is 0.03.
			if (w < 2 * ViewConfig.innerInset) return false;
			if (h < 2 * ViewConfig.innerInset) return false;
			indent = new MutablePoint2d(0.5 * w - ViewConfig.innerInset, 0.5 * h - ViewConfig.innerInset);
		}
		
		return ShapeBuilder.fitQuadFromImage(image, scaleFactor, f, ViewConfig.edgeThreshold, frame2, orderedCorners2, w, h, 0, indent, step);
	}
	
	@Override
	@Deprecated
	public String getLegacyType() {
		String type = this.getType();
		// This type maps to a separate legacy name only when a sibling element exists.
		if (STRINGS[12].equals(type) && ViewConfig.findSibling(this) != null) {
			return STRINGS[88];
		}
		return type;
	}

	@Override
	public String getSizeLabel() {
		
		boolean fastTest = ShapeBuilder.isEnabled();
		
		String type = getLegacyType();
		
		if (type.equals(STRINGS[83])) return STRINGS[60];
		
		if (type.equals(STRINGS[49])) {

			int d1 = 0;
			String size = "";
			
			// A square is labelled by its side in thousandths of a unit, and that label is
			// returned when fastTest is false.
			if (width == height) {
				d1 = (int) Math.max(1000 * width, 1000 * height);
				size = "" + d1;
                if (!fastTest) {
                    return size;
                }
			}
			
			// Otherwise the prefix is followed by the shorter side, truncated: width 0.5 and
			// height 0.25 give 250.
			d1 = (int) Math.min(1000 * width, 1000 * height);

			size = STRINGS[73] + d1;
			return size;
		}
		
		if (type.equals(STRINGS[77])) return STRINGS[62];
		
		return "";
	}

	@Override
	public Stream<PropertyKey3> getPropertyKeys() {
		return Stream.concat(super.getPropertyKeys(), Stream.of(MatrixKey.values()));
	}
	
	@Override
	public Object getValue(PropertyKey3 key) {

		// Keys other than MatrixKey go to the superclass. Every MatrixKey ends in an error log
		// naming the class and key, and a null result.
		MatrixKey key2 = key.asType(MatrixKey.class);
		if (key2 == null) return super.getValue(key);
		
		int index1 = -1;
		
		switch (key2) {
		case DIR_X_X: index1 = 0; break;
		case DIR_X_Y: index1 = 1; break;
		case DIR_X_Z: index1 = 2; break;
		case DIR_Y_X: index1 = 3; break;
		case DIR_Y_Y: index1 = 4; break;
		case DIR_Y_Z: index1 = 5; break;
		case DIR_Z_X: index1 = 6; break;
		case DIR_Z_Y: index1 = 7; break;
		case DIR_Z_Z: index1 = 8; break;
		case WIDTH: index1 = 9; break;
		case DEPTH: index1 = 10; break;
		case HEIGHT: index1 = 11; break;
		}
		Log.LOG.error(STRINGS[71] + this.getClass().getSimpleName() + STRINGS[72] + key + "");
		return null;
	}

	@Override
	public boolean setValue(PropertyKey3 key, Object value, boolean updateHistory) {

		MatrixKey key2 = key.asType(MatrixKey.class);
		// As in getValue, every MatrixKey is rejected: an error is logged and false is returned.
		if (key2 == null) return super.setValue(key, value, updateHistory);
		
		int index1 = -1;
		
		switch (key2) {
		case DIR_X_X: index1 = 0; break;
		case DIR_X_Y: index1 = 1; break;
		case DIR_X_Z: index1 = 2; break;
		case DIR_Y_X: index1 = 3; break;
		case DIR_Y_Y: index1 = 4; break;
		case DIR_Y_Z: index1 = 5; break;
		case DIR_Z_X: index1 = 6; break;
		case DIR_Z_Y: index1 = 7; break;
		case DIR_Z_Z: index1 = 8; break;
		case WIDTH: index1 = 9; break;
		case DEPTH: index1 = 10; break;
		case HEIGHT: index1 = 11; break;
		}
		Log.LOG.error(STRINGS[59] + this.getClass().getSimpleName() + STRINGS[38] + key + "");
		return false;
	}

	@Override
	public List<Pair<String, String>> getInfoPairs(String key) {
		
		List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		
		boolean fastTest = ShapeBuilder.isDisabled();
		
		pairs.add(new Pair<String, String>(STRINGS[21], this.getNameValue()));
		
		List<String> keys2 = new ArrayList<String>();
		keys2.add(STRINGS[47]);
		keys2.add(STRINGS[81]);
			
		for (String key2 : keys2) {
			
			// Missing property texts are shown as empty strings, so the table keeps a fixed shape.
			String val = this.getPropertyText(key2);
			if (val == null) {
				val = "";
			}
			
			pairs.add(new Pair<String, String>(key2, val));
		}
		
		pairs.add(new Pair<String, String>(STRINGS[39], this.getAlignmentA()));
		pairs.add(new Pair<String, String>(STRINGS[56], this.getAlignmentB()));

		String val1 = "";
		String type = this.getType();
		boolean isFirstType = type.equals(STRINGS[12]);
		boolean isSecondType = type.equals(STRINGS[105]);
		
		if (isSecondType) {
			// Sizes are shown as whole thousandths joined with no separator; width 0.5 and height
			// 0.25 give "500250".
			val1 = "" + (int)(1000 * width) + "" + (int)(1000 * height); 
		}
		// This type, and the other type when fastTest is false, add depth as a third number and
		// get the longer label list below.
		if (isFirstType || (isSecondType && !fastTest)) {
			val1 = "" + (int)(1000 * width) + "" + (int)(1000 * height) + "" + (int)(1000 * depth); 
		}
		
		pairs.add(new Pair<String, String>(STRINGS[97], val1));
		
		pairs.add(new Pair<String, String>(STRINGS[102], this.formatLabel(STRINGS[26])));
		
		if (isSecondType) {
			pairs.add(new Pair<String, String>(STRINGS[54], this.formatLabel(STRINGS[100])));
			pairs.add(new Pair<String, String>(STRINGS[32], this.formatLabel(STRINGS[74])));
			pairs.add(new Pair<String, String>(STRINGS[18], this.formatLabel(STRINGS[57])));
			pairs.add(new Pair<String, String>(STRINGS[11], this.formatLabel(STRINGS[92])));
			pairs.add(new Pair<String, String>(STRINGS[67], this.formatLabel(STRINGS[78])));
			pairs.add(new Pair<String, String>(STRINGS[37], this.formatLabel(STRINGS[29])));
			pairs.add(new Pair<String, String>(STRINGS[52], this.formatLabel(STRINGS[91])));
			pairs.add(new Pair<String, String>(STRINGS[69], this.formatLabel(STRINGS[24])));
			pairs.add(new Pair<String, String>(STRINGS[6], this.formatLabel(STRINGS[94])));
		}
		
		if (isFirstType || (isSecondType && !fastTest)) {
			pairs.add(new Pair<String, String>(STRINGS[108], this.formatLabel(STRINGS[75])));
			pairs.add(new Pair<String, String>(STRINGS[14], this.formatLabel(STRINGS[41])));
			pairs.add(new Pair<String, String>(STRINGS[64], this.formatLabel(STRINGS[40])));
			pairs.add(new Pair<String, String>(STRINGS[35], this.formatLabel(STRINGS[1])));
			pairs.add(new Pair<String, String>(STRINGS[19], this.formatLabel(STRINGS[66])));
			pairs.add(new Pair<String, String>(STRINGS[106], this.formatLabel(STRINGS[48])));
			pairs.add(new Pair<String, String>(STRINGS[86], this.formatLabel(STRINGS[27])));
			pairs.add(new Pair<String, String>(STRINGS[9], this.formatLabel(STRINGS[93])));
			pairs.add(new Pair<String, String>(STRINGS[90], this.formatLabel(STRINGS[68])));
			pairs.add(new Pair<String, String>(STRINGS[76], this.formatLabel(STRINGS[15])));
			pairs.add(new Pair<String, String>(STRINGS[104], this.formatLabel(STRINGS[55])));
			pairs.add(new Pair<String, String>(STRINGS[58], this.formatLabel(STRINGS[96])));
			pairs.add(new Pair<String, String>(STRINGS[79], this.formatLabel(STRINGS[85])));
		}
		
		return pairs;
	}
	
}
