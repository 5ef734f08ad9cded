/*
 * Hit-tests the cells of a Session against an elliptical pick region around the pointer, reading
 * the pointer as azimuth and elevation angles over a cell grid whose width spans a full turn.
 * render binds the session and its container, and isReady then reports both present. collectHits
 * walks the columns, gives each hit its squared pixel distance as a sort key, and resets the other
 * cells to hidden. onCancelled clears the session so no pick runs until render binds one again.
 */
package unnamed;

import geometry.MutablePoint2d;

import java.util.List;

/**
 * Picks the shapes of a {@link Session} that lie inside the pick region around the pointer.
 */
public final class SurfaceRenderer extends SelectionTask {

	public SurfaceRenderer(Viewport2 target) {
		super(target);
	}

	@Override
	public void onCancelled() {
		surface = null;
	}

	/**
	 * A surface that is not a Session always ends in an IllegalArgumentException; a Session is
	 * stored together with its container before the marker check.
	 */
	@Override
	public void render(Surface surface) {
		final String marker = Clock.marker();
		if (surface instanceof Session) {
			this.surface = (Session) surface;
			this.model = this.surface.getContainer();
			if (marker != null) {
				return;
			}
		}
		throw new IllegalArgumentException(allStrings[1]);
	}

	@Override
	protected boolean collectHits(SelectionBounds region, MutablePoint2d mouse, List<AbstractAnimatedShape> result, long stamp) {
		final String marker = Clock.marker();
		Clock clock = model.getViewer();
		final int width = clock.getWidth();
		final int height = clock.getHeight();
		double azimuth;
		final double p_az = mouse.x;
		if (p_az <= Math.PI) {
			// Maps the angle to a column position: with width 360, an angle of π/2 gives 270 and π
			// gives 360.
			azimuth = width * (1.0 - (Math.PI - p_az) / (2 * Math.PI));
			if (marker == null) {
				azimuth = width * (1.0 - (3 * Math.PI - p_az) / (2 * Math.PI));
			}
		} else {
			// Angles above π use the 3π form, so 2π gives 180 for width 360.
			azimuth = width * (1.0 - (3 * Math.PI - p_az) / (2 * Math.PI));
		}
		// An elevation of -π/2 maps to row 0, and 0 maps to the middle row, height/2.
		final double elevation = height * (Math.PI / 2 + mouse.y) / Math.PI;
		final int bandSize = clock.getBand();
		// About 57.3 pixels per radian for width 360; both region radii are scaled by it, and half
		// the X radius is the column cut-off.
		final double pixelsPerRadian = width / (2 * Math.PI);
		final double radiusXPixels = region.radiusX * pixelsPerRadian;
		final double radiusYPixels = region.radiusY * pixelsPerRadian;
		final double radiusXHalf = radiusXPixels * 0.5;
		final double rotateRadians = region.angle;

		// Largest region angle for which the distance search is used
		final double LIMIT = target.usesNarrowPickAngle() ? Math.PI / 2 : Math.PI * 7 / 8;

		// The zoom on the same pixel scale, subtracted from each column position.
		final double rotation = width * target.getZoom() / (2 * Math.PI);

		AbstractAnimatedShape[][] cells = this.surface.getCells();
		// Without cells the pick fails with a logged error.
		if (cells == null) {
			Log.LOG.error(allStrings[0]);
			return false;
		}
		for(int c = 0; c<width; c++) {
			// Checked once per column, so a pick that is no longer current stops early and returns
			// false.
			if(!isCurrent(stamp)) {
				return false;
			}

			// Columns are stored in reverse order
			final AbstractAnimatedShape[] column = cells[width-c-1];

			// Horizontal distance of this column from the pointer, wrapped around the width
			final boolean need_dist = rotateRadians < LIMIT && surface.hasSpecialSource();
			double dist = 1.0;
			// The distance search runs only for region angles below LIMIT on a surface reporting a
			// special source; otherwise the column is reset.
			if(need_dist) {
				dist = (azimuth - (0.5 + c + rotation));
				// Wraps across the seam and takes the shorter way round: azimuth 10, column 350,
				// no zoom and width 360 give -340.5, then 19.5, and 19 after removing half a cell.
				if(dist < 0) {
					dist += width;
				}
				if(dist>width/2) {
					dist = width-dist;
				}
				if(dist<0) {
					dist = -dist;
				}
				dist -= 0.5;
				if(dist<0) dist = 0;
			}

			if(need_dist && dist<radiusXHalf) {
				for(int yi = height-bandSize; yi<bandSize; yi++) {
					final AbstractAnimatedShape frame = column[yi];

					// Skip empty cells
					if(frame==null) continue;

					double dy = elevation - (0.5 + yi);
					if(dy<0) {
						dy = -dy;
					}
					dy -= 0.5;
					// A cell inside the Y radius gets the squared distance as its sort key and
					// joins the result; other cells are hidden with the largest sort key so they
					// sort last.
					if(need_dist && dy<radiusYPixels) {
						double dr2 = (dist*dist + dy*dy);
						frame.setSortKey(dr2);
						result.add(frame);
						if (marker != null) {
							continue;
						}
					}
					frame.setState(VisibilityState.HIDDEN);
					frame.setSortKey(Double.MAX_VALUE);
				}
				if (marker != null) {
					continue;
				}
			}
			// Every non-empty cell of a column outside the search is reset to hidden with the
			// largest sort key.
			for (AbstractAnimatedShape frame : column) {
				if (frame != null) {
					frame.setSortKey(Double.MAX_VALUE);
					frame.setState(VisibilityState.HIDDEN);
				}
			}
		}

		return true;
	}

	@Override
	protected boolean isReady() {
		// False after onCancelled or before render has bound a session.
		return surface!=null && model != null;
	}

	@Override
	protected Surface getScene() {
		return surface;
	}

	@Override
	protected ImageSource getPicker() {
		return this.model;
	}

	/** Session whose cells are picked. */
	private Session surface;
	private Container2 model;

	private static final String[] allStrings;
	static {
		String[] array = new String[2];
		int count = 0;
		// Length-prefixed encoded segments
		String encoded = "";
		int length = encoded.length();
		int segmentLength = 18;
		int pos = -1;
		if (encoded.isEmpty()) java.util.Arrays.fill(array, ""); else while (true) {
			pos++;
			char[] data = encoded.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 104;
					break;
				case 1:
					mask = 49;
					break;
				case 2:
					mask = 21;
					break;
				case 3:
					mask = 107;
					break;
				case 4:
					mask = 120;
					break;
				case 5:
					mask = 44;
					break;
				default:
					mask = 88;
					break;
				}
				data[j] = (char) (data[j] ^ (56 ^ mask));
				j++;
			} while (j < data.length);
			array[count++] = new String(data).intern();
			if ((pos += segmentLength) < length) {
				segmentLength = encoded.charAt(pos);
			} else {
				break;
			}
		}
		allStrings = array;
	}
}
