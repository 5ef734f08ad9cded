package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;

import geometry.MutablePoint3d;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Cluster {
	private final static String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0004';
		int pos = -1;
		int key = 48;
		boolean lastBlock = false;
		if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 38;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 85;
					break;
				case 3:
					mask = 80;
					break;
				case 4:
					mask = 45;
					break;
				case 5:
					mask = 21;
					break;
				default:
					mask = 66;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u0004';
			pos = -1;
			key = 85;
			lastBlock = true;
		}
		strings = decoded;
	}
	
	public Frame2 getSurface() {
	    return surface;
	}
	
	public void setSurface(Frame2 surface) {
	    this.surface = surface;
	}
	
	public double x;
	public double y;
	public double radius;
    public CircleFit circle;
	public List<Integer> indices;
	public List<Point2> points;
	public Object tag;

	private Frame2 surface;

	public Cluster(Frame2 surface, double x, double y, double radius, List<Integer> indices, CircleFit circle) {
		this.x = x;
		this.y = y;
		this.radius = radius;
		this.circle = circle;
		setSurface(surface);
		this.indices = indices;
	}
	
	public double getX() {
	    return (surface == null) ? x : surface.toWorldX(x, y, 0);
	}
	
    public double getY() {
        return (surface == null) ? y : surface.toWorldY(x, y, 0);
    }
    
    public double getZ() {
        return (surface == null) ? 0 : surface.toWorldZ(x, y, 0);
    }
	
	public MutablePoint3d toPoint3() {
	    return new MutablePoint3d(getX(), getY(), getZ());
	}
	
	public void resolvePoints(List<Point2> allPoints) {
	    
	    points = new ArrayList<>();
        for (Integer index : indices) {
            Point2 p = allPoints.get(index);
            points.add(p);
        }
	    
	}
	
	@Override
	public String toString() {
		var sb = new StringBuilder();
		sb.append(strings[13]);
		sb.append(String.format(Locale.US, strings[12], radius));
		sb.append(strings[3]);
		sb.append(String.format(Locale.US, strings[7], x));
		sb.append(" ");
		sb.append(String.format(Locale.US, strings[7], y));
		sb.append(strings[10]);
		sb.append(String.format(Locale.US, strings[7], getX()));
		sb.append(" ");
		sb.append(String.format(Locale.US, strings[7], getY()));
        sb.append(" ");
        sb.append(String.format(Locale.US, strings[7], getZ()));
		sb.append(strings[4]);
		if(surface == null) {
		    sb.append(strings[5]);
		} else {
		    var offset = surface.getOffset();
		    sb.append(strings[6]);
		    sb.append(String.format(Locale.US, strings[7], offset.x));
		    sb.append(" ");
		    sb.append(String.format(Locale.US, strings[7], offset.y));
            sb.append(" ");
            sb.append(String.format(Locale.US, strings[7], offset.z));
		}
		sb.append(strings[9]);
		if(circle == null) {
			sb.append(strings[1]);
			sb.append(strings[9]);
			sb.append(strings[8]);
		} else {
			sb.append(strings[2]);
			sb.append(String.format(Locale.US, strings[0], circle.getResidual()));
			sb.append(strings[9]);
			sb.append(strings[11]);
			sb.append(circle.getPointCount());
		}
		return sb.toString();
	}
	
	public boolean isSimilar(@TypeUseAnnotation Cluster other, double relError) {
		var largerCluster = pickLarger(this, other);
		var maxR = (largerCluster != null) ? largerCluster.radius :	Math.max(radius, other.radius);
		if(Math.abs(radius - other.radius) > maxR * relError) return false;
		if(Geometry2.distance(getX(), getY(), getZ(), other.getX(), other.getY(), other.getZ()) > maxR * relError) return false;
		return true;
	}
	
	public static Cluster pickLarger(@TypeUseAnnotation Cluster c1, @TypeUseAnnotation Cluster c2) {
		var n1 = CollectionUtil.isEmpty(c1.indices) ? 0 : c1.indices.size();
		var n2 = CollectionUtil.isEmpty(c2.indices) ? 0 : c2.indices.size();
		
		if(n2 == n1) return null;
		
		return n2 > n1 ? c2 : c1;
	}
	
	/**
	 * Merges a list of clusters by picking the larger.
	 * @param all the clusters to compare
	 * @return The cluster that has been picked as the larger or null if the list is empty or no cluster has been picked.
	 */
	public static Cluster mergeAll(@TypeUseAnnotation List<Cluster> all) {
		if(CollectionUtil.isEmpty(all)) return null;
		
		var c = all.get(0);
		var merged = false;
		
		for(int i = 1; i < all.size(); ++i) {
			var pick = Cluster.pickLarger(c, all.get(i));
			if(pick != null) {
				c = pick;
				merged = true;
			}
		}
				
		return merged ? c : null;
	}

	
}
