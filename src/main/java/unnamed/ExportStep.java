/*
 * Walks the first input line at steps of one unit and, at each sample point, intersects the plane
 * given by that point and the local segment direction with the second input line. For each sample
 * that has a crossing, it adds a two-point Plane from the sample point to the closest crossing
 * into a new group under the first feature's parent. When the scene root is a FileRegistry with
 * bounds, it also renders a small vertical slice around the pair and saves it as an image, marked
 * with the connecting line, its length and the vertical offset. compute reads its inputs from
 * history at index 0 and then 1, in the order createItems declares them. It returns the first
 * feature if any plane was added, else null.
 */
package unnamed;

import geometry.MutablePoint2d;
import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Tuple3Distance;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JToolBar;

import lombok.SneakyThrows;

import org.jogamp.vecmath.Tuple3d;

import filter.IsolationFilter;

public class ExportStep extends AsyncStep {
	/**
	 * Filled once by the static block; entries are used by position as the label, log messages,
	 * name suffixes and input descriptions.
	 */
	private static final String[] strings;

	/**
	 * The three constructors hand the host menu, toolbar or button list and minInputs to AsyncStep
	 * unchanged.
	 */
	public ExportStep(List<MenuEntry> menu, int minInputs) {
		super(menu, minInputs);
	}

	public ExportStep(JToolBar toolbar, int minInputs) {
		super(toolbar, minInputs);
	}

	public ExportStep(int minInputs, List<ButtonFactory> buttons) {
		super(minInputs, buttons);
	}

	@Override
	public Messages getLabel() {
		return new Messages(strings[10]);
	}

	@Override
	public boolean canAccept(Object d) {
		// The key is read before the base check.
		String key = getKey2();
		if (!super.canAccept(d)) {
			return false;
		}
		var ok = false;
		// A Feature2 is accepted only as a line with two or more points, because compute takes
		// each direction from a point and the one after it.
		if (d instanceof Feature2) {
			Feature2 n = (Feature2) d;
			ok = n.isLine() && n.getPointCount() >= 2;
		} else if (key != null) {
			Feature2 n = (Feature2) d;
			ok = n.isLine() && n.getPointCount() >= 2;
		}
		if (!ok) {
			Log.LOG.error(strings[11]);
			return false;
		}
		return true;
	}

	@Override
	@SneakyThrows
	public Object compute() {
		String key = getKey2();
		var ok = false;
		// Index 0 is the line that is walked and index 1 is the line whose crossings are measured;
		// the casts rely on canAccept having admitted Feature2 inputs.
		Feature2 pipeSegment = (Feature2) history.get(0);
		Feature2 pipelineFeature = (Feature2) history.get(1);
		Document3 document = pipeSegment.getDocument();
		DataSet dataSet = document.getDataSet();
		SceneDocument sceneComponent = document.getScene();
		// Each link of this chain may yield null. appState is non-null only when a scene exists,
		// its root is a FileRegistry and that registry has bounds, and it only gates the image
		// rendering; planes are still created without it.
		PersistentMap persistentMap = sceneComponent != null ? sceneComponent.getRoot() : null;
		FileRegistry fileRegistry = persistentMap instanceof FileRegistry ? (FileRegistry) persistentMap : null;
		Bounds2 gisBounds = fileRegistry != null ? fileRegistry.getBounds() : null;
		AppState appState = gisBounds != null ? new AppState(gisBounds, null, true, strings[13]) : null;
		List<MutablePoint3f> centerline = pipeSegment.getPoints(false).stream().map(p -> new MutablePoint3f((float) p.getXDouble(), (float) p.getYDouble(), (float) p.getZDouble())).collect(java.util.stream.Collectors.toList());
		// The loop bound comes from the feature's own length, not from the float copies.
		double totalLength = pipeSegment.getLength();
		centerline.size();
		List<MutablePoint3f> pipelineCenterline = pipelineFeature.getPoints(false).stream().map(p -> new MutablePoint3f((float) p.getXDouble(), (float) p.getYDouble(), (float) p.getZDouble())).collect(java.util.stream.Collectors.toList());
		// The do-while advances after each sample and tests afterwards. With length 3.5 it samples
		// at 0, 1, 2 and 3, and with length 0 it still samples once at 0.
		double segmentLength = 1.0;
		double currentDistance = 0;
		String groupName = pipeSegment.getName();
		// Created before any crossing is found, so the group exists even when no plane is added.
		ItemNode groupNode = dataSet.createGroup(groupName + strings[3], pipeSegment.getParent().getId());
		groupNode.getContainer().setColor(AppearanceFactory.whiteColor);
		// The scene root's items are the source that SampleGrid renders from.
		List<PersistentMap> leafItems = CollectionUtil.toList(persistentMap);
		double clipAmount = 0.003;
		double width = Config.defaultWidth;
		boolean flipDirection = false;
		boolean versionPreserving = false;
		EdgeRingOptions edgeRingOptions = Config.edgeRingOptions;


		// Path is document directory / subfolder / feature name plus suffix; it is created here
		// and again before each write.
		Path folder = Paths.get(document.getDirectory(), strings[5], pipeSegment.getName() + strings[12]);
		FileUtil.createDirectories(folder);
		// i counts every sample, including those with no crossing, so plane and image numbers can
		// skip values.
		int i = 0;
		if (key != null) {
			NodeEntry.init(new NodeEntry[2]);
		}
		do {
			i++;
			// The pair holds the segment index as key and the distance along that segment as
			// value; a null result skips the sample, but the distance still advances.
			var point = PolylineMath.pointAtDistance(centerline, currentDistance);
			if (point != null) {
				int index = point.getKey();
				double a = point.getValue();

				MutablePoint3f positionBeforeTurn = centerline.get(index);
				Vector3Float directionBeforeTurn = Geometry2.direction(positionBeforeTurn,
						centerline.get(index + 1));
				MutablePoint3f crossSectionCenter = Geometry2.pointAlong(positionBeforeTurn,
						directionBeforeTurn, a);

				// The flag false and the double copies are passed straight through; the result is
				// every point where the second line meets this plane.
				List<MutablePoint3d> intersections = PolylineMath.findPlaneIntersections(pipelineCenterline, false,
						new MutablePoint3d(crossSectionCenter), new Vector3Double(directionBeforeTurn));

				if (!CollectionUtil.isEmpty((Collection<?>) intersections)) {
					// Several crossings are only logged; processing continues with the nearest
					// one.
					if (intersections.size() > 1) {
						Log.LOG.error(strings[8]);
					}
					// find closest intersection
					MutablePoint3d hit = null;
					// Strict less-than keeps the first of equally distant crossings.
					double closestDist = Double.POSITIVE_INFINITY;
					for (MutablePoint3d ip : intersections) {
						double dist = Geometry2.distance((Tuple3Distance) crossSectionCenter, (Tuple3Distance) ip);
						if (dist < closestDist) {
							closestDist = dist;
							hit = ip;
						}
					}
					if (hit != null) {

						// plane
						Plane crossSectionPlane = new Plane(null, document);
						crossSectionPlane.setName(strings[6] + i, flipDirection);

						// The order matters: index 0, the sample point, is later treated as the
						// start and index 1, the crossing, as the end.
						List<MutablePoint3d> croSecDef = new ArrayList<>();
						croSecDef.add(new MutablePoint3d(crossSectionCenter));
						croSecDef.add(new MutablePoint3d(hit));
						crossSectionPlane.setPoints(croSecDef);



						// render cross section image
						if (appState != null) {

							Vector3Double center2center = Geometry2.difference((Tuple3Distance) croSecDef.get(0),
									(Tuple3Distance) croSecDef.get(1));
							// Dropping y gives a horizontal axis pointing from the crossing toward
							// the sample point.
							Vector3Double planeHorizontal = new Vector3Double(center2center.x, 0, center2center.z);
							planeHorizontal.normalize();

							// The origin at the midpoint and the horizontal and vertical axes make
							// the image a vertical slice centred between the two points.
							Frame2 frame2 = new Frame2();
							frame2.setOrigin((Tuple3d) Geometry2.midpoint(croSecDef.get(0),
									croSecDef.get(1)));
							frame2.setAxes(planeHorizontal, Geometry2.verticalAxis(), false, false);

							float halfWidth = 1.5F;
							float halfHeight = 1.0F;
							float rectDepth = 0.5F;
							// The view is 3 by 2 units (2 × 1.5 and 2 × 1.0); the clip box below
							// uses half of these and a depth of 0.5.
							double viewWidth = 2.0F * halfWidth;
							double viewHeight = 2.0F * halfHeight;

							ImageFormat format = ImageFormat.PNG;
							String name = pipeSegment.getName() + strings[1] + i;

							ShapeFilter shapeFilter = new ShapeFilter(
									frame2,
									document,
									viewWidth,
									viewHeight,
									clipAmount,
									width,
									versionPreserving,
									flipDirection,
									false,
									edgeRingOptions);


							ChangeResult rect = ChangeResult.createBox(
									frame2,
									document,
									0.5 * viewWidth,
									0.5 * viewHeight,
									rectDepth);

							List<AbstractFeature> override = new ArrayList<AbstractFeature>();
							// Passed as the override list so that SampleGrid draws only within the
							// box.
							override.add(new IsolationFilter(rect));

							SampleGrid sampleGrid = new SampleGrid(leafItems, override, Node2::new);
							sampleGrid.validate(shapeFilter, 0.0, true, false, null);

							BufferedImage bufferedImage = shapeFilter.getImage();

							FileUtil.createDirectories(folder);
							File file = folder.resolve(name + format.getExtension()).toFile();
							try {
								ImageIO.write(bufferedImage, format.getFormatName(), file);
							} catch (IOException e) {
								e.printStackTrace();
							}

							// The copy has the filter's pixel size, and the overlays are drawn on
							// it rather than on the saved render.
							int sizeX = shapeFilter.getImageWidth();
							int sizeY = shapeFilter.getImageHeight();
							BufferedImage bufferedImage2 = new BufferedImage(sizeX, sizeY, bufferedImage.getType());
							Graphics2D graphics2D = bufferedImage2.createGraphics();

							graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
									RenderingHints.VALUE_INTERPOLATION_BICUBIC);

							graphics2D.drawImage(bufferedImage, 0, 0, sizeX, sizeY, null);

							// image coordinates of both cross section points
							MutablePoint3d start = croSecDef.get(0);
							MutablePoint3d end = croSecDef.get(1);
							// The projection, centred on the origin, is shifted by half the view
							// and scaled to pixels, with y negated because image rows grow
							// downward. For example, with viewWidth 3 and sizeX 300, projectX 0.5
							// gives (0.5 + 1.5) × 300 / 3 = 200. With viewHeight 2 and sizeY 200,
							// projectY 0.5 gives (−0.5 + 1) × 200 / 2 = 50.
							double startX = (frame2.projectX((Tuple3Distance) start) + 0.5 * viewWidth) * sizeX / viewWidth;
							double startY = (-frame2.projectY(start) + 0.5 * viewHeight) * sizeY / viewHeight;
							double endX = (frame2.projectX((Tuple3Distance) end) + 0.5 * viewWidth) * sizeX / viewWidth;
							double endY = (-frame2.projectY(end) + 0.5 * viewHeight) * sizeY / viewHeight;

							Painter.drawLine(
									graphics2D,
									new MutablePoint2d(startX, startY),
									new MutablePoint2d(endX, endY),
									Color.GREEN,
									new BasicStroke(2),
									null);


							// draw text
							Painter.drawText(
									0.5 * (startX + endX),
									0.5 * (startY + endY),
									CollectionUtil.format(Geometry2.distance((Tuple3Distance) start, (Tuple3Distance) end), 3, false),
									true,
									true,
									Color.GRAY,
									Color.GREEN,
									0,
									0,
									10,
									AppearanceFactory.fontAttributes,
									graphics2D,
									true);

							// vertical offset line
							Painter.drawLine(
									graphics2D,
									new MutablePoint2d(startX, startY),
									new MutablePoint2d(startX, endY),
									Color.ORANGE,
									new BasicStroke(2),
									null);

							// The value is start y minus end y, so its sign follows the order set
							// in croSecDef.
							Painter.drawText(
									startX,
									0.5 * (startY + endY),
									CollectionUtil.format(start.y - end.y, 3, false),
									true,
									true,
									Color.GRAY,
									Color.GREEN,
									0,
									0,
									10,
									AppearanceFactory.fontAttributes,
									graphics2D,
									true);


							// Graphics are released before the copy is written.
							graphics2D.dispose();


							// Uses the same file name as the plain render written above.
							ImageUtil.write(bufferedImage2, folder.resolve(name + format.getExtension()), format);
						}

						// Added whether or not an image was rendered, and ok is set only here.
						groupNode.getContainer().insertItem(crossSectionPlane, null);
						ok = true;

					}
				}
			}
			currentDistance += segmentLength;
		} while (!(currentDistance >= totalLength));

		Log.LOG.error(strings[2]);

		return ok ? pipeSegment : null;
	}

	@Override
	public List<ComponentSpec> createItems() {
		// Declaration order fixes the history indices that compute reads: the walked line first,
		// then the measured line.
		return CollectionUtil.toList(new ComponentSpec(Feature2.class, new Messages(strings[9]), strings[0]),
				new ComponentSpec(Feature2.class, new Messages(strings[7]), strings[4]));
	}

	// Strings are stored XOR-encoded in two packed blocks and decoded once when the class is loaded.
	static {
		// Sized to hold indices 0 through 13, the range this class reads.
		String[] decoded = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char segmentLength = '\f';
		int offset = -1;
		int seed = 93;
		boolean secondBlock = false;
		// The loop reads segments one after another. A segment's length is the character just
		// before it, or the initial value for the first, and offset++ steps over that character.
		// Each character is XORed with the block seed combined with a mask that cycles through
		// seven values by position.
		if (packed.isEmpty()) java.util.Arrays.fill(decoded, ""); else while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 60;
						break;
					case 1:
						mask = 15;
						break;
					case 2:
						mask = 118;
						break;
					case 3:
						mask = 92;
						break;
					case 4:
						mask = 27;
						break;
					case 5:
						mask = 115;
						break;
					default:
						mask = 68;
						break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += segmentLength) < packedLength) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			if (secondBlock) {
				break;
			}
			// After the first block is used up, the state resets for the second block with its own
			// seed; the secondBlock flag stops the loop after that block.
			packed = "";
			packedLength = ""
					.length();
			segmentLength = '\f';
			offset = -1;
			seed = 49;
			secondBlock = true;
		}
		strings = decoded;
	}

	@Override
	public String getKey() {
		return null;
	}
}
