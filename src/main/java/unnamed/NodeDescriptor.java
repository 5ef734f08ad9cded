/*
 * Rewrites the angle and orientation lines in a target text file, using marker anchors and sizes
 * plus an Attribute built from a source path. The public fields are filled in from outside and
 * must be set before the work methods run. updateAngles checks its inputs in a fixed order and
 * derives an angle from the two anchors. It then edits matching lines of the target file and
 * writes the whole file back. Log and status texts come from a table that is decoded once, when
 * the class loads.
 */
package unnamed;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import geometry.MutablePoint2f;
import geometry.MutablePoint2i;

public class NodeDescriptor
{
	public String name = null;
	public String parentName = null;
	public String typeName = null;
	public String sourcePath = null;
	public String label = null;
	public String tooltip = null;
	public String targetPath = null;
	public String extra = null;
	public MarkerPainter startMarker = null;
	public MarkerPainter endMarker = null;
	/**
	 * Only the x component of startSize and endSize is used, as a width divisor in angle
	 * calculations.
	 */
	public MutablePoint2i startSize = null;
	public MutablePoint2i endSize = null;
	public boolean active = false;

	public String getName() { return name; }
	public String getShortName() { if (name == null) return ""; String txt = name.replace("", ""); if (txt.contains("")) return txt.substring(txt.lastIndexOf("") + 1); return txt; }
	public String getParentName() { return parentName; }
	public String getTypeName() { return typeName; }
	public String getSourcePath() { return sourcePath; }
	public String getLabel() { return label; }
	public String getTooltip() { return tooltip; }
	public String getTargetPath() { return targetPath; }
	public String getExtra() { return extra; }
	public boolean isActive() { return active; }
	/**
	 * The label is picked from the message table according to the active flag.
	 */
	public String getStatusLabel() { if (active) return STRINGS[8]; return STRINGS[23]; }

	public void setStartMarker(MarkerPainter marker) { startMarker = marker; }
	public void setEndMarker(MarkerPainter marker) { endMarker = marker; }

	/**
	 * The angle uses the stored sizes rather than the markers' image sizes, so both markers and
	 * both sizes must be non-null or this throws.
	 */
	public void save(boolean force)
	{		
		Attribute srcAtt = new Attribute(Paths.get(targetPath), null, true);
		srcAtt.write(angleBetween(startMarker, endMarker, new Dimension(startSize.x, startSize.y), new Dimension(endSize.x, endSize.y)), force);
	}

	/**
	 * Each marker's own image size serves as its width.
	 */
	public static double angleBetween(MarkerPainter start, MarkerPainter end)
	{
		return angleBetween(start, end, start.getImageSize(), end.getImageSize());
	}

	/**
	 * Each anchor x is turned into a fraction of its width, and the difference of the fractions
	 * scales a full turn. For example, 100 of 400 gives 0.25 and 300 of 600 gives 0.5, so the
	 * result is 2π·0.25 ≈ 1.5708.
	 */
	public static double angleBetween(MarkerPainter start, MarkerPainter end, Dimension startSize, Dimension endSize)
	{
		MutablePoint2f p1 = start.getAnchor();
		MutablePoint2f p2 = end.getAnchor();
		return 2 * Math.PI * (p2.x / endSize.width - p1.x / startSize.width);
	}

	/**
	 * Each check logs and returns before the target file is read or written, so failing input
	 * leaves the file untouched.
	 */
	public void updateAngles()
	{	
		Log.LOG.info(STRINGS[2] + targetPath);

		File srcFile = new File(sourcePath);
		if (!srcFile.exists())
		{
			Log.LOG.error(STRINGS[11] + sourcePath);
			return;
		}

		Attribute srcAtt = new Attribute(Paths.get(sourcePath), null, true);
		if (!srcAtt.getPath().toFile().exists())
		{
			Log.LOG.error(STRINGS[22] + sourcePath);
			return;
		}

		File tgtFile = new File(targetPath);
		if (!tgtFile.exists())
		{
			Log.LOG.error(STRINGS[14] + targetPath);
			return;
		}

		MutablePoint2f p1 = startMarker.getAnchor();
		if (p1 == null)
		{
			Log.LOG.error(STRINGS[3] + sourcePath);
			return;
		}

		MutablePoint2f p2 = endMarker.getAnchor();
		if (p2 == null)
		{
			Log.LOG.error(STRINGS[1] + targetPath);
			return;
		}

		if (startSize == null)
		{
			Log.LOG.error(STRINGS[0] + sourcePath);
			return;
		}

		if (endSize == null)
		{
			Log.LOG.error(STRINGS[19] + targetPath);
			return;
		}

		// Uses the same formula as angleBetween, but with the stored sizes.
		double angle = 2 * Math.PI * (p2.x / endSize.x - p1.x / startSize.x);

		// A zero angle means both anchors sit at the same fraction of their widths, and no edit is
		// made.
		if (angle == 0)
		{
			Log.LOG.warn(STRINGS[25] + targetPath);
			return;
		}

		List<String> txtLines = new ArrayList<>();
		try (FileReader in = new FileReader(targetPath))
		{
			BufferedReader br = new BufferedReader(in);
			String line = null;
			while ((line = br.readLine()) != null)
			{
				txtLines.add(line);
			}
			int cpt = 0, replaceIndex = -1, insertIndex = -1;
			for (Iterator<String> iter = txtLines.iterator(); iter.hasNext();)
			{
				// Only lines that split into two or more parts are examined, and the first part is
				// taken as the key.
				String[] arrayLine = iter.next().split(STRINGS[6]);
				if (arrayLine.length > 1)
				{
					String str;
					// The hash picks a candidate key and equals confirms it, so other keys with
					// the same hash are ignored.
					switch ((str = arrayLine[0]).hashCode())
					{
					// Each of the four vector lines is rewritten with x negated and the y and z
					// components swapped.
					case -1264832485:
						if (str.equals(STRINGS[7]))
							txtLines.set(cpt, STRINGS[10] + -srcAtt.getDirection().x + " " + srcAtt.getDirection().z + " " + srcAtt.getDirection().y);
						break;
					case -1264832484:
						if (str.equals(STRINGS[17]))
							txtLines.set(cpt, STRINGS[12] + -srcAtt.getUpVector().x + " " + srcAtt.getUpVector().z + " " + srcAtt.getUpVector().y);
						break;
					case -1264832483:
						if (str.equals(STRINGS[4]))
							txtLines.set(cpt, STRINGS[18] + -srcAtt.getRightVector().x + " " + srcAtt.getRightVector().z + " " + srcAtt.getRightVector().y);
						break;
					case 1225072939:
						if (str.equals(STRINGS[5]))
							txtLines.set(cpt, STRINGS[16] + -srcAtt.getPosition().x + " " + srcAtt.getPosition().z + " " + srcAtt.getPosition().y);
						break;
					// A later matching line overwrites an earlier index, so the last match wins.
					case 428289204:
						if (str.equals(STRINGS[15]))
							insertIndex = cpt;
						break;
					case -238526269:
						if (str.equals(STRINGS[13]))
							replaceIndex = cpt;
						break;
					}
				}
				cpt++;
			}
			// the angle line replaces an existing one, else goes before the insert line, else is appended
			if (replaceIndex != -1)
			{
				txtLines.set(replaceIndex, STRINGS[21] + angle);
			}
			else if (insertIndex == -1)
			{
				// An appended line gets a different prefix from the one used by the replace and
				// insert cases.
				txtLines.add(STRINGS[24] + angle);
			}
			else
			{
				txtLines.add(insertIndex, STRINGS[21] + angle);
			}
			br.close();
		}
		catch (Exception ex)
		{
			Log.LOG.error(STRINGS[20] + Log.stackTraceOf(ex));
		}

		// The whole file is overwritten from the list, one line per entry.
		try (FileWriter out = new FileWriter(targetPath))
		{
			PrintWriter pw = new PrintWriter(out);
			for (Iterator<String> iter = txtLines.iterator(); iter.hasNext();)
			{
				pw.println(iter.next());
			}
			pw.close();
		}
		catch (IOException ex)
		{
			Log.LOG.error(STRINGS[9] + Log.stackTraceOf(ex));
		}
	}

	/**
	 * Filled in once by the static block and read by fixed index throughout the class.
	 */
	private static final String[] STRINGS;
	
	static
	{
		int i = 0;

		String[] s = new String[26];

		// each blob holds entries of (length char, encoded chars); the first entry's length is given separately
		final String[] blobs = { "", "" };
		final char[] firstLengths = { '3', '\u0011' };
		// Each blob has its own key, which is combined with the cycling mask below.
		final int[] keys = { 28, 91 };

		for (int b = 0; b < blobs.length; b++)
		{
			String blob = blobs[b];
			int len = firstLengths[b];
			int pos = 0;
			if (blob.isEmpty()) java.util.Arrays.fill(s, ""); else while (true)
			{
				final char[] chars = blob.substring(pos, pos + len).toCharArray();
				int k = 0;
				do
				{
					int f;
					// The mask repeats every seven characters, and each character is XORed with
					// the blob key XORed with that mask.
					switch (k % 7)
					{
						case 0:
							f = 0x42;
						break;
						case 1:
							f = 0x71;
						break;
						case 2:
							f = 0x60;
						break;
						case 3:
							f = 0x2c;
						break;
						case 4:
							f = 0x43;
						break;
						case 5:
							f = 0x20;
						break;
						default:
							f = 0x16;
					}
					chars[k] = (char) (chars[k] ^ (keys[b] ^ f));
					k++;
				}
				while (k < chars.length);
				s[i++] = new String(chars).intern();

				pos += len;
				if (pos >= blob.length())
					break;
				// After the first entry, each entry's length is read from the char that precedes
				// its data.
				len = blob.charAt(pos);
				pos++;
			}
		}

		STRINGS = s;
	}
}
