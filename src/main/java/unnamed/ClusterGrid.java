/*
 * Splits a list of 3D sample points into slices ("cells") along the local Z axis of a frame. Only
 * points whose local X and Y fall within half the width and height are kept. processCells runs
 * ClusterSet.clusterGrid on each cell's cross-section and stores the clusters per cell in
 * pointMap. It walks the cells either upward from minIndex or outward from the marker's cell.
 * buildClusters then links clusters from successive cells into chains by radius, distance and
 * direction tests, and selectLargestCluster keeps the longest chain, optionally one passing near a
 * filter point. The expected call order is: construct with points, processCells, updateFromCenter,
 * then the write methods that render cells, samples and chains to image files.
 */
package unnamed;

import java.util.Arrays;

import geometry.MutablePoint3d;
import geometry.Tuple3Distance;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;

import annotations2.Nullable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javafx.util.Pair;

import org.jogamp.vecmath.Tuple3d;

public class ClusterGrid {
	// search config
	private final static double COS_THRESHOLD = Math.cos(Geometry2.toRadians(20.0F));
	
	private final static boolean ENABLED = true;
	
	/**
	 * Reference frame for slicing: local Z gives the cell index, local X/Y give the cross-section
	 * coordinates, and the images use Z as the horizontal axis.
	 */
	private Frame2 grid;
	private double cellSize;
	/**
	 * World units per image pixel; processCells and updateFromCenter also pass it as the roadWidth
	 * tolerance to cluster().
	 */
	private double pixelScale;
	private double width;
	private double height;
	
	private String label;
	
	/**
	 * Axis endpoints and weighted mean radius of clusterPoints, set by updateFromCenter; null when
	 * no chain was selected.
	 */
	private Pair<MutablePoint3d[], Double> endpoints;
	private List<Cluster> clusterPoints;
	
	/**
	 * Chain label to chain, replaced on every cluster() call and read by writeAllClusters and
	 * writeClusterImage.
	 */
	private Map<Integer, List<Cluster>> clusterMap;
	/**
	 * Cell index to the clusters found in that cell; a cell whose clustering produced nothing maps
	 * to null.
	 */
	private Map<Integer, List<Cluster>> pointMap;
	/**
	 * Cell index to the seed holding that cell's cross-section points and their positions in
	 * samples.
	 */
	private Map<Integer, ClusterSeed> cellMap;
	
	/**
	 * Marks cells processCells has visited and stored, whether or not clusters were found;
	 * writeGridImage uses it to tell processed cells from untouched ones.
	 */
	private Map<Integer, Boolean> cellFilled;
	
	private List<Point2> samples;
	
	/**
	 * Lowest and highest occupied cell index; they start at the int sentinels and hasValidRange
	 * treats the sentinels as no data.
	 */
	private int minIndex;
	private int maxIndex;
	
	private boolean centered;
	
	/**
	 * Cell containing the marker. Only processCells sets it, when centered is on and a marker is
	 * given; otherwise it keeps its default of 0.
	 */
	private int centerIndex;
	
	private Tuple3Distance marker;
	
	public Pair<MutablePoint3d[], Double> getEndpoints() {
		return endpoints;
	}

	public List<Cluster> getClusterPoints() {
		return clusterPoints;
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
	}
	
	/**
	 * Leaves samples null and the index range at its sentinels, so hasValidRange is false until
	 * the point-taking constructor bins data.
	 */
	public ClusterGrid(Frame2 grid, String label, double width, double height, double pixelScale, double cellSize) {
		this.grid = grid;
		this.pixelScale = pixelScale;
		this.cellSize = cellSize;
		this.width = width;
		this.height = height;
		this.label = label;
		
		pointMap = new HashMap<>();
		cellMap = new HashMap<>();
		cellFilled = new HashMap<>();
		
		minIndex = Integer.MAX_VALUE;
		maxIndex = Integer.MIN_VALUE;
	}
	
	public ClusterGrid(Frame2 grid, String label, double width, double height, double pixelScale, double cellSize,
						List<Point2> points) {
		this(grid, label, width, height, pixelScale, cellSize);
		
		this.samples = points;
		
		// Half extents: a point with |x| > width/2 or |y| > height/2 in the grid frame is dropped.
		double rangeX = 0.5 * this.width;
		double rangeY = 0.5 * this.height;
		// Counts every sample, skipped ones included, so the stored indices address the original
		// samples list directly.
		int pointIndex = -1;
		
		if (points != null) {
			for (Point2 sample : this.samples) {
				pointIndex++;
				
				double gridX = grid.localX(sample.getFloatX(), sample.getFloatY(), sample.getFloatZ());
				if (Math.abs(gridX) > rangeX) {
					continue;
				}
				
				double gridY = grid.localY(sample.getFloatX(), sample.getFloatY(), sample.getFloatZ());
				if (Math.abs(gridY) > rangeY) {
					continue;
				}
				
				double position = grid.localZ(sample.getFloatX(), sample.getFloatY(), sample.getFloatZ());
				// The cast truncates toward zero. With cellSize 0.5, z = 0.7 gives 1, z = -0.3
				// gives 0 and z = -0.7 gives -1, so cell 0 spans (-0.5, 0.5).
				int cellIndex = (int) (position / cellSize);
				
				// add the point
				ClusterSeed seed = cellMap.get(cellIndex);
				if (seed == null) {
					seed = createCell(cellIndex);
					cellMap.put(cellIndex, seed);
				}
				
				// The seed keeps 2D cross-section coordinates plus the sample index, so clusters
				// can be mapped back to the 3D samples.
				seed.points.add(new Vec2(gridX, gridY));
				seed.indices.add(pointIndex);
				
				if (cellIndex < minIndex) {
					minIndex = cellIndex;
				}
				if (cellIndex > maxIndex) {
					maxIndex = cellIndex;
				}
			}
		}
	}
	
	/**
	 * Builds a frame copied from grid with its origin moved cellIndex * cellSize along the grid
	 * axis, and a label made from label, cell index and that distance formatted by
	 * CollectionUtil.formatDecimal.
	 */
	private ClusterSeed createCell(int cellIndex) {
		MutablePoint3d e = grid.getOrigin();
		Vector3Float o = grid.getAxis();
		double dist = cellIndex * cellSize;
		
		String labelText = (label != null ? label : "");
		String valueText = CollectionUtil.formatDecimal(dist, 2);
		String cellLabel = labelText + _suffixes_[2] + cellIndex + "" + valueText;
		
		Frame2 section = new Frame2(grid);
		
		section.setOrigin((Tuple3d) Geometry2.pointAlong(e, o, dist));
		
		return new ClusterSeed(cellLabel, section);
	}
	
	/**
	 * Returns the original samples referenced by every cluster in pointMap that passes filter; a
	 * null filter accepts all. It needs processCells first, follows HashMap order and does not
	 * deduplicate indices shared by clusters.
	 */
	public List<Point2> collectSamples(Predicate<Cluster> filter) {
		List<Point2> filteredPoints = new ArrayList<>();
		
		for (Map.Entry<Integer, List<Cluster>> entry : pointMap.entrySet()) {
			List<Cluster> clusterList = entry.getValue();
			if (clusterList == null) {
				continue;
			}
			
			for (Cluster cluster : clusterList) {
				if (cluster == null || CollectionUtil.isEmpty(cluster.indices)) {
					continue;
				}
				
				if (filter != null && !filter.test(cluster)) {
					continue;
				}
				
				for (Integer index : cluster.indices) {
					Point2 sample = samples.get(index);
					filteredPoints.add(sample);
				}
			}
		}
		
		return filteredPoints;
	}
	

	/**
	 * The cell is marked filled even when points is null, so writeGridImage can draw it as
	 * processed without data.
	 */
	private void putCluster(int cellIndex, List<Cluster> points) {
		pointMap.put(cellIndex, points);
		cellFilled.put(cellIndex, true);
	}
	
	/**
	 * True only after the point-taking constructor has binned at least one sample.
	 */
	private boolean hasValidRange() {
		return (samples != null && minIndex != Integer.MAX_VALUE && maxIndex != Integer.MIN_VALUE);
	}

	/**
	 * Starts a fresh clusterMap so the drawing methods later see the chains of this call.
	 */
	public List<Cluster> cluster(List<List<Cluster>> clusters, double angleThreshold, boolean checkAngle, boolean
			checkLength, boolean checkPlanarity, Tuple3Distance filter, double roadWidth) {
		clusterMap = new HashMap<>();
		
		return clusterWithMap(clusters, angleThreshold, checkAngle, checkLength, checkPlanarity, filter, roadWidth,
				clusterMap);
	}
	
	/**
	 * buildClusters fills map in place (clearing it first), and the longest chain is then picked
	 * from map. When filter is given, only chains whose fitted axis passes near it count.
	 */
	public static List<Cluster> clusterWithMap(List<List<Cluster>> clusters, double angleThreshold, boolean
			checkAngle, boolean checkLength, boolean checkPlanarity, Tuple3Distance filter, double roadWidth,
			@Nullable Map<Integer, List<Cluster>> map) {
		buildClusters(clusters, angleThreshold, checkAngle, checkLength, checkPlanarity, map);
		
		Predicate<List<Cluster>> predicate = null;
		if (filter != null) {
			// test the cluster axis passes within tolerance of the filter point
			predicate = v-> {
				Pair<MutablePoint3d[], Double> endpoints = computeEndpoints(v);
				if (endpoints == null) {
					return false;
				}
				MutablePoint3d a = endpoints.getKey()[0];
				MutablePoint3d b = endpoints.getKey()[1];
				double width = endpoints.getValue();
		
				double dist = Math.abs(Distance.pointToSegment(filter, a, b, width));
				// The tolerance is the larger of 1.5 * roadWidth and a tenth of the chain's mean
				// radius. For example, roadWidth 0.2 and mean radius 1.0 give max(0.3, 0.1) = 0.3.
				return (dist < Math.max(1.5 * roadWidth, 0.1 * width));
			};
		}
		
		// Null when map is empty or no chain of at least two clusters passes the predicate.
		List<Cluster> filteredList = selectLargestCluster(map, predicate);
		
		return filteredList;
	}
	
	/**
	 * Needs at least two clusters. It fits a frame through the cluster centres and projects each
	 * cluster's points onto that frame's Z axis to find the span. A cluster with no points list
	 * contributes its centre instead. The endpoints are the axis points at the smallest and
	 * largest projection.
	 */
	public static Pair<MutablePoint3d[], Double> computeEndpoints(List<Cluster> cluster) {
		if (CollectionUtil.isEmpty(cluster) || cluster.size() < 2) {
			return null;
		}
		
		// fit a line through the cluster centres
		List<MutablePoint3d> centerPoints = new ArrayList<>();
		
		for (Cluster c : cluster) {
			centerPoints.add(c.toPoint3());
		}
		
		Frame2 centerFrame = PathSampler.fromPoints(centerPoints);
		if (centerFrame == null) {
			return null;
		}
		
		// find the cluster span, and average cluster radius
		double t1 = Double.POSITIVE_INFINITY;
		double t2 = Double.NEGATIVE_INFINITY;
		
		double weightedRadiusSum = 0.0d;
		double weightSum = 0.0d;
		
		for (Cluster c : cluster) {
			if (c.points == null) {
				double t0 = centerFrame.localZ(c.getX(), c.getY(), c.getZ());
				
				if (t0 < t1) {
					t1 = t0;
				}
				if (t0 > t2) {
					t2 = t0;
				}
			} else {
				for (Point2 leaf : c.points) {
					double t0 = centerFrame.localZ(leaf.getX(), leaf.getY(), leaf.getZ());
					
					if (t0 < t1) {
						t1 = t0;
					}
					if (t0 > t2) {
						t2 = t0;
					}
				}
			}
			
			// Weighting by 1/error lets better-fitting circles dominate. Radii 1.0 with error 0.1
			// (weight 10) and 2.0 with error 0.5 (weight 2) give (10 + 4) / 12 ≈ 1.17.
			double weight = 1.0d / c.circle.getError();
			weightedRadiusSum += c.radius * weight;
			weightSum += weight;
		}
		
		double averageRadius = weightedRadiusSum / weightSum;
		
		// cluster endpoints
		MutablePoint3d p1 = centerFrame.toWorld(0.0, 0.0, t1);
		MutablePoint3d p2 = centerFrame.toWorld(0.0, 0.0, t2);
		
		MutablePoint3d[] es = new MutablePoint3d[] { p1, p2 };
		
		return new Pair<>(es, averageRadius);
	}
	
	/**
	 * Skips chains failing filter, null chains and chains under two clusters. Only a strictly
	 * longer chain replaces the current choice, so ties keep whichever HashMap iteration reached
	 * first.
	 */
	private static List<Cluster> selectLargestCluster(Map<Integer, List<Cluster>> clusters,
	                                                  Predicate<List<Cluster>> filter) {
		if (CollectionUtil.isEmptyMap(clusters)) {
			return null;
		}
		
		List<Cluster> selectedLabeledCluster = null;
		
		for (Map.Entry<Integer, List<Cluster>> entry : clusters.entrySet()) {
			int labeledPointIndex = entry.getKey();
			
			List<Cluster> cluster = entry.getValue();
			if ((filter != null && !filter.test(cluster))
					|| cluster == null || cluster.size() < 2) {
				continue;
			}
			
			if (selectedLabeledCluster == null) {
				selectedLabeledCluster = cluster;
			}
			else if (cluster.size() > selectedLabeledCluster.size()) {
				selectedLabeledCluster = cluster;
			}
		}
		
		return selectedLabeledCluster;
	}
	
	/**
	 * Builds chains into a fresh map and splits them into groups that share no cluster; the result
	 * is null when no chains were built.
	 */
	public static List<List<Cluster>> clusterGroups(List<List<Cluster>> clusters, double angleThreshold, boolean
			checkAngle, boolean checkLength, boolean checkPlanarity) {
		HashMap<Integer, List<Cluster>> groups = new HashMap<>();
		
		buildClusters(clusters, angleThreshold, checkAngle, checkLength, checkPlanarity, groups);
		
		List<List<Cluster>> allGroups = groupClusters(groups, null);
		
		return allGroups;
	}
	
	/**
	 * Inverts the map so each cluster knows the labels of the chains (of size two or more) that
	 * contain it. For each cluster not yet used, it picks the longest of those chains. It keeps
	 * that chain only if none of its clusters is already in an earlier group, which keeps groups
	 * disjoint. Cluster identity here depends on Cluster's equals and hashCode.
	 */
	private static List<List<Cluster>> groupClusters(Map<Integer, List<Cluster>> clusterMap,
	                                                              Predicate<List<Cluster>> activeTestFilter) {
		if (clusterMap == null || clusterMap.size() == 0) {
			return null;
		}
		
		Map<Cluster, Set<Integer>> map = new HashMap<>();
		
		for (Map.Entry<Integer, List<Cluster>> kvp : clusterMap.entrySet()) {
			int blockIndex = kvp.getKey();
			List<Cluster> localClusters = kvp.getValue();
			
			if (localClusters == null || localClusters.size() < 2) {
				continue;
			}
			
			for (Cluster c : localClusters) {
				Set<Integer> colSet = map.get(c);
				if (colSet == null) {
					colSet = new HashSet<>();
					map.put(c, colSet);
				}
				
				colSet.add(blockIndex);
			}
		}
		
		List<List<Cluster>> groupedClusters = new ArrayList<>();
		
		Set<Cluster> used = new HashSet<>();
		
		for (Map.Entry<Cluster, Set<Integer>> entry : map.entrySet()) {
			if (used.contains(entry.getKey())) {
				continue;
			}
			
			Set<Integer> indexes = entry.getValue();
			if (CollectionUtil.isEmpty(indexes)) {
				continue;
			}
			
			Map<Integer, List<Cluster>> candidates = new HashMap<>();
			
			// Every label here came from a chain of at least two clusters, so candidates hold no
			// null or singleton chains.
			for (Integer i : indexes) {
				List<Cluster> kvp = clusterMap.get(i);
				
				candidates.put(i, kvp);
			}
			
			boolean valid = true;
			
			List<Cluster> selected = selectLargestCluster(candidates, activeTestFilter);
			
			if (!CollectionUtil.isEmpty(selected)) {
				for (Cluster c : selected) {
					if (used.contains(c)) {
						valid = false;
						break;
					}
				}
			}
			
			if (!valid) {
				continue;
			}
			
			groupedClusters.add(selected);
			for (Cluster c : selected) {
				used.add(c);
			}
		}
		
		return groupedClusters;
	}
	
	/**
	 * Treats each inner list as one slice, in order. The first non-null slice seeds one chain per
	 * cluster. Each cluster of a later slice is tested against every existing chain and may extend
	 * several. The returned map keeps only chains of at least pointCountMin clusters, but
	 * clusterMap itself is left holding all chains, which is what the callers read.
	 */
	private static Map<Integer, List<Cluster>> buildClusters(List<List<Cluster>> clusters, double
			angleThreshold,
	                                                         boolean checkAngle, boolean checkLength, boolean
			                                                         checkPlanarity, @Nullable Map<Integer, List<Cluster>>
			                                                         clusterMap) {
		clusterMap.clear();
		
		// stage 0: regroup clusters into chains
		// map<index -> clusters>, for each index
		double cosAngleTolerance = 0.3d;
		double maxDistance = 0.05d;
		int pointCountMin = 4;
		
		if (CollectionUtil.isEmpty(clusters)) {
			return null;
		}
		
		int labelId = 0;
		
		for (int i = 0; i < clusters.size(); i++) {
			List<Cluster> clusterSegments = clusters.get(i);
			// Null slices, such as empty cells from gatherClusterRange, are skipped entirely, so a
			// chain can bridge cells without clusters.
			if (clusterSegments == null) {
				continue;
			}
			
			if (clusterMap.size() == 0) {
				for (Cluster c : clusterSegments) {
					labelId++;
					
					List<Cluster> chain = new ArrayList<>();
					chain.add(c);
					
					clusterMap.put(labelId, chain);
				}
				
				continue;
			}
			
			// Extensions collect here and are written back only after the whole slice. Each
			// cluster is therefore tested against the chains as they stood before this slice, plus
			// singleton chains already started for unmatched clusters of the same slice.
			Map<Integer, List<Cluster>> map2 = new HashMap<>();
			
			for (Cluster c : clusterSegments) {
				double radius = c.radius;
				boolean newCluster = false;
				
				// test align with path
				for (Map.Entry<Integer, List<Cluster>> kvp : clusterMap.entrySet()) {
					Integer localLabel = kvp.getKey();
					List<Cluster> path = kvp.getValue();
					if (path == null) {
						continue;
					}
					
					// test diff in average radius
					double avgRadius = 0.0d;
					for (Cluster localCluster : path) {
						avgRadius += localCluster.radius;
					}
					// Example: chain radii 0.4, 0.5 and 0.6 give 0.5; with checkLength the new
					// radius must be nearly equal to 0.5 within the 0.3 tolerance.
					avgRadius = avgRadius / path.size();
					
					if (checkLength && !HitSearch.nearlyEqualWithin(radius, avgRadius, cosAngleTolerance)) {
						continue;
					}
					
					{
						Cluster last = path.get(path.size() - 1);
						Frame2 lastScope = last.getSurface();
						MutablePoint3d v = c.getSurface().getOrigin();
						// Offset of the new cluster's origin along the last cluster's surface
						// axis; with avgRadius 0.5 and checkAngle on, it must be at most 1.0 in
						// absolute value.
						double distance = lastScope.projectZ(v);
						
						distance = Math.abs(distance);
						
						if (checkAngle && distance > (2 * avgRadius)) {
							continue;
						}
					}
					
					// test direction
					Vector3Double directionGuess = null;
					if (path.size() == 1) {
						// use the global orientation of the 1st alignment
						directionGuess = new Vector3Double(path.get(0).getSurface().getDirection());
					} else {
						// use the start -> end direction
						MutablePoint3d a = path.get(0).toPoint3();
						MutablePoint3d b = path.get(path.size() - 1).toPoint3();
						
						directionGuess = Geometry2.direction(a, b);
					}
					
					// check direction from start to current
					{
						MutablePoint3d a = path.get(0).toPoint3();
						MutablePoint3d b = c.toPoint3();
						
						Vector3Double dir = Geometry2.direction(a, b);
						// The absolute value lets a chain be approached from either direction
						// along its axis.
						double mm = Math.abs(Geometry2.dot((Vector3Base) dir, (Vector3Base) directionGuess));
						if (mm < angleThreshold) {
							continue;
						}
					}
					
					// add the cluster to the group
					List<Cluster> assocCluster = new ArrayList<>();
					
					assocCluster.addAll(path);
					assocCluster.add(c);
					
					// A singleton chain is copied under a new label and the singleton itself
					// stays, so one seed cluster can start several two-cluster chains.
					if (path.size() == 1) {
						// create a new group
						labelId++;
						map2.put(labelId, assocCluster);
						newCluster = true;
					}
					else if (!map2.containsKey(localLabel)) {
						// update the existing group
						boolean shouldUpdate = true;
						
						if (checkPlanarity) {
							// Flat x, y, z triples of the cluster centres, checked for
							// collinearity within maxDistance before the chain is extended.
							double[] coords = new double[3 * assocCluster.size()];
							int sampleIndex = 0;
							
							for (Cluster cc : assocCluster) {
								coords[3 * sampleIndex] = cc.getX();
								coords[3 * sampleIndex + 1] = cc.getY();
								coords[3 * sampleIndex + 2] = cc.getZ();
								sampleIndex++;
							}
							
							shouldUpdate = PolylineMath.isLinear(coords, maxDistance);
						}
						
						if (shouldUpdate) {
							newCluster = true;
							map2.put(localLabel, assocCluster);
						}
					}
				}
				
				// if no cluster to be associated, create a new one
				if (!newCluster) {
					labelId++;
					
					List<Cluster> chain = new ArrayList<>();
					chain.add(c);
					
					clusterMap.put(labelId, chain);
					map2.put(labelId, chain);
				}
			}
			
			for (Map.Entry<Integer, List<Cluster>> kvp : map2.entrySet()) {
				int label = kvp.getKey();
				List<Cluster> cluster = kvp.getValue();
				
				clusterMap.put(label, cluster);
			}
		}
		
		Map<Integer, List<Cluster>> filtered = new HashMap<>();
		
		for (Map.Entry<Integer, List<Cluster>> kvp : clusterMap.entrySet()) {
			int label = kvp.getKey();
			List<Cluster> cluster = kvp.getValue();
			
			if (cluster == null || cluster.size() < pointCountMin) {
				continue;
			}
			
			filtered.put(label, cluster);
		}
		
		return filtered;
	}
	
	/**
	 * Draws one column per cell along grid Z and the cross-section axis (X when axis is 0,
	 * otherwise Y) vertically, centred at baseV. Centered mode makes the range symmetric around
	 * centerIndex: min -2, max 5 and centre 1 give span 4, nine cells, starting at cell -3. With
	 * cellSize 0.5 and pixelScale 0.01 each column is 50 px, so the image is 452 px wide.
	 */
	public void writeGridImage(String path, int axis) {
		int cellCount;
		int index;
		
		if (centered) {
			int lowerRange = centerIndex - minIndex;
			int upperRange = maxIndex - centerIndex;
			
			int cellSpan = Math.max(lowerRange, upperRange);
			
			cellCount = 2 * cellSpan + 1;
			index = centerIndex - cellSpan;
		} else {
			cellCount = (maxIndex - minIndex + 1);
			index = minIndex;
		}
		
		double rangeU = cellCount * cellSize / pixelScale;
		double rangeV = Math.max(width, height) / pixelScale;
		int cellSpan = (int) (cellSize / pixelScale);
		
		final int margin = 1;
		
		int outputWidth = margin + margin + (int) rangeU;
		int outputHeight = margin + margin + (int) rangeV;
		
		int baseV = margin + (int) (0.5 * rangeV);
		
		// draw all cells
		BufferedImage bufferedImage = new BufferedImage(outputWidth, outputHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = bufferedImage.createGraphics();
		
		graphics.setColor(new Color(255, 255, 255));
		graphics.fillRect(0, 0, outputWidth, outputHeight);
		
		// World Z at the image's left edge; every projected point is shifted by this before
		// scaling.
		double a = index * this.cellSize;
		
		if (hasValidRange()) {
			for (int i = 0; i < cellCount; i++) {
				int autoIndex = index + i;
				
				int uu = margin + (autoIndex - index) * cellSpan;
				int vv = margin;
				
				int w = cellSpan - 1;
				int h = outputHeight - 1 - margin;
				
				// Grey outline for cells never processed, green fill for cells with clusters, red
				// fill for processed cells where clustering found nothing.
				if (!cellFilled.containsKey(autoIndex) || !cellFilled.get(autoIndex)) {
					// draw unfilled cell
					graphics.setColor(new Color(180, 180, 180));
					graphics.drawRect(uu, vv, w, h);
				} else {
					boolean hasData = !CollectionUtil.isEmpty(pointMap.get(autoIndex));
					
					// draw filled cell
					if (hasData) {
						graphics.setColor(new Color(0, 255, 0));
					} else {
						graphics.setColor(new Color(255, 0, 0));
					}
					graphics.fillRect(uu, vv, w, h);
				}
			}
			
			// overlay it with the raw sample points
			graphics.setColor(new Color(0, 0, 0));
			
			for (Point2 sample : samples) {
				MutablePoint3d mp = sample.toPoint3d();
				
				double f = grid.projectZ(mp);
				double g = axis == 0 ? grid.projectX(mp) : grid.projectY(mp);
				
				int u = margin + (int) ((f - a) / pixelScale);
				if (u < 0 || u >= outputWidth) {
					continue;
				}
				
				// V grows downward in the image, so subtracting from baseV puts positive
				// cross-section values above the centre line.
				int v = baseV - (int) (g / pixelScale);
				if (v < 0 || v >= outputHeight) {
					continue;
				}
				
				graphics.fill(new Ellipse2D.Double(u, v, 1.5d, 1.5d));
			}
			
			if (marker != null) {
				drawMarker(marker, graphics, new Color(0, 0, 255), 4, axis, margin, baseV, a, outputWidth,
						outputHeight);
			}
		}
		
		// draw selected cluster points
		if (!CollectionUtil.isEmpty(clusterPoints)) {
			for (Cluster cluster : clusterPoints) {
				MutablePoint3d a1 = cluster.toPoint3();
				
				drawMarker(a1, graphics, new Color(255, 0, 0), 3, axis, margin, baseV, a, outputWidth,
						outputHeight);
			}
		}
		
		graphics.dispose();
		
		saveImage(path, bufferedImage);
	}
	
	/**
	 * Draws a single chain on a blank image sized like the overview; chains under two clusters
	 * produce no file.
	 */
	private void writeClusterImage(String path, int axis, List<Cluster> clusters, int outputWidth, int outputHeight,
	                               int baseUV, int baseV) {
		if (clusters.size() < 2) {
			return;
		}
		
		double a = baseUV * cellSize;
		
		BufferedImage bufferedImage = new BufferedImage(outputWidth, outputHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = bufferedImage.createGraphics();
		
		graphics.setColor(new Color(255, 255, 255));
		graphics.fillRect(0, 0, outputWidth, outputHeight);
		
		if (!CollectionUtil.isEmptyMap(clusterMap)) {
			drawClusterLinks(graphics, axis, clusters, outputWidth, outputHeight, baseV, a);
		}
		
		graphics.dispose();
		
		saveImage(path, bufferedImage);
	}
	
	/**
	 * Uses the same layout as writeGridImage. It writes one image per chain of two or more
	 * clusters in clusterMap, named from path, a suffix and a counter, and one combined image at
	 * path. It needs a prior cluster() call to have filled clusterMap.
	 */
	public void writeAllClusters(String path, int axis) {
		double a;
		int cellCount;
		int baseUV;
		
		if (centered) {
			int upperRange = maxIndex - centerIndex;
			int lowerRange = centerIndex - minIndex;
			
			int cellSpan = Math.max(lowerRange, upperRange);
			cellCount = 2 * cellSpan + 1;
			
			baseUV = (centerIndex - cellSpan);
		} else {
			cellCount = maxIndex - minIndex + 1;
			baseUV = minIndex;
		}
		
		double rangeU = cellCount * cellSize / pixelScale;
		double rangeV = Math.max(width, height) / pixelScale;
		int cellSpan = (int) (cellSize / pixelScale);
		
		final int margin = 1;
		
		int outputWidth = margin + margin + (int) rangeU;
		int outputHeight = margin + margin + (int) rangeV;
		
		int baseV = margin + (int) (0.5 * rangeV);
		
		BufferedImage bufferedImage = new BufferedImage(outputWidth, outputHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = bufferedImage.createGraphics();
		
		graphics.setColor(new Color(255, 255, 255));
		graphics.fillRect(0, 0, outputWidth, outputHeight);
		
		a = baseUV * this.cellSize;
		
		if (!CollectionUtil.isEmptyMap(clusterMap)) {
			int counter = 0;
			
			for (List<Cluster> clusters : clusterMap.values()) {
				if (clusters.size() < 2) {
					continue;
				}
				
				String subPath = path + _suffixes_[1] + counter;
				writeClusterImage(subPath, axis, clusters, outputWidth, outputHeight, baseUV, baseV);
				
				drawClusterLinks(graphics, axis, clusters, outputWidth, outputHeight, baseV, a);
				
				counter++;
			}
		}
		
		graphics.dispose();
		
		saveImage(path, bufferedImage);
	}
	
	/**
	 * Returns how many cells produced clusters. With centered on and a marker given, cells are
	 * visited as centre, +1, -1, +2, -2 and so on up to ±25 (51 cells), and indices without a seed
	 * are skipped. Otherwise it visits minIndex to maxIndex in order.
	 */
	public int processCells(double maxRadius, double postProcessAngle, double contourRadius, Path saveImagePath,
	                        double simplificationEpsilon, Tuple3Distance marker) {
		if (!hasValidRange()) {
			return 0;
		}
		
		this.marker = marker;
		
		int index;
		int cellCount = (maxIndex - minIndex + 1);
		
		int[] uvArray;
		
		final int maxTests = 25;
		
		if (centered && marker != null) {
			double centerU = grid.projectZ(marker);
			centerIndex = (int) (centerU / cellSize);

			uvArray = new int[1 + maxTests + maxTests];

			int s = 0;
			uvArray[s++] = centerIndex;
			
			for (int i = 1; i <= maxTests; i++) {
				uvArray[s++] = (centerIndex + i);
				uvArray[s++] = (centerIndex - i);
			}
		}
		else {
			uvArray = new int[cellCount];
		
			for (int i = 0; i < uvArray.length; i++) {
				index = (minIndex + i);
				uvArray[i] = index;
			}
		}
		
		int clusteredCount = 0;
		
		for (int index1 : uvArray) {
			ClusterSeed seed = cellMap.get(index1);
			if (seed == null) {
				continue;
			}

			if (CollectionUtil.isEmpty(seed.points)) {
				continue;
			}
			
			ClusterSet set = ClusterSet.clusterGrid(seed.surface, width, height, seed.points, seed.indices,
					simplificationEpsilon, maxRadius, saveImagePath, seed.label, true,
					null, pixelScale, postProcessAngle, contourRadius, Config.clusterSettings);
			
			List<Cluster> clusters = null;
			
			if (set != null) {
				clusters = set.getClusters();
			}
			
			if (clusters == null) {
				// Recording null still marks the cell filled, so it is not mistaken for an
				// unvisited cell.
				putCluster(index1, null);
				continue;
			}
			
			putCluster(index1, clusters);

			for (Cluster cluster : clusters) {
				cluster.resolvePoints(samples);
			}
			
			clusteredCount++;

			// Once enough cells are clustered, chains are rebuilt over the whole range after every
			// further cell, and the walk stops as soon as the marker-filtered longest chain
			// reaches Config.minClusterCount clusters.
			if (clusteredCount >= Config.minClusterCount) {
				List<List<Cluster>> range = gatherClusterRange();

				clusters = cluster(range, COS_THRESHOLD, true, true, true, marker, pixelScale);
				if (clusters != null && clusters.size() >= Config.minClusterCount) {
					break;
				}
			}
		}
		
		return clusteredCount;
	}
	
	/**
	 * One entry per index from minIndex to maxIndex, null where a cell has no clusters, so
	 * buildClusters sees the slices in Z order.
	 */
	private List<List<Cluster>> gatherClusterRange() {
		if (!hasValidRange()) {
			return null;
		}

		List<List<Cluster>> clusters = new ArrayList<>();

		for (int i = minIndex; i <= maxIndex; i++) {
			List<Cluster> sub = pointMap.get(i);
			clusters.add(sub);
		}

		return clusters;
	}
	
	/**
	 * Rebuilds chains over all cells; when no chain is selected, clusterPoints and endpoints both
	 * become null.
	 */
	public void updateFromCenter(Tuple3Distance filter) {
		List<List<Cluster>> range = gatherClusterRange();
		
		clusterPoints = cluster(range, COS_THRESHOLD, true, true, true, filter, pixelScale);
		endpoints = computeEndpoints(clusterPoints);
	}
	
	/**
	 * Picks JPG when the path ends with the first suffix; otherwise it writes PNG, appending the
	 * PNG extension if the path lacks it.
	 */
	private void saveImage(String path, BufferedImage bufferedImage) {
		String filePath = path;
		
		ImageFormat format = ImageFormat.PNG;
		
		if (path.endsWith(_suffixes_[0])) {
			format = ImageFormat.JPG;
		} else if (!path.endsWith(ImageFormat.PNG.getExtension())) {
			filePath += ImageFormat.PNG.getExtension();
		}
		
		ImageUtil.write(bufferedImage, new File(filePath), format);
	}
	
	/**
	 * Maps the point as the sample overlay does, truncating to whole pixels, and fills a disc of
	 * diameter width centred there only if the centre lies inside the image.
	 */
	private void drawMarker(@Nullable Tuple3Distance p1, @Nullable Graphics2D graphics, @Nullable Color color, int
			width, int axis,
	                        int margin, int centerV, double a, int outputWidth, int outputHeight) {
		double pu = grid.projectZ(p1);
		double pv = axis == 0 ? grid.projectX(p1) : grid.projectY(p1);
		
		double u = margin + (int) ((pu - a) / pixelScale);
		double v = centerV - (int) (pv / pixelScale);
		
		if (u >= 0 && u < outputWidth && v >= 0 && v < outputHeight) {
			graphics.setColor(color);
			graphics.fill(new Ellipse2D.Double(u - width / 2.0d, v - width / 2.0d, width,
					width));
		}
	}
	
	/**
	 * Saves and restores paint, composite and stroke around the line; the antialiasing hint it
	 * turns on is not restored and stays on for later drawing.
	 */
	private void drawLink(@Nullable Tuple3Distance p1, @Nullable Tuple3Distance p2, @Nullable Graphics2D graphics,
	                      @Nullable Color color, int width, int axis, int margin, int centerV, double a, int outputWidth,
                          int outputHeight) {
		double a1 = grid.projectZ(p1);
		double b1 = axis == 0 ? grid.projectX(p1) : grid.projectY(p1);
		
		double a2 = grid.projectZ(p2);
		double b2 = axis == 0 ? grid.projectX(p2) : grid.projectY(p2);
		
		int u1 = margin + (int) ((a1 - a) / pixelScale);
		int v1 = centerV - (int) (b1 / pixelScale);
		int u2 = margin + (int) ((a2 - a) / pixelScale);
		int v2 = centerV - (int) (b2 / pixelScale);
		
		// keep current settings
		Paint p = graphics.getPaint();
		Composite c = graphics.getComposite();
		Stroke s = graphics.getStroke();
		
		// draw edges
		graphics.setPaint(color);
		graphics.setStroke(new BasicStroke(width));
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.drawLine(u1, v1, u2, v2);
		
		// restore preserved settings
		graphics.setPaint(p);
		graphics.setComposite(c);
		graphics.setStroke(s);
	}
	
	/**
	 * Walks the chain in list order, marking each cluster and joining it to the previous one, so
	 * the drawing follows the chain sequence.
	 */
	private void drawClusterLinks(@Nullable Graphics2D graphics, int axis, @Nullable List<Cluster> clusters,
	                              int outputWidth, int outputHeight, int baseV, double a) {
		final int markerSize = 2;
		final int penSize = 1;
		
		final int margin = 1;
		
		Cluster last = null;
		
		for (int i = 0; i < clusters.size(); i++) {
			
			Cluster c = clusters.get(i);
			MutablePoint3d p2 = c.toPoint3();
			
			// draw cluster vertices
			drawMarker(p2, graphics, Color.RED, markerSize, axis, margin, baseV, a, outputWidth, outputHeight);
			
			if (i == 0) {
				last = c;
				
				continue;
			}
			
			MutablePoint3d p1 = last.toPoint3();
			
			// draw link to the previous cluster
			drawLink(p1, p2, graphics, Color.RED, penSize, axis, margin, baseV, a, outputWidth, outputHeight);
			
			last = c;
		}
	}
	
	// string decryption
	private static final String[] _suffixes_;
	
	static {
		String[] suffixArray = new String[3];
		int segment2 = 0;
		
		String regionName = "";
		int length = regionName.length();
		
		// the first segment has a fixed length, every later one is prefixed with its length
		int segment = 3;
		int offset = -1;
		
		if (regionName.isEmpty()) Arrays.fill(suffixArray, ""); else while (true) {
			offset++;
			char[] cc = regionName.substring(offset, offset + segment).toCharArray();
			
			int i = 0;
			do {
				int key;
				
				switch (i % 7) {
					case 0: {
						key = 122;
						break;
					}
					case 1: {
						key = 114;
						break;
					}
					case 2: {
						key = 53;
						break;
					}
					case 3: {
						key = 25;
						break;
					}
					case 4: {
						key = 36;
						break;
					}
					case 5: {
						key = 77;
						break;
					}
					default: {
						key = 41;
						break;
					}
				}
				
				cc[i] = (char) (cc[i] ^ ('3' ^ key));
				i++;
			} while (i < cc.length);
			
			suffixArray[segment2++] = new String(cc).intern();
			
			if ((offset += segment) < length) {
				segment = regionName.charAt(offset);
				continue;
			}
			break;
		}
		
		_suffixes_ = suffixArray;
	}
}
