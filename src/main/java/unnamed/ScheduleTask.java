/*
 * Draws one schedule task in a chart and manages the group nodes linked to it. drawSelf paints the
 * task's label row, and drawAtTime hands a shifted scroll value to drawBars, which turns the
 * task's calendar fields into pixel spans. Every draw method first checks `counter.isActive()` or
 * `flagged`. When they register a hit, they write to the shared `SettingsA` state through
 * `hovered` and `clicked`, and later draws read those fields back to decide emphasis. User-visible
 * text comes from a static string table, which is built once in the static initializer along with
 * the tile image used for hatching.
 */
package unnamed;

import annotations2.RuntimeRetainedMarker;
import geometry.MutablePoint2d;
import geometry.Vector2;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ScheduleTask extends BaseTask implements
	Comparable<ScheduleTask>, Renderable, MenuProvider {

    /**
     * Chart node this task belongs to; set only by the two argument-taking constructors.
     */
    private ChartLabelNode owner;
    
	@Override
	public ChartLabelNode getOwner() { return owner; }

	@Override
	public String getName() {return name;}

	/**
	 * Picks one of three table strings: one when there are no children, otherwise one depending on
	 * whether the task is selected.
	 */
	@Override
	public @RuntimeRetainedMarker String getTooltip() {
		if(!hasChildren()) {
			return strings[23];
		}
		if(selected) {
			return strings[12];
		} else {
			return strings[6];
		}
	}

	private String label = "";

	public String getLabel() {
		return label;
	}

	public void setLabel(String l) {
		label = l;
	}
	private ItemGroup source;

	public ItemGroup getSource() {
		return source;
	}
	
	/**
	 * Selection flag read by getTooltip and by the icon choice in drawSelf.
	 */
	private boolean selected = false;

	public void setSelected(boolean v) {
		selected = v;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Also refreshes the inherited `hasChildrenCache` on every call, so callers that read the
	 * cache see the list size as of the last call here.
	 */
	@Override
	public boolean hasChildren() {
		hasChildrenCache = children.size() > 0;
		return hasChildrenCache;
	}

	private ArrayList<GroupNode> children = new ArrayList<GroupNode>();

	/**
	 * Tile for the hatched segments in drawBars; built in the static initializer.
	 */
	private static final BufferedImage hatchImage;

	public ArrayList<GroupNode> getChildren() {
		return children;
	}

	/**
	 * Duplicates are rejected by `contains`, which uses the element's equals. The new child is
	 * then told about this task, with false passed as the second argument, unlike createChild.
	 */
	public void addChild(GroupNode w) {
		if(!children.contains(w)) {
			children.add(w);
			w.addActivity(this, false);
		} 
	}
	
	/**
	 * Works only while a document is attached; otherwise it returns null. It also returns null
	 * when a child already wraps the same model object, compared by identity.
	 */
	public GroupNode createChild(Item2 h, boolean update) {
		Document5 v = getDocument();
		if(v != null) {
			// Stays true only when no existing child wraps `h`, so true means a new group must be
			// created.
			boolean found = true;
			for(GroupNode w : children) {
				if(w.getModel() == h) {
					found = false;
					break;
				}
			}
			if(found) {
				GroupNode w = v.createGroup(h);
				children.add(w);
				w.addActivity(this, true);
				if(update) {
					v.onChanged(this);
				}
				return w;
			}
		}
		return null;
	}

	/**
	 * Mirror of createChild: finds the first child whose model is `s` by identity, unlinks it in
	 * both directions, optionally notifies the document, and returns it. It returns null if there
	 * is no document or no match.
	 */
	public GroupNode removeChildFor(Item2 s, boolean update) {
		Document5 v = getDocument();
		if(v != null) {
			GroupNode w = null;
			for(GroupNode g : children) {
				if(g.getModel() == s) {
					w = g;
					break;
				}
			}
			if(w != null) {
				children.remove(w);
				w.removeActivity(this, true);
				if(update && v != null) {
					v.onChanged(this);
				}
				return w;
			}
		}
		return null;
	}

	/**
	 * Removes the node from the list only and reports whether it was present. The node's own link
	 * back to this task is left as is.
	 */
	public boolean removeChild(GroupNode w) {
		if(children.contains(w)) {
			children.remove(w);
			return true;
		} else {
			return false;
		}
	}


	ScheduleTask() {
		super();
	}

	/**
	 * Start and end are both set to the moment of construction, so a new task spans zero time.
	 */
	ScheduleTask(ChartLabelNode w, String name) {
		super();
		owner = w;
		this.name = name;
		
		startTime = Calendar.getInstance();

		endTime = Calendar.getInstance();
	}

	ScheduleTask(ChartLabelNode w, String[] items, String targetId, 
			ArrayList<String> relationships, String name, String description, 
			String note, Calendar startTime, Calendar endTime, 
			Calendar bound1, Calendar bound2, Calendar bound3, Calendar bound6, 
			String source, String elapsedTime) {
		// The `"" +` concatenation turns a null description into the literal text "null" instead
		// of passing null on.
		super(items, targetId, relationships, name,"" + description, note,
				startTime, endTime, 
				bound1, bound2, bound3, bound6,
				source, elapsedTime);
		owner = w;
	}

	@Override
	public boolean containsChildFor(Item2 s) {
		for(GroupNode g : children) {
			if(g.getModel() == s) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Vertical pixel position of this task's row, used by the draw methods to place shapes. Always
	 * accepted.
	 */
	@Override 
	public boolean setOffset(int o) {
		offset = o;
		return true;
	}

	/**
	 * Draws the left-hand label row: a box from x=30 to the block's `valueA` edge, `valueC` pixels
	 * tall, plus an icon and the task name.
	 */
	@Override
	public boolean drawSelf(
		boolean hitTest, Vector2 location, 
		final Graphics2D surface,
		Calendar viewStart, Theme settings,
		SettingsA state, int scrollX) {
	
		// Tasks that are neither active nor flagged are skipped entirely and report no hit.
		if(counter.isActive() || flagged) {
			
		} else {
			return false;
		}
		boolean hit = false;
		Color strokeColor = new Color(0, 0, 200);
		Color fillColor = new Color(0, 0, 200);

		Stroke fillStroke = null; 
		Stroke outlineStroke = new BasicStroke(2);

		Composite fillComposite = null;
		Composite outlineComposite = null;

		AffineTransform at = new AffineTransform();
		at.setToIdentity();

		CounterBlock ols = getBlock();
		
		int s = ols.valueC;
		int x = ols.valueA;
		
		Color highlightDark = new Color(255, 255, 255);

		Color selectionColor = new Color(0, 0, 0);

		// Highlight takes priority over the marked state for the text color.
		if(highlight) {
			selectionColor = new Color(200, 100, 0);
		} else if(isMarked()) {
			selectionColor = new Color(		
					255, 0, 0
			);
		}

		if(state.clicked == this) {
			if(flagged) {
				highlightDark = new Color(
						200, 200, 200
				);
			} else {
				highlightDark = new Color(
						200, 200, 200
				);
			}
		}
		int indent = 30;
		// Box width is `valueA - 30`, so with `valueA = 200` the label box spans 170 pixels
		// starting at the indent.
		if(Painter.drawBox(
				hitTest, location, surface,
				new MutablePoint2d(indent, offset),
				x - indent, s,
				FillMode.FILLED, highlightDark, 
				strokeColor, fillStroke, outlineStroke, fillComposite,
				outlineComposite)){
			hit = true;
			state.hovered = this;
			// A hit becomes the clicked item only in this exact modulus/step combination of the
			// shared state; otherwise it only marks the task as hovered.
			if(state.modulus == 500 && state.step == 1) {
				state.clicked = this;
			}
		}

		// The icon and text are painted only when `hitTest` is true.
		if(hitTest) {
			String icon = "";
			// Icon size comes from the block. It is centered vertically, so with offset=100, s=40
			// and size 16 the icon's top is at 100+20-8=112.
			int iconSize = ols.valueF;
			if(flagged) {
				if(!hasChildren()) {
					icon = strings[19];
				} else if(selected) {
					icon = strings[18];
				} else {
					icon = strings[16];
				}
			} else {
				icon = strings[0];
			}
			BufferedImage img = (icon != null) ? AppConfig2.loadImage(icon) : null;
			if(img != null) {
				surface.drawImage(img, 0, (int) (offset + 0.5 * s - 0.5 * iconSize), iconSize, iconSize, null);
			}

			String rendered = "" + name;
			Font f = new Font(strings[8], Font.PLAIN, 14);
			float labelHeight = Painter.measure(surface, rendered, f);

			// The baseline sits at the row center plus half the measured text height, which
			// centers the text vertically.
			Painter.drawText(surface, rendered,
					new MutablePoint2d(indent, offset + 0.5 * s + 0.5 * labelHeight),
					f, false, selectionColor,
					selectionColor, 2.0f, 0.5f, at);
		}

		return hit;
	}

	/**
	 * Same activity gate and hover/click bookkeeping as drawSelf. The bars are drawn with the
	 * scroll shifted left by the label column width `valueA`.
	 */
	@Override
	public boolean drawAtTime(
		boolean hitTest, Vector2 location, 
		final Graphics2D surface,
		Calendar viewStart, Theme settings,
		SettingsA state, int scrollX) {
		
		if(counter.isActive() || flagged) {
			
		} else {
			return false;
		}

		boolean hit = false;		

		if(drawBars(
			hitTest, location, 
			surface, state, viewStart,
			settings, scrollX - getBlock().valueA
		)) {
			hit = true;
			state.hovered = this;
			if(state.modulus == 500 && state.step == 1) {
				state.clicked = this;
			}
		}
		
		return hit;
	}

	/**
	 * Reads `state.hovered` and `state.clicked` as left by earlier draw calls to decide emphasis,
	 * then draws two hatched side segments and a central bar or diamond.
	 */
	public boolean drawBars(
		boolean hitTest, Vector2 location,
		final Graphics2D surface,
		SettingsA state, Calendar viewStart,
		Theme settings,
		int scrollX) {
			
		boolean hasFocus = state.hovered == this;
		boolean hasCursor = state.clicked == this;		
		CounterBlock ols = getBlock();
		
		int s = ols.valueC;
		int x = ols.valueA;

		Color strokeColor = new Color(0, 0, 200);
		Color selectionColor = highlight ? new Color(200, 100, 0) : new Color(0, 0, 200);
		Stroke fillStroke = null; 
		Stroke selectionStroke = new BasicStroke(1);
		Stroke outlineStroke = new BasicStroke(1);
		Stroke outlineStrokeBold = new BasicStroke(2);

		Composite fillComposite = null;
		Composite outlineComposite = null;
		Color plannedColor = new Color(
				0, 0, 255);
		Color plannedColorFill = new Color(
				0, 0, 100);

		if(flagged) {
			if(hasFocus) {
				plannedColor = new Color(
					0, 0, 255
				);	
			} else {
				plannedColor = new Color(
					0, 0, 200
				);	
			}
			if(hasFocus) {
				plannedColorFill = new Color(0, 0, 100);
			} else {
				plannedColorFill = new Color(0, 0, 100);
			}
		} else {
			if(hasFocus) {
				plannedColor = new Color(
					120, 120, 120
				);	
			} else {
				plannedColor = new Color(
					100, 100, 100
				);	
			}
			if(hasFocus) {
				plannedColorFill = new Color(60, 60, 60);
			} else {
				plannedColorFill = new Color(50, 50, 50);
			}
		}
		if(isMarked()) {
			if(hasFocus) {
				plannedColor = new Color(
					255, 0, 0
				);
			} else {
				plannedColor = new Color(
					255, 0, 0
				);
			}
			selectionColor = new Color(
					255, 0, 0);

		}
		Stroke effectiveStrokeSelected = outlineStrokeBold;
		if(hasFocus) {
			selectionStroke = new BasicStroke(4);
			effectiveStrokeSelected = new BasicStroke(8);
		} else if(hasCursor) {
			selectionStroke = new BasicStroke(2);
			effectiveStrokeSelected = new BasicStroke(4);
		}
		// The translucent outline is more opaque (0.5) when the task is neither hovered nor
		// clicked, and 0.3 when it is.
		if(!hasCursor && !hasFocus) {
			outlineComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				0.5f);

		} else {	
			outlineComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				0.3f);
		}

		// The pill is inset 10 pixels top and bottom: s=40 gives a height of 20.
		int viewY  = 10;
		int pillHeight = s - 2 * viewY;	

		// The int `*=` truncates. A height of 20 becomes 30, and 15 becomes 22.
		if(hasCursor || hasFocus) {
			pillHeight *= 1.5;	
		}

		// Centers the pill in the row: offset=100, s=40 and pillHeight=30 give cy=105.
		int cy = (int) (offset + 0.5f * s - 0.5 * pillHeight);

		double sec = 0;
		// Each calendar field is converted to an x pixel position relative to viewStart at the
		// theme scale, given the already shifted scroll.
		double cal =  DateMath.toPixels(startTime, viewStart, 
					settings.scale, scrollX);

		double blankStart = DateMath.toPixels(bound4, viewStart, 
					settings.scale, scrollX);
		double blankFinish = DateMath.toPixels(bound5, viewStart, 
					settings.scale, scrollX);
		double fs = DateMath.toPixels(endTime, viewStart, 
					settings.scale, scrollX);

		double x1 = DateMath.toPixels(bound1, viewStart, 
					settings.scale, scrollX);
		double x2 = DateMath.toPixels(bound2, viewStart, 
					settings.scale, scrollX);

		double x3 = DateMath.toPixels(bound3, viewStart, 
					settings.scale, scrollX);
		double x6 = DateMath.toPixels(bound6, viewStart, 
					settings.scale, scrollX);
		// The visible span is bound1's x clamped at 0, up to bound3's x clamped at scrollX. If
		// that span is empty, nothing is drawn or hit-tested; for example, x1=120 and x3=80 return
		// false.
		double currentStart = 
				Math.max(x1, sec) - sec;
		double currentFinish =
			Math.min(x3, scrollX) - sec;

		if(currentFinish - currentStart < 0) 
		{
			return false;
		}
		boolean hit = false;

		// The first side segment runs from bound1 to startTime. Its width `cal - x1` is truncated
		// to an int and can be negative if startTime precedes bound1.
		double barStartOffset = x + x1 - sec;
	
		int barEndOffset = (int) (cal - x1);
	
		// The second side segment runs from endTime to bound3, both shifted right by the label
		// column `x`.
		double barStartOffsetB = x + fs - sec;
	
		int barEndOffsetB = (int) (x3 - fs);

		float pen = 1.0f;
		float pattern = 5.0f;
		// Dashed stroke with 5-pixel dashes and gaps, width 1.
		BasicStroke outlineStroke2 = new BasicStroke(pen,
			BasicStroke.CAP_ROUND,
			BasicStroke.JOIN_MITER, 10.0f, new float[]{pattern}, 0.0f);
		boolean rubberBand = isMarked();
		if(!rubberBand) {
			for(BaseTask v2 : linkedBefore) {
				if(v2.isMarked()) {
					rubberBand = true;
					break;
				}
			}	
		}
		if(!rubberBand) {
			for(BaseTask v2 : linkedAfter) {
				if(v2.isMarked()) {
					break;
				}
			}
		}
		// The 16×16 tile repeats from the origin, so the hatch pattern is anchored to the surface,
		// not to the bar.
		TexturePaint tp = new TexturePaint(hatchImage, new Rectangle2D.Double(0,0,
				hatchImage.getWidth(), hatchImage.getHeight()));
		// Each side segment is drawn twice, first with the hatch texture and then as a box
		// carrying the selection color and outline. A hit on either pass counts.
		if(Painter.drawHatched(
			hitTest, location, 
			surface, 
			new MutablePoint2d(barStartOffset, cy), 
			barEndOffset, pillHeight,
			FillMode.FILLED_AND_HEDGE, 
			plannedColorFill,	
			tp, fillStroke, selectionStroke,outlineComposite,
			null)){
			hit = true;	
		}
		if(Painter.drawBox(
			hitTest, location, 
			surface, 
			new MutablePoint2d(barStartOffset, cy), 
			barEndOffset, pillHeight,
			FillMode.FILLED_AND_HEDGE, 
			plannedColorFill, 
			selectionColor, fillStroke, selectionStroke,outlineComposite,
			null)){
			hit = true;	
		}
		if(Painter.drawHatched(
			hitTest, location, 
			surface, 
			new MutablePoint2d(barStartOffsetB, cy), 
			barEndOffsetB, pillHeight,
			FillMode.FILLED_AND_HEDGE, 
			plannedColorFill, 
			tp, fillStroke, selectionStroke,outlineComposite,
			null)){
			hit = true;	
		}
		if(Painter.drawBox(
			hitTest, location, 
			surface, 
			new MutablePoint2d(barStartOffsetB, cy), 
			barEndOffsetB, pillHeight,
			FillMode.FILLED_AND_HEDGE,
			plannedColorFill,selectionColor, fillStroke, selectionStroke,outlineComposite,
			null)){
			hit = true;	
		}
		
		// A zero status is shown as a diamond at startTime; any other status gets a solid bar from
		// startTime to endTime.
		if(status == 0L) {
			// The diamond is 1.6 times the pill height: a pill of 20 gives a 32-pixel diamond.
			float z = 1.6f * pillHeight;
			float z2 = z;

			DiamondShape heh = new DiamondShape(this, z, z2);
			// Horizontally the translation centers the diamond on startTime; vertically it is
			// offset − 0.5·z + 15, truncated to int.
			final AffineTransform affineTransform =
					AffineTransform.getTranslateInstance(x + cal - sec - 0.5 * z, 
					(int) (offset - 0.5 * z + 1.5 * viewY)
					);

			Shape transformedShape = affineTransform.createTransformedShape(heh);
			// With `hitTest` true the diamond is filled and outlined. Otherwise it is only tested
			// against `location`.
			if(hitTest) {
				surface.setColor(plannedColor);

				// The composite and stroke are restored after use so later painting on the shared
				// Graphics2D is unaffected.
				Composite originalC = surface.getComposite();
				Stroke originalS = surface.getStroke();
				surface.setComposite(outlineComposite);
				surface.fill(transformedShape);
				surface.setComposite(originalC);

				surface.setStroke(selectionStroke);
				surface.draw(transformedShape);
				surface.setStroke(originalS);

			} else {
				if(transformedShape.contains(location.x, location.y)) {
					hit = true;
				}
			}
	
		} else {
			// The bar uses the bold stroke, which widens to 8 when hovered or 4 when clicked.
			if(Painter.drawBox(
				hitTest, location, 
				surface, 
				new MutablePoint2d(x + cal - sec, cy), 
				(int) (fs - cal), pillHeight,
				FillMode.FILLED_AND_HEDGE,
				plannedColor, 
				selectionColor, fillStroke, effectiveStrokeSelected,	
				outlineComposite,
				null)){
				hit = true;	
			}

		}
		
		return hit;
	}

	/**
	 * Draws an itinerary's time window on this task's row as an orange bar. The bar is larger and
	 * more thickly outlined when the itinerary is in the current selection.
	 */
	public boolean drawRange(
			boolean hitTest, Vector2 location, 
			final Graphics2D surface, Itinerary trip,
			SettingsA state, Calendar viewStart,
			Theme settings,	
			int scrollX, Calendar windowA, Calendar windowB) {
		
		if(counter.isActive() || flagged) {
			
		} else {
			
			return false;
		}
		// A null selection list counts as not selected.
		boolean tripSelected = state.items != null ? state.items.contains(trip) : false;
		Color outlineColor = new Color(0, 0, 0);
		Stroke fillStroke = null; 
		Stroke outlineStroke = tripSelected ? new BasicStroke(3) : new BasicStroke(1);
		Composite fillComposite = null;
		Composite outlineComposite = null;

		Color tripColor = tripSelected ? new Color(
				250, 150, 0
			) : new Color(
				200, 100, 0
			);

		int viewY  = 10;

		int s = getBlock().valueC;
		// Selected trips use 1.5 times the normal pill height, truncated: s=40 gives 30 instead of
		// 20.
		int pillHeight = tripSelected ? (int) (1.5 * (s - 2 * viewY)) : s - 2 * viewY;	
		
		int cy = (int) (offset + 0.5f * s - 0.5 * pillHeight);

		double sec = 0;
		// Pixels are computed with the scroll shifted by the label column, and that column is
		// added back when the box is placed.
		double cal =  DateMath.toPixels(
					windowA, viewStart, 
					settings.scale, 
					scrollX-getBlock().valueA);

		double fs = DateMath.toPixels(
			windowB, viewStart, 
					settings.scale, 
					scrollX-getBlock().valueA);

		// Like drawBars, a window lying wholly before 0 or past the scroll limit is skipped with
		// no hit.
		double currentStart = Math.max(cal, sec) - sec;
		double currentFinish = Math.min(fs, scrollX - getBlock().valueA) - sec;

		if(currentFinish - currentStart < 0) 
		{
			return false;
		}
		boolean hit = false;

		if(Painter.drawBox(
			hitTest, location, 
			surface, 
			new MutablePoint2d(getBlock().valueA + cal - sec, cy), 
			(int) (fs - cal), pillHeight,
			FillMode.FILLED_AND_HEDGE,
			tripColor, 
			outlineColor, fillStroke, outlineStroke,	
			outlineComposite,
			null)){
			hit = true;	
		}
		
		return hit;
		
	}

	/**
	 * Orders tasks by start time, earliest first. Long.compare avoids the overflow that
	 * subtracting millisecond values could cause.
	 */
	@Override
	public int compareTo(ScheduleTask o) {
		return Long.compare(startTime.getTimeInMillis(), 
			o.startTime.getTimeInMillis());
	}
	
	/**
	 * Writes only highlighted tasks and returns false for the rest. `writeBytes` keeps only the
	 * low byte of each char.
	 */
	@Override
	public boolean writeToStream(DataOutputStream out) {
		if(!highlight) {
			return false;
		}	
		try {
			out.writeBytes(describeBytes());
		} catch(Exception ex) {
			// A write failure is logged at debug level and the method still returns true.
			Log.LOG.debug(Log.format(ex));
		}
		
		return true;
	}

	/**
	 * Builds a text summary from string-table fragments: name, formatted start and end times,
	 * status, linked task names, and an extra part when the task is marked.
	 */
	@Override
	public String toDescription() {
		StringBuilder b = new StringBuilder();

		b.append(strings[11]).append(name)
			.append(strings[1]).append(strings[5]);

		String arrival = DateTimeUtils.formatWithPattern(startTime.getTime(), strings[21]);
		String departure = DateTimeUtils.formatWithPattern(endTime.getTime(),
			strings[9]);

		b.append(strings[14]).append(arrival)
			.append(
			strings[15]
		).append(departure).append(
			strings[25]
		);
		b.append(strings[22]).append(status).append(
				strings[24]
			);

		// The header is chosen by one linked list's size, while the loop below walks the other
		// list's getter.
		if(linkedAfter != null && linkedAfter.size() > 0) {
			b.append(
					strings[17]
			);
			for(BaseTask task : getLinkedBefore()) {
				b.append(strings[13]).append(task.name).append(
					strings[24]
				);
			}
		}

		if(linkedBefore != null && linkedBefore.size() > 0) {
			b.append(
					strings[7]
			);
			for(BaseTask task : getLinkedAfter()) {
				b.append(strings[2]).append(task.name).append(
						strings[24]
					);
			}
		}

		if(isMarked()) {
			b.append(strings[20]);
			b.append(TextUtils.buildWrapper(strings[10],
				true));
			
		}

		return b.toString();
	}

	@Override
	public String getTypeName() {
		return strings[4];
	}

	/**
	 * Builds a menu node wrapping this task, with one child menu for each itinerary in the
	 * document's schedule that refers to this task.
	 */
	@Override
	public SceneNode createMenu(boolean propagate) {
		SceneNode it = new SceneNode();
		it.setEntry(new TransferableNode(this));
		// Without a document or model, the menu holds only the task entry.
		Schedule a = (getDocument() != null ? getDocument().getModel() : null);
		
		if(a != null) {
			List<Itinerary> trips = a.findItinerariesFor(this);
			if(trips != null && trips.size() > 0) {
				for(Itinerary j : trips) {
					// A failure building one itinerary's menu is logged and skipped so the
					// remaining itineraries still appear.
					try {
						it.addChild(j.createMenu(false));
					} catch(Exception ex) {
						Log.LOG.error(strings[3]);
						Log.LOG.error(Log.format(ex));
					}
				}
			}
		}
		// Node counting runs only when `propagate` is true; nested itinerary menus are built with
		// false.
		if(propagate) {
			it.countNodes();
		}
		return it;
	}
	
	/**
	 * Table of user-visible strings, indexed by the fixed positions used throughout the class.
	 */
	private static final String[] strings;
	static {
		// Decodes the string table in two passes with different keys.
		String[] table = new String[26];
		String buffer = "";
		int count = 0;
		int step = "".length();
		int counter = 18;
		int mode = -1;
		int key = 39;
		boolean lastPart = false;
		if (buffer.isEmpty()) Arrays.fill(table, ""); else for (;;) {
			mode++;
			// Each pass slices `counter` characters starting at `mode`, then decodes them in
			// place.
			char[] chars = buffer.substring(mode, mode + counter).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 86;
						break;
					case 1:
						mask = 96;
						break;
					case 2:
						mask = 119;
						break;
					case 3:
						mask = 96;
						break;
					case 4:
						mask = 109;
						break;
					case 5:
						mask = 96;
						break;
					default:
						mask = 96;
						break;
				}
				// Each character is XORed with the key combined with a mask that cycles by
				// position modulo 7.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			table[count++] = new String(chars).intern();
			// The character after each segment gives the length of the next one. When the buffer
			// runs out, the second pass starts with its own key, or the loop ends if it was
			// already the last.
			if ((mode = mode + counter) < step) {
				counter = buffer.charAt(mode);
				continue;
			}
			if (lastPart) {
				break;
			}
			buffer = "";
			step = "".length();
			counter = 4;
			mode = -1;
			key = 86;
			lastPart = true;
		}
		strings = table;
		{
			// The hatch tile is a 16×16 ARGB image filled blue with one black diagonal line;
			// drawBars repeats it through a TexturePaint.
			hatchImage = new BufferedImage(16,16, BufferedImage.TYPE_INT_ARGB);
			Graphics2D ig2   = hatchImage.createGraphics();
			ig2.setColor(Color.BLUE);
			ig2.fillRect(0,0, hatchImage.getWidth(), hatchImage.getHeight());
			ig2.setColor(Color.BLACK);
			ig2.drawLine(0, 0, hatchImage.getWidth(), hatchImage.getHeight());
		}
	}
}
