/*
 * Holds the sampled tube from TorusBuilder.createTorus and turns it into a Mesh. toMesh copies the
 * vertices and appends two end-cap normals after the per-vertex normals. It can add the first and
 * last rings as cap polygons, and it joins each pair of neighbouring rings with quads.
 */
package unnamed;

import geometry.MutablePoint3d;
import geometry.MutablePoint3f;
import geometry.Vector3Float;

import java.util.ArrayList;

public class TorusData
{
	public Vector3Float[]				normals;
	public MutablePoint3f[]				vertices;
	public MutablePoint3f				startPoint;
	public Vector3Float				startFrame;
	public MutablePoint3f				endPoint;
	public Vector3Float				endFrame;
	public float						tubeRadius;
	public float						ringRadius;
	/**
	 * Counts the gaps between rings; there are segmentCount+1 rings.
	 */
	public byte							segmentCount;
	public int							vertexCount;
	public int							indexCount;
	public int							ringSides;
	public float						surfaceArea;
	public float						volume;
	
	
	public Mesh toMesh(boolean hasCaps)
	{
				Mesh					mesh = null;
		
		
		mesh = new Mesh(null);
		
		mesh.vertices = new MutablePoint3d[vertices.length];
		
		for (int i = 0; i < vertices.length; i++)
		{
			mesh.vertices[i] = new MutablePoint3d(vertices[i]);
		}
		
		mesh.normals = new Vector3Float[normals.length + 2];
		
		for (int i = 0; i < normals.length; i++)
		{
			mesh.normals[i] = normals[i];
		}
		
		int				startCap = (normals.length - 1) + 1;
		int				endCap = (normals.length - 1) + 2;
		
		// The start cap uses startFrame itself, while the end cap gets a negated copy of endFrame,
		// so both cap normals point out of the tube ends.
		mesh.normals[startCap] = startFrame;
		mesh.normals[endCap] = new Vector3Float(endFrame);
		mesh.normals[endCap].negate();
		
		mesh.parts = new ArrayList<MeshPart>();
		
		MeshPart				mainPart = new MeshPart("");
		
		mesh.parts.add(mainPart);
		
		if (hasCaps)
		{
			IndexSelection		startCapIndices = new IndexSelection();
			
			mainPart.addPart(startCapIndices);
			
			for (int i = 0; i < ringSides; i++)
			{
				startCapIndices.addFirstIndex(i);
				startCapIndices.addThirdIndex(startCap);
			}
			
			IndexSelection		endCapIndices = new IndexSelection();
			
			mainPart.addPart(endCapIndices);
			
			for (int i = 0; i < ringSides; i++)
			{
				// The end cap reads the last ring backwards; with ringSides 4 and segmentCount 2
				// the order is 11, 10, 9, 8.
				endCapIndices.addFirstIndex(((segmentCount * ringSides) + (ringSides - 1)) - i);
				endCapIndices.addThirdIndex(endCap);
			}
		}
		
		IndexSelection		current = null;
		
		for (int i = 0; i < segmentCount; i++)
		{
			for (int j = 0; j < ringSides; j++)
			{
				current = new IndexSelection();
				mainPart.addPart(current);
				// % binds before +, so only the ring position wraps; with ringSides 4, i 0 and j 3
				// the quad is 7, 4, 0, 3. Vertices and normals share one layout, so the
				// third-index values repeat the first-index ones.
				current.addFirstIndex(((i + 1) * ringSides) + (j + 0) % ringSides);
				current.addFirstIndex(((i + 1) * ringSides) + (j + 1) % ringSides);
				current.addFirstIndex(((i + 0) * ringSides) + (j + 1) % ringSides);
				current.addFirstIndex(((i + 0) * ringSides) + (j + 0) % ringSides);
				current.addThirdIndex(((i + 1) * ringSides) + (j + 0) % ringSides);
				current.addThirdIndex(((i + 1) * ringSides) + (j + 1) % ringSides);
				current.addThirdIndex(((i + 0) * ringSides) + (j + 1) % ringSides);
				current.addThirdIndex(((i + 0) * ringSides) + (j + 0) % ringSides);
			}
		}
		
		mesh.finish();
		
		return mesh;
	}
}
