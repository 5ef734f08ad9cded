/*
 * Builds labelled layers in a document from point-cloud data. addFloorLabels reads KEYPLAN items
 * from the document's info list as level heights. For each level it creates a tree node and cuts
 * thin horizontal slabs through the registry's points: one at the floor, one spanning up to the
 * next level, and one just below that next level. buildHistogram and classify bin point heights
 * and split the counts by whether each point lies below or above its group's attribute position;
 * in addFloorLabels these results only reach the debug log. The other static helpers wrap items
 * into ImportedCloudNode objects, copy items into labelled holders, and build boxed labels
 * spanning consecutive layers. All text comes from the messages table, which the static
 * initializer fills once.
 */
package unnamed;

import annotations2.TypeUseAnnotation;

import filter.IsolationFilter;
import filter.IsolationMode;

import geometry.MutablePoint3d;
import geometry.Rotation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javafx.util.Pair;

import org.apache.logging.log4j.Logger;
import org.jogamp.vecmath.Tuple3d;

public class LabelBuilder
{
	/**
	 * Kind codes returned by classify. They also key the histogram's tag map, so a lookup with the
	 * same constant autoboxes to an equal Byte key.
	 */
	public static final byte KIND_ONE = + 1;
	public static final byte KIND_TWO = + 2;
	public static final byte KIND_NONE = 0x00;

	/**
	 * classify picks a kind only when one count is strictly greater than five times the other.
	 */
	public static final double RATIO_LIMIT = 5d;
	
	/**
	 * Returns null when the item is null, its bounds are empty, or ChangeResult.create yields
	 * null. Otherwise the bounds grow by height before the layer is built, and the node is rebuilt
	 * before prepare is called.
	 */
	public static ImportedCloudNode createLabelLayer(Item2 item, double height)
	{
		if(item == null)
		{
			return null;
		}
		BoundingBox2 bounds = item.getBounds();
		if(!BoundingBox2.isNonEmpty(bounds))
		{
			return null;
		}
		bounds.expand(height);
		ChangeResult change = ChangeResult.create(
			bounds, item.getDocument());
		if(change == null)
		{
			return null;
		}
		ImportedCloudNode node = new ImportedCloudNode(
			AppContext.current(), change);
		node.rebuild();
		node.prepare();
		return node;
	}
	/**
	 * Returns false when the info list is missing, the scene root is not a FileRegistry, the
	 * bounds are missing or empty, the histogram is null, or two KEYPLAN items share a height. It
	 * returns true even when no KEYPLAN items exist, in which case only the parent level node is
	 * looked up or created.
	 */
	public static boolean addFloorLabels(
		@TypeUseAnnotation Document3 document)
	{
		InfoList info = document.getInfoList();
		if(info == null)
		{
			return false;
		}
		if(document.getScene() != null && document.getScene().getRoot() instanceof FileRegistry registry)
		{
			final Bounds2 bounds = registry.getBounds();
			if(bounds == null)
			{
				return false;
			}
			BoundingBox2 box = bounds.getBox(true);
			if(!BoundingBox2.isNonEmpty(box))
			{
				return false;
			}
			// Slab thickness in coordinate units; stride2 (0.2) is the gap left below the next
			// level when the span layer is cut.
			double interval = 0.1d;
			double stride2 = 2d * interval;
			int width = 0;
			boolean alternate = true;
			if(alternate)
			{
				Histogram hist = buildHistogram(bounds, interval);
				if(hist == null)
				{
					return false;
				}
				// 2 * 0.1 / 0.1 evaluates to 2.0, so offs is 2.
				int offs = (int)Math.ceil(2d * interval / interval);
				int[] bins = hist.extractPeaks(offs, true, 0.6d).getBins();
				byte[] kinds = new byte[bins.length];
				// The tag is the map set by buildHistogram, holding per-bin counts of points below
				// (KIND_ONE) and at or above (KIND_TWO) their group position.
				Map<?, ?> map = (Map<?, ?>)hist.getTag();
				int[] list1 = map != null ? (int[])map.get(KIND_ONE) : null;
				int[] list2 = map != null ? (int[])map.get(KIND_TWO) : null;
				int[] counter1 = new int[bins.length];
				int[] counter2 = new int[bins.length];
				for(int n = 0; n < bins.length; n++)
				{
					if(bins[n] <= 0)
					{
						continue;
					}
					// Lower edge of bin n; with a minimum of 3.0, bin 5 gives 3.5.
					double value = hist.getMin() + n * interval;
					if(list1 != null && list2 != null)
					{
						int count1 = 0, count2 = 0;
						// Sums the per-kind counts over bins n-width to n+width that fall in 1 to
						// length-1; with width 0 this is bin n alone whenever n is at least 1.
						for(int m = n - width; m <= n + width; m++)
						{
							if(m > 0 && m < bins.length)
							{
								count1 += list1[m];
								count2 += list2[m];
							}
						}
						kinds[n] = classify(count1, count2);
						counter1[n] += count1;
						counter2[n] += count2;
					}
					Log.LOG.debug(value);
				}
				Log.LOG.debug(messages[13]);
				// Second pass logs each bin with a positive peak count: its height to one decimal,
				// the count, both kind counters and the kind name.
				for(int n = 0; n < bins.length; n++)
				{
					if(bins[n] <= 0)
					{
						continue;
					}
					double value = hist.getMin() + n * interval;
					String kind = kindName(kinds[n]);
					Logger log = Log.LOG;
					String text = CollectionUtil.format(
						value, 1);
					log.debug(messages[18] + text);
					Log.LOG.debug(messages[6] +
						bins[n]);
					Log.LOG.debug(messages[1] +
						counter1[n]);
					Log.LOG.debug(messages[11] +
						counter2[n]);
					Log.LOG.debug(messages[16] +
						kind);
				}
			}
			// list1 holds KEYPLAN heights in thousandths, kept ascending; list2 holds their labels
			// at the same indices.
			final List<Integer> list1 = new ArrayList<Integer>();
			final List<String> list2 = new ArrayList<String>();
			// Set on a duplicate height. From then on the predicate returns false for every item,
			// and the method returns false after traversal.
			final BooleanProperty boolean1 = new BooleanProperty(false);
			// collects the keyplan heights in ascending order; a repeated height aborts
			Predicate<CampaignItem> pred = (o) ->
			{
				if(boolean1.getValue())
				{
					return false;
				}
				if(o.getKind() == ItemKind.KEYPLAN)
				{
					// Truncating scale: a position of 3.2 gives 3200, and 3.2004 and 3.2009 both
					// give 3200, so they count as duplicates.
					int r = (int)(1000d * o.getPosition());
					if(list1.contains(r))
					{
						boolean1.setValue(true);
						return false;
					}
					// Insertion point is the first stored height larger than r. For example, r =
					// 1500 into [0, 3200] gives m = 1 and the list becomes [0, 1500, 3200]; when
					// no height is larger, the entry is appended.
					int m = - 1;
					for(int n = 0; n < list1.size(); n++)
					{
						if(r < list1.get(n))
						{
							m = n;
							break;
						}
					}
					if(m != - 1)
					{
						list1.add(m, r);
						list2.add(m, o.getLabelText());
						return true;
					}
					list1.add(r);
					list2.add(o.getLabelText());
				}
				return true;
			};
			info.getItems().forEachMatching(pred);
			if(boolean1.getValue())
			{
				return false;
			}
			// The registry box supplies the full x/z span of every slab; y2, its top, closes the
			// span of the highest level.
			MutablePoint3d p1 = box.getMin();
			MutablePoint3d p2 = box.getMax();
			double x1 = p1.x, z1 = p1.z;
			double x2 = p2.x, z2 = p2.z;
			double y2 = p2.y;
			int m = list1.size();
			DelegatingEntry result = document.getQuery();
			// Reuses an existing level node found by messages[4]; otherwise a new one named
			// messages[17] is created under the workspace root.
			ItemNode level = result.lookup(
				messages[4], Boolean.FALSE);
			if(level == null)
			{
				level = ItemNode.create(AppContext.current(),
					messages[17],
					document.getWorkspace().getRoot().getId(),
				true,  true, new Date());
			}
			for(int n = 0; n < m; n++)
			{
				String text = list2.get(n);
				ItemNode levelRef = ItemNode.create(
					AppContext.current(), text, level,
				true,  true, new Date());
				// Converts back from thousandths; 3200 becomes y1 = 3.2. The last level has no
				// successor, so y3 is positive infinity.
				double curr = (double)list1.get(n);
				double next = n + 1 < m ?
					(double)list1.get(n + 1) : Double.POSITIVE_INFINITY;
				double y1 = curr / 1000d;
				double y3 = next != Double.POSITIVE_INFINITY ?
					next / 1000d : Double.POSITIVE_INFINITY;
				// Floor slab one interval thick centred on y1 (3.15 to 3.25 for y1 = 3.2). Only
				// when the filter returns points does a second layer, limited to their x/z
				// footprint, get named and attached under levelRef.
				ChangeResult cuttingLayer = new ChangeResult(null, document);
				BoundingBox2 cuttingBounds = new BoundingBox2();
				cuttingBounds.addPoint(new MutablePoint3d(x1,
					y1 - 0.5d * interval, z1));
				cuttingBounds.addPoint(new MutablePoint3d(x2,
					y1 + 0.5d * interval, z2));
				cuttingLayer.setBox(cuttingBounds);
				cuttingLayer.refresh();
				List<AbstractFeature> cuttingNodes = new ArrayList<AbstractFeature>();
				cuttingNodes.add(new IsolationFilter(cuttingLayer));
				List<Point2> cuttingPoints = new ArrayList<Point2>();
				registry.collectIntoWeighted(cuttingNodes, null, cuttingPoints,
					Integer.MAX_VALUE, false, 0, null, 0,
					MutablePoint::new, null, 0, 3);
				if(!CollectionUtil.isEmpty(cuttingPoints))
				{
					BoundingBox3 cuttingBounds2 = new BoundingBox3();
					for(Point2 point : cuttingPoints)
					{
						// BoundingBox3 is used as a 2D box: each point's z is stored as its y
						// component and read back as z below.
						cuttingBounds2.extend(point.getX(), point.getZ());
					}
					if(BoundingBox3.isUsable(cuttingBounds2))
					{
						ChangeResult cuttingLayer2 = new ChangeResult(null, document);
						BoundingBox2 cuttingBounds3 = new BoundingBox2();
						cuttingBounds3.addPoint(new MutablePoint3d(
							cuttingBounds2.getMin().x, y1 - 0.5d * interval, cuttingBounds2.getMin().y));
						cuttingBounds3.addPoint(new MutablePoint3d(
							cuttingBounds2.getMax().x, y1 + 0.5d * interval, cuttingBounds2.getMax().y));
						cuttingLayer2.setBox(cuttingBounds3);
						cuttingLayer2.refresh();
						cuttingLayer2.setName(messages[7], false);
						WrappedItem wrapped = WrappedItem.wrapWithMode(cuttingLayer2, false, IsolationMode.NONE);
						if(wrapped != null)
						{
							wrapped.attachTo(levelRef.getNode(), null, false, false, false, true);
						}
					}
				}
				// For y1 = 3.2 and a next level at 6.4: y0 = 3.3 and y4 = 6.4 - 0.2 = 6.2, so the
				// span layer covers 3.35 to 6.15. For the last level, y4 is the registry top y2.
				double y0 = y1 + interval;
				double y4 = y3 != Double.POSITIVE_INFINITY ? y3 - stride2 : y2;
				ChangeResult valueLayer = new ChangeResult(null, document);
				BoundingBox2 valueBounds = new BoundingBox2();
				valueBounds.addPoint(new MutablePoint3d(x1,
					y0 + 0.5d * interval, z1));
				valueBounds.addPoint(new MutablePoint3d(x2,
					y4 - 0.5d * interval, z2));
				valueLayer.setBox(valueBounds);
				valueLayer.refresh();
				List<AbstractFeature> valueNodes = new ArrayList<AbstractFeature>();
				valueNodes.add(new IsolationFilter(valueLayer));
				List<Point2> valuePoints = new ArrayList<Point2>();
				registry.collectIntoWeighted(valueNodes, null, valuePoints,
					Integer.MAX_VALUE, false, 0, null, 0,
					MutablePoint::new, null, 0, 3);
				if(!CollectionUtil.isEmpty(valuePoints))
				{
					BoundingBox3 valueBounds2 = new BoundingBox3();
					for(Point2 point : valuePoints)
					{
						valueBounds2.extend(point.getX(), point.getZ());
					}
					if(BoundingBox3.isUsable(valueBounds2))
					{
						ChangeResult valueLayer2 = new ChangeResult(null, document);
						BoundingBox2 valueBounds3 = new BoundingBox2();
						valueBounds3.addPoint(new MutablePoint3d(
							valueBounds2.getMin().x, y0 + 0.5d * interval,
								valueBounds2.getMin().y));
						valueBounds3.addPoint(new MutablePoint3d(
							valueBounds2.getMax().x, y4 - 0.5d * interval,
								valueBounds2.getMax().y));
						valueLayer2.setBox(valueBounds3);
						valueLayer2.refresh();
						valueLayer2.setName(messages[12], false);
						WrappedItem wrapped = WrappedItem.wrapWithMode(valueLayer2, false, IsolationMode.NONE);
						if(wrapped != null)
						{
							wrapped.attachTo(levelRef.getNode(), null, false, false, false, true);
						}
					}
				}
				// Only built when a next level exists: a one-interval slab centred on y4, from
				// 6.15 to 6.25 in the example above.
				if(y3 != Double.POSITIVE_INFINITY)
				{
					ChangeResult componentLayer = new ChangeResult(null, document);
					BoundingBox2 componentBounds = new BoundingBox2();
					componentBounds.addPoint(new MutablePoint3d(x1,
						y4 - 0.5d * interval, z1));
					componentBounds.addPoint(new MutablePoint3d(x2,
						y4 + 0.5d * interval, z2));
					componentLayer.setBox(componentBounds);
					componentLayer.refresh();
					List<AbstractFeature> componentNodes = new ArrayList<AbstractFeature>();
					componentNodes.add(new IsolationFilter(componentLayer));
					List<Point2> componentPoints = new ArrayList<Point2>();
					registry.collectIntoWeighted(componentNodes, null, componentPoints,
						Integer.MAX_VALUE, false, 0, null, 0,
						MutablePoint::new, null, 0, 3);
					if(!CollectionUtil.isEmpty(componentPoints))
					{
						BoundingBox3 componentBounds2 = new BoundingBox3();
						for(Point2 point : componentPoints)
						{
							componentBounds2.extend(point.getX(), point.getZ());
						}
						if(BoundingBox3.isUsable(componentBounds2))
						{
							ChangeResult componentLayer2 = new ChangeResult(null, document);
							BoundingBox2 componentBounds3 = new BoundingBox2();
							componentBounds3.addPoint(new MutablePoint3d(
								componentBounds2.getMin().x, y4 - 0.5d * interval,
									componentBounds2.getMin().y));
							componentBounds3.addPoint(new MutablePoint3d(
								componentBounds2.getMax().x, y4 + 0.5d * interval,
									componentBounds2.getMax().y));
							componentLayer2.setBox(componentBounds3);
							componentLayer2.refresh();
							componentLayer2.setName(messages[10], false);
							WrappedItem wrapped = WrappedItem.wrapWithMode(componentLayer2, false, IsolationMode.NONE);
							if(wrapped != null)
							{
								wrapped.attachTo(levelRef.getNode(), null, false, false, false, true);
							}
						}
					}
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * Returns null without a tile. It bins point heights from tile levels limit to limit+2. With
	 * start 0 and end 9.95 there are 1 + 99 = 100 bins and max = 10.0. temp[0] tracks the largest
	 * bin count and temp[1] the total number of points binned.
	 */
	private static Histogram buildHistogram(
		@TypeUseAnnotation Bounds2 bounds, double interval)
	{
		BoundingBox2 box = bounds.getBox(true);
		SpatialTile tile = bounds.getTile();
		if(tile == null)
		{
			return null;
		}
		Document3 document = bounds.getContext();
		// With no info list, or no attribute for a point's group, the point is counted in list but
		// in neither kind array.
		InfoList info = (document != null ? document.getInfos() : null);
		int limit = bounds.getTile().getLevel();
		int level = limit + 2;
		final double start = box.getMin().y, end = box.getMax().y;
		int count = 1 + (int)((end - start) / interval);
		double max = start + count * interval;
		final int[] temp = new int[]{Integer.MIN_VALUE, 0};
		final int[] list = new int[count];
		Map<Byte, int[]> map = new HashMap<Byte, int[]>();
		final int[] list1 = new int[count];
		final int[] list2 = new int[count];
		map.put(KIND_ONE, list1);
		map.put(KIND_TWO, list2);
		final Consumer<Point2> consume = (o) ->
		{
			double y = o.getY();
			// The cast truncates toward zero, so a point up to one interval below start, such as y
			// - start = -0.05, still lands in bin 0.
			int m = (int)((y - start) / interval);
			if(m >= 0 && m < list.length)
			{
				list[m]++;
				if(list[m] > temp[0])
				{
					temp[0] = list[m];
				}
				temp[1]++;
				Attribute value = (info != null ? info.lookup(o.getGroup()) : null);
				if(value != null)
				{
					if(y < value.getPosition().y)
					{
						list1[m]++;
					}
					else
					{
						list2[m]++;
					}
				}
			}
		};
		// Points are consumed only from nodes at levels limit to limit+2; the lambda returns false
		// for any node deeper than limit+2.
		tile.traverse(ColorMode.DEPTH_FIRST, (o) ->
		{
			int n = o.getLevel();
			if(n >= limit && n <= level)
			{
				o.forEachItems(consume, true);
			}
			return n <= level;
		});
		Histogram hist = new Histogram(list,
			start, max, interval, temp[1], temp[0]);
		hist.setTag(map);
		return hist;
	}
	/**
	 * Boxes all points within half an interval of value and counts those below their group
	 * position (counter1) against those at or above it (counter2), the same split buildHistogram
	 * uses. Returns a null box with KIND_NONE when there is no tile or no point matches; otherwise
	 * the box is shifted by the level scale in x and z.
	 */
	private static Pair<BoundingBox2, Byte> findLabelSpan(
		@TypeUseAnnotation Bounds2 bounds,
			InfoList info, double value, double interval)
	{
		SpatialTile tile = bounds.getTile();
		if(tile == null)
		{
			return new Pair<BoundingBox2, Byte>(null, KIND_NONE);
		}
		Counter counter1 = new Counter(0);
		Counter counter2 = new Counter(0);
		final BoundingBox2 box = new BoundingBox2();
		int limit = bounds.getTile().getLevel();
		int level = limit + 2;
		final Consumer<Point2> consume = (o) ->
		{
			double y = o.getY();
			if(Math.abs(y - value) < 0.5d * interval)
			{
				box.include(o);
				Attribute data = (info != null ? info.lookup(o.getGroup()) : null);
				if(data != null)
				{
					if(data.getPosition().y > y)
					{
						counter1.increment();
					}
					else
					{
						counter2.increment();
					}
				}
			}
		};
		tile.traverse(ColorMode.DEPTH_FIRST, (o) ->
		{
			int n = o.getLevel();
			if(n >= limit && n <= level)
			{
				o.forEachItems(consume, true);
			}
			return n <= level;
		});
		if(!BoundingBox2.isNonEmpty(box))
		{
			return new Pair<BoundingBox2, Byte>(null, KIND_NONE);
		}
		double t = bounds.getScale(level);
		box.translate(t, 0d, t);
		byte kind = classify(counter1.getCount(), counter2.getCount());
		return new Pair<BoundingBox2, Byte>(box, kind);
	}
	/**
	 * Codes other than KIND_ONE and KIND_TWO, KIND_NONE included, map to messages[9].
	 */
	public static String kindName(byte kind)
	{
		switch(kind)
		{
		case(KIND_ONE):
			return messages[20];
		case(KIND_TWO):
			return messages[21];
		default:
			return messages[9];
		}
	}
	/**
	 * Prefix test against messages[5] first, so text matching both prefixes yields KIND_ONE; null
	 * yields KIND_NONE.
	 */
	public static byte kindOf(String text)
	{
		if(text == null)
		{
			return KIND_NONE;
		}
		if(text.startsWith(messages[5]))
		{
			return KIND_ONE;
		}
		if(text.startsWith(messages[8]))
		{
			return KIND_TWO;
		}
		return KIND_NONE;
	}
	/**
	 * Worked cases: (0,0) gives NONE; (12,2) gives ONE because 12 > 10; (10,2) gives NONE because
	 * neither comparison is strict enough to pass; (0,3) gives TWO because 3 > 0.
	 */
	private static byte classify(int k1, int k2)
	{
		if(k1 == 0 && k2 == 0)
		{
			return KIND_NONE;
		}
		if(k1 > RATIO_LIMIT * k2)
		{
			return KIND_ONE;
		}
		if(k2 > RATIO_LIMIT * k1)
		{
			return KIND_TWO;
		}
		return KIND_NONE;
	}
	/**
	 * Returns null for an empty list, layers from different documents, or a single layer. For each
	 * consecutive pair whose origins differ in y by at least height (1.0), it builds a box from
	 * the lower layer's top to the upper layer's bottom, such as 3.25 to 6.15. It labels the box
	 * with both heights to one decimal in metres and creates a centred, unrotated layer with
	 * symmetric half-extents.
	 */
	private static List<ChangeResult> buildDimensionLines(
		@TypeUseAnnotation List<ChangeResult> list)
	{
		double height = 1d;
		if(CollectionUtil.isEmpty(list))
		{
			return null;
		}
		Document3 document = list.get(0).getDocument();
		for(ChangeResult object : list)
		{
			if(object.getDocument() != document)
			{
				return null;
			}
		}
		int m = list.size() - 1;
		if(m == 0)
		{
			return null;
		}
		List<ChangeResult> back = new ArrayList<ChangeResult>();
		for(int n = 0; n < m; n++)
		{
			ChangeResult layer1 = list.get(n);
			ChangeResult layer2 = list.get(n + 1);
			BoundingBox2 bounds1 = layer1.getBounds();
			BoundingBox2 bounds2 = layer2.getBounds();
			MutablePoint3d p1 = bounds1.getMin(), p2 = bounds1.getMax();
			MutablePoint3d p3 = bounds2.getMin();
			MutablePoint3d p4 = bounds2.getMax();
			if(bounds2.getOrigin().y - bounds1.getOrigin().y < height)
			{
				continue;
			}
			BoundingBox2 bounds = new BoundingBox2();
			bounds.addCoords(p1.x, p2.y, p1.z);
			bounds.addCoords(p2.x, p2.y, p2.z);
			bounds.addCoords(p3.x, p3.y, p3.z);
			bounds.addCoords(p4.x, p3.y, p4.z);
			String delta = CollectionUtil.formatWithUnit(
				p2.y, 1, Unit.METRE);
			String deltaFork = CollectionUtil.formatWithUnit(
				p3.y, 1, Unit.METRE);
			String label = messages[3] + delta + messages[15] + deltaFork;
			Log.LOG.debug(messages[22] + label);
			Frame2 frame = new Frame2();
			frame.setOrigin((Tuple3d)bounds.getOrigin());
			frame.setRotation(Geometry2.identity(), false);
			double dx = 0.5d * bounds.getDepth();
			double dy = 0.5d * bounds.getWidth();
			double dz = 0.5d * bounds.getHeight();
			ChangeResult result = ChangeResult.create(frame, document,
				- dy, - dz, - dx, dy, dz, dx, label, 0.5f, false, false, false, false, false);
			back.add(result);
		}
		return back;
	}
	/**
	 * Adds an item named messages[17] at depth 0, with the root's kind, to the item's data set,
	 * applies it to the item, refreshes app state and returns the same item.
	 */
	private static Item2 resetHolder(
		@TypeUseAnnotation Item2 item)
	{
		DataSet set = item.getDataSet();
		String name = messages[17];
		int depth = 0;
		item.update(set.addItem(
			name, depth, set.getRoot().getKind(), null),
				null, false,false,false,true);
		AppState.refresh(item);
		return item;
	}
	/**
	 * Attaches under the primary item unless it is missing or hidden, falling back to the root,
	 * and returns null when neither exists. The copy gets the suffixed name and flags (false,
	 * false), the original gets (false, true), and the new node is selected.
	 */
	public static ImportedCloudNode createHolderLabel(
		@TypeUseAnnotation Item2 item)
	{
		DataSet set = item.getDataSet();
		Item3 base = set.getPrimary(true);
		if(base == null || base.isHidden())
		{
			base = set.getRoot();
		}
		if(base == null)
		{
			return null;
		}
		String name1 = item.getName();
		String name2 = messages[0];
		Item2 item2 = DataSet.copyItem(item, name1 +
			name2);
		item2.setFlags(false, false);
		String title1 = item.getTitle();
		String title2 = messages[2];
		ImportedCloudNode item3 = createNamedLabel(item2,
			title1 + title2, base);
		item.setFlags(false, true);
		SelectionManager.getInstance().selectObject(item3);
		return item3;
	}
	/**
	 * Wraps the item, renames, rebuilds and prepares it before attaching it under parent, then
	 * logs the source bounds and node info.
	 */
	public static ImportedCloudNode createNamedLabel(
		@TypeUseAnnotation Item2 item, String name, @TypeUseAnnotation Item3 parent)
	{
		ImportedCloudNode item2 = new ImportedCloudNode(
			AppContext.current(), item);
		item2.rename(name, false);
		item2.rebuild();
		item2.prepare();
		item2.attachTo(parent, null, true, false, false, true);
		Log.LOG.debug(messages[14] + item.getBounds());
		Log.LOG.debug(messages[19] + item2.getNodeInfo());
		return item2;
	}



	/**
	 * Filled once by the static initializer; its 23 entries match the indices 0 to 22 used above.
	 */
	private static final String[] messages;

	// decodes the message table: two encoded blocks, each a run of length-prefixed parts
	static
	{
		String[] table = new String[0x17];
		int index = 0;
		String text = "";
		int size = "".length();
		// Length of the first part of the first block; the lengths of later parts are read from
		// the text itself.
		char count = (char)11;
		int start = -1;
		int mask = 96;
		boolean last = false;
		if (text.isEmpty()) java.util.Arrays.fill(table, ""); else for(;;)
		{
			start++;
			char[] array = text.substring(start, start + count).toCharArray();
			int m = 0;
			do
			{
				int b;
				switch(m%7)
				{
				case(0):
					b = '{';
					break;
				case(1):
					b = ')';
					break;
				case(2):
					b = 'W';
					break;
				case(3):
					b = '@';
					break;
				case(4):
					b = 'v';
					break;
				case(5):
					b = '!';
					break;
				default:
					b = '\\';
					break;
				}
				char c = array[m];
				// Each character is XORed with the block mask combined with a key character that
				// cycles with period 7 over the part's positions.
				array[m] = (char)(c ^ (mask ^ b));
				m++;
			}
			while(m < array.length);
			table[index++] = new String(array).intern();
			start += count;
			if(start < size)
			{
				// The character after a part gives the next part's length; the start++ at the top
				// of the loop then steps past it.
				count = text.charAt(start);
				continue;
			}
			// When the first block is exhausted, the loop switches to the second block with its
			// own initial length and mask; the loop ends after the second block.
			if(last)
			{
				break;
			}
			text = "";
			size = "".length();
			count = (char)7;
			start = -1;
			mask = 78;
			last = true;
		}
		messages = table;
	}
}
