package unnamed;

import java.util.Arrays;

import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Base;
import geometry.Vector3Double;
import geometry.Vector3Float;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jogamp.vecmath.Tuple3d;

public class SegmentClusterer
{
	private static final double ratioTolerance = 0.1;	
	private static final double angleTolerance = 0.1;
	
	private PropertyStore clusters;	// key is Frame2 which defines the line
	
	public SegmentClusterer() 
	{
		clusters = new PropertyStore();
	}
	public SegmentClusterer(List<Bound> segments) 
	{
		clusters = new PropertyStore();
		if (CollectionUtil.isEmpty((Collection) segments))
			return;
		for (Bound segment : segments)
			addSegment(segment);	
	}
	
	public void addSegment(Bound segment)
	{
		if (segment == null)
			return;

        // Grab cylinder props - always need to check if these are null!

        MutablePoint3f c = segment.getCenter(false);
        MutablePoint3f p0 = segment.pointAt(0, false);
        MutablePoint3f p1 = segment.pointAt(1, false);
        Vector3Float normal = segment.getNormal(false);
        double radius = segment.getDiameter(false) / 2;

        if (c == null || p0 == null || p1 == null || normal == null)
        	return;
				
		Frame2 newFrame = new Frame2(segment.getFrame());
		boolean added = false;
		Set<Map.Entry<Frame2, PropertyStore>> clusterEntries = clusters.entrySet();
		
		for (Map.Entry<Frame2, PropertyStore> entry : clusterEntries)
		{
			Frame2 existingFrame = entry.getKey();			
			PropertyStore cluster = entry.getValue();
			
			List<Bound> members = (ArrayList<Bound>) cluster.getValue(keys[6]);
			double clusterRadius = cluster.getDouble(keys[8], 0.0d);
			Frame2 frame = (Frame2) cluster.getValue(keys[7]);
			frame.refresh();
			Vector3Float frameNormal = frame.getZAxis();
			
			if (!HitSearch.nearlyEqual(clusterRadius,  radius) ||  Math.abs(Geometry2.dot((Vector3Base) frameNormal, (Vector3Base) normal)) < 0.80)
				continue;

			// Try circle fit to see if the new segment is near the cluster axis
			
			List<MutablePoint3f> points = new ArrayList<MutablePoint3f>();
			points.add(p0);
			points.add(p1);
			for (Bound b : members) {
				points.add(b.pointAt(0, false));
				points.add(b.pointAt(1, false));
			}
			DataSeries data = SphereFit.fit(points, (short[]) null);
			if (data == null || (data.points == null)  || (data.endIndex <= 0) || (data.endIndex >= 3))
				continue;
			Vector3Double axis = data.points[data.endIndex];
			if (axis == null) continue;
			MutablePoint3d center = data.style;
			if (center == null) continue;
			
			boolean nearAxis = true;
			for (MutablePoint3f p : points) {
				double distance = Geometry2.distanceToAxis(p, center, axis);
				if (distance > clusterRadius * 0.10) {
					nearAxis = false;
					break;
				}
			}
			
			if (nearAxis) {
				
				members.add(segment);
				
				// calc new avg radius
	
				double sum = 0.0d;
				for (Bound b : members)
					sum += b.getDiameter(false) * 0.5d;
				double avgRadius = sum / members.size();
				cluster.put(keys[8], avgRadius);
				
				Frame2 newFr = new Frame2();
				newFr.setOrigin((Tuple3d) center);
				newFr.setNormal((Vector3Base) axis, false);
				cluster.put(keys[7], newFr);


				added = true;
				break;
			}
		}
		
		
		if (!added)
		{
			PropertyStore cluster = new PropertyStore();
			List<Bound> list = new ArrayList<Bound>();
			list.add(segment);
			cluster.put(keys[6], list);
			cluster.getDouble(keys[8], radius);
			cluster.put(keys[7], newFrame);
			clusters.put(newFrame, cluster);
		}
}
	
	public List<PropertyStore> buildClusters()
	{
		List<PropertyStore> fits = new ArrayList<PropertyStore>();

		Set<Map.Entry<Frame2, PropertyStore>> clusterEntries = clusters.entrySet();

		for (Map.Entry<Frame2, PropertyStore> entry : clusterEntries) {
			
			Frame2 line = entry.getKey();
			PropertyStore cluster = entry.getValue();

			List<Bound> members = (ArrayList<Bound>) cluster.getValue(keys[0]);
			double maxDistance = cluster.getDouble(keys[1], 0.0);
			Frame2 avgFrame = (Frame2) cluster.getValue(keys[4]);
			avgFrame.refresh();
			Vector3Float seed = avgFrame.getZAxis();
			
			/* Sort members along the line.
			 * Dot normal with vector from one end point to other (if neg, switch end points).
			 */

			List<Bound> sortedMembers = new ArrayList<Bound>();
			List<Double> sortedDistances = new ArrayList<Double>();

			for (Bound b : members) {
				MutablePoint3d p0 = b.getPointDouble(0, false);
				MutablePoint3d p1 = b.getPointDouble(1, false);
				Vector3Double direction = b.getDirection(false);
				double dot = avgFrame.alignment(direction.x, direction.y, direction.z);
				if (dot < 0.0) {
					b.setEndpoints(p1, p0, b.getDiameter(false) * 0.5d);
					b.updateDerived();
					p0 = b.getPointDouble(0, false);
					p1 = b.getPointDouble(1, false);
					direction = b.getDirection(false);
				}			
				double d0 = avgFrame.signedDistance(p0.x, p0.y, p0.z);
				double d1 = avgFrame.signedDistance(p1.x, p1.y, p1.z);
				
				// Find where to insert based on min of d0 and d1
				
				double minDistance = Math.min(d0, d1);
				int insertAt = -1;
				for (int i = 0; i < sortedMembers.size(); ++i) {
					if (minDistance < sortedDistances.get(i)) {
						insertAt = i;
						break;
					}
				}
				if (insertAt == -1) {
					sortedMembers.add(b);
					sortedDistances.add(minDistance);
				} else {
					sortedMembers.add(insertAt, b);
					sortedDistances.add(insertAt,  minDistance);
				}
			}

			// Identify segments along the line
			int segmentId = 1;
			PropertyStore segments = new PropertyStore();
			Bound prevBound = sortedMembers.get(0);
			List<Bound> intersect = new ArrayList<Bound>();
			intersect.add(prevBound);
			segments.put(segmentId++, intersect);
			for (int ix = 1; ix < sortedMembers.size(); ++ix) {
				Bound b = sortedMembers.get(ix);
				MutablePoint3d prevEnd = prevBound.getPointDouble(1, false);
				MutablePoint3d nextStart = b.getPointDouble(0, false);
				
				double ratio0 = avgFrame.signedDistance(prevEnd.x, prevEnd.y, prevEnd.z);
				double ratio1 = avgFrame.signedDistance(nextStart.x, nextStart.y, nextStart.z);

				if ((ratio1 - ratio0) < ratioTolerance) {
					intersect.add(b);
				} else {
					intersect = new ArrayList<Bound>();
					intersect.add(b);
					segments.put(segmentId++, intersect);
				}
				prevBound = b;
			}
			
			// Create CLUSTER for each line
			
			List<PropertyStore> lineFits = new ArrayList<PropertyStore>();
			cluster.put(keys[2], lineFits);
			
			Set<Map.Entry<Integer, List<Bound>>> segmentEntries = segments.entrySet();
			for (Map.Entry<Integer, List<Bound>> segmentEntry : segmentEntries) {
				List<Bound> segment = (ArrayList<Bound>) segmentEntry.getValue();
				MutablePoint3d start = segment.get(0).getPointDouble(0, false);
				MutablePoint3d end = segment.get(segment.size() - 1).getPointDouble(1, false);
				double sum = 0;
				for (Bound b : segment) {
					// average radius
					sum += b.getDiameter(false) * 0.5d;
				}
				double radius = sum / segment.size();
			
				// Build PS for each segment
				
				PropertyStore segmentFit = new PropertyStore();
				segmentFit.put(keys[10], radius);
				segmentFit.put(keys[9], start);
				segmentFit.put(keys[3], end);
				segmentFit.put(keys[5], segment);
				lineFits.add(segmentFit);

				fits.add(segmentFit);
			}			
			
		}
		
		return fits;
	}
	
	private static final String keys[];

	// Decodes the property keys from two packed strings
	static
	{
		String[] table = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\t';
		int offset = -1;
		int keyBase = 11;
		boolean secondPart = false;
		if (packed.isEmpty()) Arrays.fill(table, ""); else while (true)
		{
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			char[] chars = chunk.toCharArray();
			int pos = 0;
			do
			{
				int mask;
				switch (pos % 7)
				{
					case 0:
						mask = 48;
						break;
					case 1:
						mask = 55;
						break;
					case 2:
						mask = 106;
						break;
					case 3:
						mask = 17;
						break;
					case 4:
						mask = 28;
						break;
					case 5:
						mask = 98;
						break;
					default:
						mask = 87;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (keyBase ^ mask));
				pos++;
			} while (pos < chars.length);
			table[count++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0002';
			offset = -1;
			keyBase = 4;
			secondPart = true;
		}
		keys = table;
	}
	
}
