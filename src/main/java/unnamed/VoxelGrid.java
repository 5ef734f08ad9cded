package unnamed;

import java.util.Arrays;

import geometry.MutablePoint3i;
import geometry.Matrix4;
import geometry.Vector3Float;
import app.benchmark.ClContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.poi.util.IntList;

/**
 * A uniform grid over the bounds of a shape that records which mesh faces
 * overlap each cell.
 * <p>
 * Each face is added to every cell its bounds (grown by the margin) touch. The
 * result can be packed into an index buffer and a data buffer.
 */
public class VoxelGrid
{
	private static final String[] messages;

	Annotation2 shape;
	float margin;

	/**
	 * number of faces in the model
	 */
	int itemCount;

	/**
	 * average number of model faces stored by each grid cell
	 */
	int itemsPerCell;

	/**
	 * total number of grid cells
	 */
	int cellCount;

	/**
	 * spatial extents of each grid cell in model coordinates
	 */
	float[] cellSize;

	BoundingBox2 bounds;
	float[] boundsMin;
	float[] boundsMax;
	float[] extent;

	/**
	 * number of grid cells along each axis
	 */
	int[] gridDims;

	Mesh geometry;

	/**
	 * cells stored by i, j, k
	 */
	IntList[][][] cells;

	/**
	 * for each cell, the index of the neighbor direction whose cells hold the
	 * fewest entries
	 */
	private int[][][] neighborCounts;

	/**
	 * entries in the cell array
	 */
	int entryCount;

	/**
	 * buffer containing grid parameters and index table to the grid data
	 */
	ByteBuffer indexBuffer;

	/**
	 * buffer containing the faces that overlap each grid cell
	 */
	ByteBuffer dataBuffer;

	/**
	 * the largest number of entries in a single cell; this is not part of the
	 * compact representation, but it is included here for convenience
	 */
	private int maxCellSize;

	/**
	 * @return the indexBuffer
	 */
	public ByteBuffer getIndexBuffer()
	{
		return indexBuffer;
	}

	/**
	 * @return the dataBuffer
	 */
	public ByteBuffer getDataBuffer()
	{
		return dataBuffer;
	}

	/**
	 * @return the maxCellSize
	 */
	public int getMaxCellSize()
	{
		return maxCellSize;
	}

	public VoxelGrid(final Annotation2 shape, final float margin)
	{
		this.shape = shape;
		this.geometry = this.shape.getMesh();
		this.margin = margin;
		
		if (this.geometry == null || this.geometry.parts.isEmpty())
		{
			Log.LOG.error(messages[8] + this.toString());
			return;
		}

		if (!this.geometry.isValid())
		{
			Log.LOG.error(messages[0]);
			return;
		}

		this.itemCount = this.geometry.getFaceCount();
	}

	public void setupGrid()
	{
		/*
		 * target number of items per cell
		 */
		this.itemsPerCell = 8;

		/*
		 * there is always at least one cell
		 */
		this.cellCount = Math.max(1, this.itemCount / this.itemsPerCell);

		this.cellSize = new float[3];
		this.bounds = this.shape.getModel().getBounds();
		this.bounds.expand(this.margin);
		this.boundsMin = this.bounds.getMin().toFloatArray();
		this.boundsMax = this.bounds.getMax().toFloatArray();

		this.extent = new float[3];
		for (int i = 0; i < 3; i++)
		{
			this.extent[i] = this.boundsMax[i] - this.boundsMin[i];
		}

		this.gridDims = new int[3];
		this.gridDims[0] = (int) Math.max(1.0, Math.cbrt(this.cellCount));
		this.gridDims[1] = (int) Math.max(1.0,
				Math.sqrt(this.cellCount / (double) this.gridDims[0]));
		this.gridDims[2] = (int) Math.max(1.0,
				this.cellCount / (double) this.gridDims[0] / this.gridDims[1]);

		for (int i = 0; i < 3; i++)
		{
			this.cellSize[i] = this.extent[i] / this.gridDims[i];

			/*
			 * use fewer cells on this axis while they are smaller than a
			 * quarter of the margin
			 */
			while (this.cellSize[i] < this.margin / 4.0f && this.gridDims[i] > 1)
			{
				this.gridDims[i]--;
				this.cellSize[i] = this.extent[i] / this.gridDims[i];
			}
		}

		this.cellCount = this.gridDims[0] * this.gridDims[1] * this.gridDims[2];
		Log.LOG.debug(
				String.format(messages[11], this.cellCount, this.gridDims[0],
						this.gridDims[1], this.gridDims[2], this.cellSize[0],
						this.cellSize[1], this.cellSize[2]));
	}

	public Matrix4 getOriginTransform()
	{
		return VoxelGrid.createOriginTransform(this.bounds);
	}

	public static Matrix4 createOriginTransform(final BoundingBox2 bounds)
	{
		final Matrix4 transform = new Matrix4();
		transform.setIdentity();

		final Vector3Float origin = new Vector3Float(bounds.getOrigin());
		origin.negate();
		transform.setTranslation(origin);

		return transform;
	}

	public boolean buildCells()
	{
		int faceIndex = 0;

		this.cells = new IntList[this.gridDims[0]][this.gridDims[1]][this.gridDims[2]];

		this.maxCellSize = 0;
		this.entryCount = 0;

		int cellEntryCount = 0;
		int nonEmptyCells = 0;

		final float radius = Math.max(this.margin, Float.MIN_VALUE);

		for (final MeshPart part : this.geometry.parts)
		{
			for (final IndexSelection faceBuffer : part.parts)
			{
				final int vertexCount = faceBuffer.firstIndices.size();

				/*
				 * skip faces with more than four vertices
				 */
				if (vertexCount > 4)
				{
					continue;
				}

				/*
				 * get face bounds extent
				 */
				BoundingBox2 faceBounds = new BoundingBox2();
				for (int i = 0; i < vertexCount; i++)
				{
					final int vertexIndex = faceBuffer.firstIndices.get(i);
					final float[] vertex = this.geometry.vertices[vertexIndex].toFloatArray();
					faceBounds.include(vertex);
				}

				final float[] min = faceBounds.getMin().toFloatArray();
				final float[] max = faceBounds.getMax().toFloatArray();

				final int[] low = new int[3], high = new int[3];

				/*
				 * find which cells this face intersects by getting the min and
				 * max extent on each axis, plus the margin
				 */
				for (int axis = 0; axis < 3; axis++)
				{
					low[axis] = (int) Math.max(
							(min[axis] - radius - this.boundsMin[axis]) / this.cellSize[axis],
							0.0f);
					high[axis] = (int) Math.min(
							(max[axis] + radius - this.boundsMin[axis]) / this.cellSize[axis],
							this.gridDims[axis] - 1);
				}

				/*
				 * loop through cells and add the face
				 */
				for (int i = low[0]; i <= high[0]; i++)
				{
					for (int j = low[1]; j <= high[1]; j++)
					{
						for (int k = low[2]; k <= high[2]; k++)
						{
							/*
							 * check if the cell has been initialised
							 */
							if (this.cells[i][j][k] == null)
							{
								/*
								 * not, so allocate and add the face to the list
								 */
								this.cells[i][j][k] = new IntList(
										this.itemsPerCell * 2);
								nonEmptyCells++;
							}

							/*
							 * now add face
							 */
							for (int f = 0; f < vertexCount - 2; f++)
							{
								this.cells[i][j][k].add(faceIndex + f);
								cellEntryCount++;
							}

							/*
							 * check if this is the cell with the most faces
							 */
							this.maxCellSize = Math.max(this.maxCellSize,
									this.cells[i][j][k].size());
						}
					}
				}

				/*
				 * advance by the number of entries added for this face
				 */
				faceIndex += vertexCount - 2;
			}
		}

		/*
		 * each non-empty cell also stores its entry count and neighbor index
		 */
		this.entryCount = cellEntryCount + nonEmptyCells * 2;

		reportStats(cellEntryCount, nonEmptyCells);

		Log.LOG.debug(String.format(messages[3], this.entryCount, cellEntryCount));

		// finally compute neighbors
		this.neighborCounts = computeNeighborCounts();

		return true;
	}

	private void reportStats(final int cellEntryCount,
			final int nonEmptyCells)
	{
		final float fillAmount = 1.0f
				- nonEmptyCells / (float) this.cellCount;

		Log.LOG.debug(String.format(messages[4], fillAmount * 100.0f));

		if (this.maxCellSize <= 0 || nonEmptyCells <= 0)
		{
			Log.LOG.error(messages[7]);
			return;
		}

		/*
		 * compute the variance of the cell entry counts
		 */
		final float N = cellEntryCount / (float) this.cellCount;
		float avgSSSum = 0.0f;

		Log.LOG.debug(String.format(messages[6],
				(float) this.maxCellSize, N,
				cellEntryCount / (float) nonEmptyCells));

		if (this.maxCellSize < N * 3)
		{
			return;
		}

		Log.LOG.error(String.format(messages[2], this.maxCellSize, N));
		for (int x = 0; x < this.gridDims[0]; x++)
		{
			for (int y = 0; y < this.gridDims[1]; y++)
			{
				for (int z = 0; z < this.gridDims[2]; z++)
				{
					if (this.cells[x][y][z] != null)
					{
						final long entryCount = this.cells[x][y][z].size();
						avgSSSum += entryCount * entryCount;
					}
				}
			}
		}

		float variance = avgSSSum / this.cellCount - N * N;
		Log.LOG.debug(String.format(messages[9], (float) cellEntryCount, N,
				variance));
	}

	/**
	 * For each cell, find the neighbor direction whose cells hold the fewest
	 * entries
	 */
	private int[][][] computeNeighborCounts()
	{
		int[][][] neighborCounts;

		neighborCounts = new int[this.gridDims[0]][this.gridDims[1]][this.gridDims[2]];

		final MutablePoint3i cell = new MutablePoint3i(), offset = new MutablePoint3i();

		for (cell.x = 0; cell.x < this.gridDims[0]; cell.x++)
		{
			for (cell.y = 0; cell.y < this.gridDims[1]; cell.y++)
			{
				for (cell.z = 0; cell.z < this.gridDims[2]; cell.z++)
				{
					neighborCounts[cell.x][cell.y][cell.z] = countNeighbors(cell, offset);
				}
			}
		}

		return neighborCounts;
	}

	/**
	 * Walk from the cell in each neighbor direction to the grid edge and sum
	 * the entries met, starting with the first direction
	 * 
	 * @param cell
	 *            the cell to start from
	 *
	 * @param offset
	 *            the step to reuse for each direction
	 * 
	 * @return the index of the first direction without entries, else of the
	 *         direction with the fewest entries
	 */
	private int countNeighbors(final MutablePoint3i cell,
			final MutablePoint3i offset)
	{
		MutablePoint3i neighbor;

		int neighborIndex = 0, bestIndex = 0, smallestBestSum = Integer.MAX_VALUE;

		for (int direction = 0; direction < 3; direction++)
		{
			for (int end = 0; end < 2; end++)
			{
				/*
				 * clear sum first, then iterate through each cell in the
				 * selected direction
				 */
				int sum = 0;
				neighbor = (MutablePoint3i) cell.clone();
				setNeighborOffset(direction, end, offset);
				for (neighbor.add(offset); neighbor.x >= 0
						&& neighbor.x < this.gridDims[0] && neighbor.y >= 0
						&& neighbor.y < this.gridDims[1] && neighbor.z >= 0
						&& neighbor.z < this.gridDims[2]; neighbor
								.add(offset))
				{
					final IntList cellList = this.cells[neighbor.x][neighbor.y][neighbor.z];

					if (cellList != null)
					{
						sum += cellList.size();
					}
				}

				/*
				 * if there are no neighbors in this direction then we have the
				 * best possible direction, so no need to set smallest since it
				 * cannot become lower - just return this as the best.
				 */
				if (sum == 0)
				{
					bestIndex = neighborIndex;
					return bestIndex;
				}

				/*
				 * update index of smallest direction when appropriate
				 */
				if (sum < smallestBestSum)
				{
					smallestBestSum = sum;
					bestIndex = neighborIndex;
				}

				neighborIndex++;
			}
		}

		return bestIndex;
	}

	/**
	 * Set the step for the given axis and end
	 * 
	 * @param index
	 *            the index of the axis
	 *
	 * @param neighborIndex
	 *            the index of the end
	 *
	 * @param offset
	 *            the step to update
	 */
	private void setNeighborOffset(final int index, final int neighborIndex,
			final MutablePoint3i offset)
	{
		/*
		 * negative offset for index zero, else positive
		 */
		final int sign = neighborIndex == 0 ? -1 : 1;

		switch (index)
		{
		case 0:
			offset.x = sign;
			break;
		case 1:
			offset.y = sign;
			break;
		case 2:
			offset.z = sign;
			break;
		default:
			Log.LOG.error(String.format(messages[5], index, neighborIndex));
			break;
		}
	}

	/**
	 * Writes the grid to the index and data buffers
	 * 
	 * @return true if both buffers were filled exactly
	 */
	public boolean writeBuffers()
	{
		if (this.entryCount < 1)
		{
			this.indexBuffer = ByteBuffer.allocate(0);
			this.dataBuffer = this.indexBuffer;
			return true;
		}

		/*
		 * grid resolution (3 ints) and cell size (3 floats), then one int per
		 * cell
		 */
		final int indexSize = (this.cellCount + 6) * 4;
		final int dataSize = this.entryCount * 4;
		final int lineDataSize = 3;

		this.indexBuffer = ByteBuffer.allocate(indexSize);
		this.dataBuffer = ByteBuffer.allocate(dataSize);
		if (ClContext.getCurrent().getDevice().isLittleEndian())
		{
			this.indexBuffer.order(ByteOrder.LITTLE_ENDIAN);
			this.dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
		}

		for (int axis = 0; axis < 3; axis++)
		{
			this.indexBuffer.putInt(this.gridDims[axis]);
		}
		for (int axis = 0; axis < 3; axis++)
		{
			this.indexBuffer.putFloat(this.cellSize[axis]);
		}

		for (int i = 0; i < this.gridDims[0]; i++)
		{
			for (int j = 0; j < this.gridDims[1]; j++)
			{
				for (int k = 0; k < this.gridDims[2]; k++)
				{
					if (this.cells[i][j][k] == null)
					{
						/*
						 * report cells with no entries as negative indices
						 */
						this.indexBuffer.putInt(-1);
						continue;
					}

					final int entryCount = this.cells[i][j][k].size();
					this.indexBuffer.putInt(this.dataBuffer.position() / 4);
					this.dataBuffer.putInt(entryCount);

					/*
					 * write the direction with the fewest neighbor entries
					 */
					this.dataBuffer.putInt(this.neighborCounts[i][j][k]);

					if (lineDataSize != 0)
					{
						for (int l = 0; l < entryCount; l++)
						{
							/*
							 * d is the data element index so compute the actual
							 * data index
							 */
							final int d = this.cells[i][j][k].get(l) * lineDataSize
									* 3;
							this.dataBuffer.putInt(d);
						}
					}
					else
					{
						Log.LOG.error(messages[10]);
						return false;
					}
				}
			}
		}

		if (this.indexBuffer.position() != this.indexBuffer.capacity()
				|| this.indexBuffer.position() != indexSize
				|| this.dataBuffer.position() != this.dataBuffer.capacity()
				|| this.dataBuffer
						.position() != this.entryCount * 4)
		{
			Log.LOG.error(String.format(messages[1], 
					this.indexBuffer.position(),
					this.indexBuffer.capacity(), indexSize,
					this.dataBuffer.position(),
					this.dataBuffer.capacity(), this.entryCount));
			return false;
		}

		this.indexBuffer.rewind();
		this.dataBuffer.rewind();

		return true;
	}

	// decodes the log message table

	static
	{
		final String[] decoded = new String[12];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char segmentLength = '=';
		int position = -1;
		int key = 119;
		boolean lastBlock = false;

		if (data.isEmpty()) Arrays.fill(decoded, ""); else while (true)
		{
			position++;
			final char[] chars = data.substring(position, position + segmentLength).toCharArray();

			int n = 0;
			do
			{
				int mask;
				switch (n % 7)
				{
				case 0:
					mask = 22;
					break;
				case 1:
					mask = 78;
					break;
				case 2:
					mask = 46;
					break;
				case 3:
					mask = 125;
					break;
				case 4:
					mask = 61;
					break;
				case 5:
					mask = 65;
					break;
				default:
					mask = 46;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			}
			while (n < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((position += segmentLength) < dataLength)
			{
				segmentLength = data.charAt(position);
				continue;
			}

			if (lastBlock)
			{
				break;
			}

			data = "";
			dataLength = data.length();
			segmentLength = '.';
			position = -1;
			key = 69;
			lastBlock = true;
		}

		messages = decoded;
	}

	/** The array shared by the solid editors; none is set in normal operation. */
	private static int[] sharedArray;

	public static int[] getSharedArray()
	{
		return sharedArray;
	}

	public static void setSharedArray(int[] value)
	{
		sharedArray = value;
	}
}
