package unnamed;

import annotations2.TypeUseAnnotation;

import geometry.MutablePoint2f;
import geometry.MutablePoint3d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * 3D cluster group. Represents clusters which seemingly are distributed on a surface(plane). A cluster is an abstraction of circles that may have been
 * fitted to surface points.
 *
 */
public class ClusterSet {

	public Frame2 getSurface() {
	    return surface;
	}
	
	public List<Cluster> getClusters() {
		return clusters;
	}
	
	private Frame2 surface;
	private List<Cluster> clusters;
	
	public ClusterSet(Frame2 surface) {
		this.surface = new Frame2(surface);
		clusters = new ArrayList<>();
	}
	
	/**
	 * Finds the nearest <code>Cluster</code> to ({@code x}, {@code y}).
	 * @return <code>null</code> or the <code>Cluster</code> instance
	 */
	public Cluster findNearest(double x, double y) {
		
		if(CollectionUtil.isEmpty(clusters)) return null;
		
		var cl = (Cluster) null;
		var min = Double.POSITIVE_INFINITY;
		var sqd = 0.;
		
		for(var c: clusters) {
			sqd = (c.x - x) * (c.x - x) + (c.y - y) * (c.y - y);
			if(sqd < min) {
				cl = c;
				min = sqd;
			}
		}
		
		return cl;		
	}
	
	public void addCluster(Cluster cluster) {
		clusters.add(cluster);
	}
	
	public void retainIf(@TypeUseAnnotation Predicate<Cluster> filter) {
		List<Cluster> accepted = new ArrayList<>();
		for(var c: clusters) {
			if(filter.test(c))
				accepted.add(c);
		}
		clusters = accepted;
	}
	
	public static void saveOverlay(ContourTracer tracer, List<Cluster> accepted, double radiusTolerance, double residualMax, Path path, String fileName) {
		if(tracer != null && path != null && fileName != null) {
			int width = tracer.getWidth();
			int height = tracer.getHeight();
			
			var img = tracer.render(tracer.getGroups(), width, height, 50);
			var overlay = new BufferedImage(width, height, img.getType());
			var g = overlay.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.drawImage(img, 0, 0, width, height, null);
			
			if(!CollectionUtil.isEmpty(accepted)) {
				for (var a : accepted) {
					var x = a.x;
					var y = a.y;
					var r = a.radius;

					var topLeft = tracer.toCell(x - r, y - r);
					var bottomRight = tracer.toCell(x + r, y + r);

					var sx = bottomRight.x - topLeft.x;
					var sy = bottomRight.y - topLeft.y;

					var ox = topLeft.x;
					var oy = height - bottomRight.y;

					var shape = new Ellipse2D.Double(ox, oy, sx, sy);

					var radiusOk = (radiusTolerance > 0) ? HitSearch.nearlyEqual(a.radius, radiusTolerance) : true;
					var fitOk = a.circle.getResidual() <= residualMax && radiusOk;
					var c = (fitOk) ? Color.GREEN : Color.RED;

					Painter.drawShape(g, shape, c, new BasicStroke(2), c, true, false, null);

				}
			}
			
			g.dispose();

			FileUtil.ensureDirectory(path);
			
			Path outPath = path.resolve(fileName + ImageFormat.JPG.getExtension());
			ImageUtil.write(overlay, outPath, ImageFormat.JPG);
			
			
		}
	}
	
	public static ClusterSet clusterPoints(List<Point2> points, Frame2 surface, double delta, double pitch, double residualMax, double radiusMin, double radiusMax, int pointCountMin, double relativeRadiusError, Path outputDir, String outputFileName, boolean outputAll) {
		List<Point2> mapped = new ArrayList<>();
		List<Integer> indices = new ArrayList<>();
		
		for(int i = 0; i < points.size(); ++i) {
			var p3 = points.get(i).toPoint3d();
			mapped.add(new Vec2(surface.localX(p3), surface.localY(p3)));
			indices.add(i);
		}
		
		return clusterGrid(surface, delta, delta, mapped, indices, residualMax, relativeRadiusError, outputDir, outputFileName, outputAll, null, pitch, radiusMin, radiusMax, pointCountMin);
	}
	
	/**
	 * Creates a <code>ClusterSet</code> of the samples with respect to the specified {@code surface}.
	 * @param samples Local <code>Point2</code> instances.
	 * @param indices Indices of the local sample points
	 * @param outputAll When set, the overlay is only written if clusters were found.
	 * @param pitch Cell size of the tracer grid.
	 * @return The <code>ClusterSet</code> instance or <code>null</code>.
	 */
	public static ClusterSet clusterGrid(Frame2 surface, double deltaX, double deltaY, List<Point2> samples, List<Integer> indices, double residualMax, double relativeRadiusError, Path outputDir, String outputFileName, boolean outputAll, MutablePoint3d hotSpot, double pitch, double radiusMin, double radiusMax, int pointCountMin) {

		if (outputDir != null && outputFileName != null) {
			CollectionUtil.prepareOutput(outputDir, outputFileName, true);
		}

		if (CollectionUtil.isEmpty(samples)) return null;
		
		var wnd = new MutablePoint2f(-(float)(.5 * deltaX), -(float)(.5 * deltaY));

		var tracer = new ContourTracer(wnd, (int) Math.ceil(deltaX / pitch), (int) Math.ceil(deltaY / pitch), pitch, false);
		
		int gi = 1;
		tracer.addSamples(samples, gi, null, false, true);

		tracer.build();
		
		var groups = tracer.getGroups();
		
		// return null if the tracer found no groups
		if(CollectionUtil.isEmpty(groups)) return null;
		
		List<Cluster> clusterBuckets = new ArrayList<>();
		List<Cluster> clusterResults = new ArrayList<>();
		Map<Cluster, List<Cluster>> clusterMap = new HashMap<>();

		Map<Integer, List<Tile>> groupSub = null;
		
		if (hotSpot != null) {
			var kernelSize = 2;
			var kLocal = surface.toLocal(hotSpot);
			var hsCell = tracer.toCell(kLocal.x, kLocal.y);
			var adjCells = tracer.neighbors(hsCell.x, hsCell.y, kernelSize, kernelSize);
			if(adjCells != null) {
				groupSub = new HashMap<>();
				for(var grpID: adjCells) {
					groupSub.put(grpID, groups.get(grpID));
				}
			}
		} else {
			groupSub = groups;
		}

		if(groupSub != null) {
			var relError = .1;
			for(var items: groupSub.values()) {
				List<Point2> itemPoints = new ArrayList<>();
				List<Integer> itemIndices = new ArrayList<>();
				
				for(var tile: items) {
					for(var index: tile.getMembers()) {
						itemPoints.add(samples.get(index));	
						itemIndices.add(indices.get(index));
					}
				}
				
				if(itemPoints.size() < pointCountMin) continue;
				
				var br = fitCircle(itemPoints, itemIndices, surface, residualMax, radiusMin, radiusMax);
				if(br != null && br.circle == null) br = null;
				
				if(br != null) {
					var related = false;
					Cluster refCircle = null;
					Cluster mergedCircle = null;
					List<Cluster> relatedCircles = null;
					for(var kvp: clusterMap.entrySet()) {
						refCircle = kvp.getKey();
						relatedCircles = kvp.getValue();
						related = br.isSimilar(refCircle, relError);
						if(!related) continue;
						relatedCircles.add(br);
						mergedCircle = Cluster.mergeAll(relatedCircles);
						break;
					}

					if(related) {
						if(mergedCircle == null || mergedCircle == refCircle)
							continue;
						
						clusterMap.remove(refCircle);
						clusterMap.put(mergedCircle, relatedCircles);
						continue;
					}
					
					// none of the clusters in the map is similar to `br`
					// -> must create new entry
					relatedCircles = new ArrayList<>();
					relatedCircles.add(br);
					clusterMap.put(br, relatedCircles);
				}				
			}
		}

		for(var kvp: clusterMap.entrySet()) {
			clusterResults.add(kvp.getKey());
		}
		
		// save a visualization of the found clusters
		if(outputDir != null && outputFileName != null && 
		  (!CollectionUtil.isEmpty(clusterResults) || !outputAll)) {
			saveOverlay(tracer, clusterResults, relativeRadiusError, residualMax, outputDir, outputFileName);	
		}

		if(CollectionUtil.isEmpty(clusterResults)) return null;
		
		boolean radiiEqual;
		for(var r: clusterResults) {
			radiiEqual = (relativeRadiusError > 0) ? HitSearch.nearlyEqual(r.radius, relativeRadiusError) : true; 
			
			// if a fit can be considered valid:
			// 1. radius is within tolerance region
			// 2. fit residual is small enough
			if(radiiEqual && r.circle.getResidual() <= residualMax) {
				clusterBuckets.add(r);
			}
		}
		
		var cl = new ClusterSet(surface);
		cl.clusters = clusterBuckets;
		return cl;
	}
	
	/**
	 * Fits a circle using the specified {@code samples}
	 * @param samples Coordinates respecting {@code surface}
	 * @param indices Unique sample indices respecting the original sample points.
	 * @return A <code>Cluster</code> instance or null.
	 */
	public static Cluster fitCircle(List<Point2> samples, List<Integer> indices, Frame2 surface, double residualMax, double radiusMin, double radiusMax) {
		var fit = RangeLocalizer.createFitted(samples, radiusMax);
		
		if(fit == null) return null;
		
		var c = fit.getCenter();
		if(c == null) return null;
		
		var cx = c[0];
		var cy = c[1];
		var radius = c[2];
		
		if(Double.isNaN(fit.getResidual()) || Double.isNaN(cx) || Double.isNaN(cy) || Double.isNaN(radius))
			return null;
		
		// circle residual is above threshold?
		var fitBad = (fit.getResidual() > residualMax);
		
		// radius out of the specified upper and lower radius bounds?
		var radiusBad = radius < radiusMin || radius > radiusMax;
		
		if(fitBad || radiusBad)
			return null;
		
		return new Cluster(surface, cx, cy, radius, indices, fit);
	}
	
	public static ClusterSet clusterFiltered(Frame2 surface, double deltaX, double deltaY, Document3 doc, List<Point2> points, double residualMax, double relativeRadiusError, Path outputDir, String outputFileName, boolean outputAll, MutablePoint3d hotSpot,
			double pitch, double sensorMax, double radiusMin, double radiusMax, int pointCountMin) {
		if(outputDir != null && outputFileName != null) {
			CollectionUtil.prepareOutput(outputDir, outputFileName, true);
		}
		
		if(CollectionUtil.isEmpty(points)) return null;
		
		double hx = .5 * deltaX;
		double hy = .5 * deltaY;
		double hz = .5 * sensorMax;
		
		List<Point2> mapped = new ArrayList<>();
		List<Integer> indices = new ArrayList<>();
		
		// keep the points inside the box around the surface, mapped to local coordinates
		var i = -1;
		for(var p: points) {
			++i;
			
			var px = p.getX();
			var py = p.getY();
			var pz = p.getZ();
			
			var localX = surface.toLocalX(px, py, pz);
			if(Math.abs(localX) > hx) continue;

			var localY = surface.toLocalY(px, py, pz);
			if(Math.abs(localY) > hy || Math.abs(surface.toLocalZ(px, py, pz)) > hz) continue;
			
			mapped.add(new Vec2(localX, localY));
			indices.add(i);
		}
		
		var cs = clusterGrid(surface, deltaX, deltaY, mapped, indices, residualMax, relativeRadiusError,
		                     outputDir, outputFileName, outputAll, hotSpot, pitch, radiusMin, radiusMax, pointCountMin);
		
		if(cs == null) return null;
		
		if(!CollectionUtil.isEmpty(cs.clusters)) {
			for(var c: cs.clusters) {
				c.resolvePoints(points);
			}
		}
		
		return cs;
	}
}
