package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import geometry.MutablePoint2d;
import geometry.MutablePoint2f;

public class ChartLabelNode extends BaseTask implements Renderable {

	private String label = "";
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	ChartLabelNode() {
		super();
	}
	
	ChartLabelNode(String caption) {
		this.caption = caption;
	}
	
	ChartLabelNode(String[] id, String parentId, ArrayList<String> linkFrom, String type, String name, String text, Calendar start, Calendar end, Calendar baseStart, Calendar baseEnd, Calendar actualStart, Calendar actualEnd, String note, String tag) {
		super(id, parentId, linkFrom, type, "" + name, text, start, end, baseStart, baseEnd, actualStart, actualEnd, note, tag);
	}
	
	
	@Override
	public boolean layout(int sum) {
		top = sum;
		int headerHeight = getBlock().valueD;
		
		sum += headerHeight;
		for (BaseTask task : children) {
			task.layout(sum);
			sum += getBlock().valueE;
		}
		
		return true;
	}
	
	@Override
	public boolean paint(boolean paint, MutablePoint2f mainOffset, Graphics2D g, Calendar mainStart, Theme theme, SettingsA settings, int finalX) {
		if ((owner.isExpanded() || alwaysShown)) {
			boolean result = false;
			
			Color color = new Color(100, 100, 100);
			Stroke lineStroke = null;
			Stroke lineThinStroke = new BasicStroke(0.5f);
			Composite lineComposite = null;
			Composite dotComposite = null;
			AffineTransform oldForm = new AffineTransform();
			oldForm.setToIdentity();
			
			CounterBlock counterBlock = getBlock();
			int headerHeight = counterBlock.valueD;
			int rowHeight = counterBlock.valueE;
			int width = counterBlock.valueB;
			
			Color counterColor = new Color(255, 255, 255);
			result = Painter.paintRectangle(paint, mainOffset, g, new MutablePoint2d(0.0, top), width, headerHeight + rowHeight*children.size(), FillMode.FILLED, counterColor, color, lineStroke, lineThinStroke, lineComposite, dotComposite);
			if (result) { settings.labelNode = this; }
			
			if (paint) Painter.drawLine(g, new MutablePoint2d(0.0, top), new MutablePoint2d(finalX, top), color, lineThinStroke, dotComposite);
			
			String sno = caption + "";
			
			// draw the caption text
			if (paint) {
				Font font = new Font(strings[0], Font.PLAIN, 16);
				float yindent = Painter.getTextHeight(g, sno, font);
				Painter.drawText(g, sno, new MutablePoint2d(0.0, top + 0.5 * headerHeight + 0.5 * yindent),
						font, false, new Color(0, 0, 0), new Color(0, 0, 0), 2f, 0f, oldForm);
			}
			
			for (BaseTask task : children) {
				if (task.paint(paint, mainOffset, g, mainStart, theme, settings, finalX)) {
					result = true;
				}
			}
			
			return result;
		}
		
		return false;
	}
	
	@Override
	public boolean paintSelection(boolean paint, MutablePoint2f mainOffset, Graphics2D g, Calendar mainStart, Theme theme, SettingsA settings, int finalX) {
		if ((owner.isExpanded() || alwaysShown)) {
			boolean result = false;
			
			Color color = new Color(100, 100, 100);
			Stroke lineThinStroke = new BasicStroke(0.5f);
			Composite lineComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
			Composite dotComposite = null;
			AffineTransform oldForm = new AffineTransform();
			oldForm.setToIdentity();
			
			CounterBlock counterBlock = getBlock();
			int headerHeight = counterBlock.valueD;
			int rowHeight = counterBlock.valueE;
			int width = counterBlock.valueB;
			
			
			if (paint) Painter.drawLine(g, new MutablePoint2d(0.0, top), new MutablePoint2d(finalX, top), color, lineThinStroke, dotComposite);
			
			for (BaseTask task : children) {
				if (task.paintSelection(paint, mainOffset, g, mainStart, theme, settings, finalX)) {
					result = true;
				}
			}
			
			return result;
		}
		
		return false;
	}
	
	@Override
	public boolean containsChildFor(Item2 node) {
		for (BaseTask node2 : children) {
			if (((ScheduleTask) node2).containsChildFor(node)) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public String describe() {
		String description = strings[7] + caption + strings[3];

		description += strings[2];
		
		String begDate = DateTimeUtils.formatWithPattern(getStart().getTime(), strings[13]);
		String endDate = DateTimeUtils.formatWithPattern(getEnd().getTime(), strings[6]);
		
		description += strings[1] + begDate + strings[12] + endDate + strings[9];
		
		double days = getDuration();
		description += strings[10] + days + strings[11];
		
		if (linkFrom != null && linkFrom.size() > 0) {
			description += strings[5];
			for (String linked : getLinkFrom()) {
				description += strings[4] + linked + strings[11];
			}
		}
		
		return description;
	}

	@Override
	public String getKind() {
		return strings[8];
	}
	
	static private final String[] strings;
	
	// decodes the string table in two parts; every part is stored with its length in front
	static {
		String[] table = new String[14];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0005';
		int offset = -1;
		int key = 27;
		boolean lastPart = false;
		if (data.isEmpty()) Arrays.fill(table, ""); else while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 73;
						break;
					case 1:
						mask = 47;
						break;
					case 2:
						mask = 113;
						break;
					case 3:
						mask = 72;
						break;
					case 4:
						mask = 59;
						break;
					case 5:
						mask = 93;
						break;
					default:
						mask = 2;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			if ((offset += partLength) < dataLength) {
				partLength = data.charAt(offset);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\u0004';
			offset = -1;
			key = 1;
			lastPart = true;
		}
		strings = table;
	}
}
