/*
 * Samples a circular arc and builds a swept tube around it. arcPoints returns only the centre-line
 * points. createTorus fills a TorusData with one ring of ringSides vertices and normals per
 * sampled angle, with ring i starting at index i*ringSides. Both sample at multiples of step and
 * force the last sample to land exactly on sweep.
 */
package unnamed;

import geometry.MutablePoint3f;
import geometry.Vector3Float;

import java.util.ArrayList;
import java.util.List;

public class TorusBuilder
{
	public static List<MutablePoint3f> arcPoints(float sweep, float innerRadius, float outerRadius, float step)
	{
		List<MutablePoint3f>	points = new ArrayList<MutablePoint3f>();
		// The centre line runs midway between the inner and outer radius.
		float				ringRadius = (outerRadius + innerRadius) / 2;
		// Truncating the division gives segments+1 points with the last one moved to sweep: sweep
		// π with step 1 gives angles 0, 1, 2 and π. If step exceeds sweep, segments is 0 and the
		// only point lies at angle sweep.
		int					segments = (int)(sweep / step);
		
		for (int i = 0; i <= segments; i++)
		{
			double		angle = i * step;
			
			if (i == segments)	angle = sweep;
			
			float		cosAngle = (float)(Math.cos(angle));
			float		sinAngle = (float)(Math.sin(angle));
			
			points.add(new MutablePoint3f(ringRadius * cosAngle, ringRadius * sinAngle, 0));
		}
		
		return points;
	}
	
	public static TorusData createTorus(float sweep, float innerRadius, float outerRadius, int ringSides, float step)
	{
		TorusData			torus = null;
		
		torus = new TorusData();
		torus.ringSides = ringSides;
		torus.segmentCount = (byte)(int)(sweep / step);
		// Clamping to one segment means a sweep shorter than step still gives a ring at angle 0
		// and a ring at sweep.
		if (torus.segmentCount <= 0)
		{
			torus.segmentCount = 1;
		}
		
		torus.tubeRadius = (outerRadius - innerRadius) / 2;
		torus.ringRadius = (outerRadius + innerRadius) / 2;
		torus.vertices = new MutablePoint3f[(torus.segmentCount + 1) * ringSides];
		torus.normals = new Vector3Float[(torus.segmentCount + 1) * ringSides];
		torus.vertexCount = (torus.segmentCount + 1) * ringSides;
		torus.indexCount = (2 * ringSides) + (2 * (torus.segmentCount) * ringSides);
		
		// full torus surface area and volume, scaled by the swept fraction of a turn
		double		area = 4 * (Math.PI * Math.PI) * torus.tubeRadius * torus.ringRadius;
		double		volume = 2 * (Math.PI * Math.PI) * torus.tubeRadius * torus.tubeRadius * torus.ringRadius;
		double		frac = sweep / (2 * Math.PI);
		
		torus.surfaceArea = (float)(frac * area);
		torus.volume = (float)(frac * volume);
		
		Vector3Float		vecZ = Geometry2.unitZ();
		
		for (int i = 0; i <= torus.segmentCount; i++)
		{
			double		angle = i * step;
			
			if (i == torus.segmentCount)	angle = sweep;
			
			float		cosAngle = (float)(Math.cos(angle));
			float		sinAngle = (float)(Math.sin(angle));
			// vecT points against the direction of travel along the arc. With vecZ as (0,0,1),
			// vecB = vecZ x vecT = (cos, sin, 0), the outward radial direction.
			Vector3Float		vecT = new Vector3Float(sinAngle, -cosAngle, 0);
			Vector3Float		vecB = Geometry2.cross(vecZ, vecT);
			MutablePoint3f			origin = new MutablePoint3f(torus.ringRadius * cosAngle, torus.ringRadius * sinAngle, 0);
			
			if (i == 0)
			{
				torus.startPoint = new MutablePoint3f(origin);
				torus.startFrame = new Vector3Float(vecT);
			}
			
			if (i == torus.segmentCount)
			{
				torus.endPoint = new MutablePoint3f(origin);
				torus.endFrame = new Vector3Float(vecT);
			}
			
			float[]				cosines = new float[ringSides];
			float[]				sines = new float[ringSides];
			// Ring angles start at -π, so vertex 0 of each ring (cos -1) sits on the inner side,
			// facing the centre.
			float				ringAngle = (float)-(Math.PI);
			float				step2 = (float)(2 * Math.PI) / ringSides;
			
			for (int j = 0; j < ringSides; j++)
			{
				sines[j] = (float)(Math.sin(ringAngle));
				cosines[j] = (float)(Math.cos(ringAngle));
				ringAngle += step2;
			}
			
			for (int j = 0; j < ringSides; j++)
			{
				float		nx, ny, nz;
				
				// The normal and the vertex offset share the unit direction cos·vecB + sin·vecZ;
				// the vertex lies tubeRadius along it from the ring centre.
				nx = (cosines[j] * vecB.x) + (sines[j] * vecZ.x);
				ny = (cosines[j] * vecB.y) + (sines[j] * vecZ.y);
				nz = (cosines[j] * vecB.z) + (sines[j] * vecZ.z);
				
				Vector3Float		normal = new Vector3Float(nx, ny, nz);
				
				normal.normalize();
				torus.normals[(i * ringSides) + j] = normal;
				
				MutablePoint3f			point = new MutablePoint3f();
				float		px = origin.x + (torus.tubeRadius * ((cosines[j] * vecB.x) + (sines[j] * vecZ.x)));
				float		py = origin.y + (torus.tubeRadius * ((cosines[j] * vecB.y) + (sines[j] * vecZ.y)));
				float		pz = origin.z + (torus.tubeRadius * ((cosines[j] * vecB.z) + (sines[j] * vecZ.z)));
				
				point.x = px;
				point.y = py;
				point.z = pz;
				
				torus.vertices[(i * ringSides) + j] = point;
			}
		}
		
		return torus;
	}
}
