/*
 * Builds a floating tool bar for a 3D or map viewport (Viewport2) out of icon buttons, one group
 * per requested Tool. create() makes the bar, and addButtons() goes through the tool list and
 * calls one helper per tool. Each helper loads icons under ICON_DIR, wraps them in a
 * ClickableWidget or ToggleElement, wires a click listener that acts on the container or on
 * AppContext, and adds the button as a child. Toggle buttons take their look from bindToggle's
 * state suppliers. Move tools nest a second NavigationWidget that a toggle shows or hides.
 * createShape places the bar from the children's widths and the progress value.
 */
package unnamed;

import java.util.Arrays;

import annotations2.TypeUseAnnotation;

import graphics.shape.ClickableWidget;
import graphics.shape.CompositeWidget;
import graphics.shape.ImagePaint;
import graphics.shape.PaintUtils;
import graphics.shape.SizeCachingPanel;
import graphics.shape.ToggleElement;
import graphics.shape.Element2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.geom.RoundRectangle2D;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public class NavigationWidget extends CompositeWidget
{
	/**
	 * Pixel size passed to PaintUtils.loadImage for every icon, so all buttons share one square
	 * size.
	 */
	private static final int BUTTON_SIZE = 30;
	/**
	 * Table of 64 texts (icon file names, tooltips, log messages), indexed by fixed positions
	 * throughout the class.
	 */
	private static final String[] STRINGS;

	// decodes the string table
	static
	{
		// The table always has 64 slots; an index past what the data fills stays at whatever the
		// fill step left there.
		String[] decoded = new String[64];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 28;
		int key = 26;
		boolean lastPart = false;
		int pos = -1;
		// Each pass takes chunkLength chars after pos and XORs each char with key ^ a mask that
		// repeats every 7 positions. It interns the result, then reads the next chunk's length
		// from the char just after the chunk. When the first data run ends, the loop switches once
		// to a second run with its own key and starting length, and the lastPart flag stops it
		// after that run.
		if (data.isEmpty()) Arrays.fill(decoded, ""); else while(true)
		{
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do
			{
				int mask;
				switch(j % 7)
				{
					case 0: mask = 13; break;
					case 1: mask = 13; break;
					case 2: mask = 23; break;
					case 3: mask = 76; break;
					case 4: mask = 28; break;
					case 5: mask = 73; break;
					default: mask = 62; break;
				}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
				j++;
			}
			while(j < chars.length);
			decoded[count++] = new String(chars).intern();

			pos += chunkLength;
			if(pos < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			if(lastPart) break;

			lastPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = 8;
			key = 44;
			pos = -1;
		}
		STRINGS = decoded;
	}

	/**
	 * Every icon name is resolved against this two-part directory, so moving the icons means
	 * changing only these two table entries.
	 */
	private static final Path ICON_DIR = Paths.get(STRINGS[63], STRINGS[13]);
	private static final Paint NORMAL_PAINT = new Color(160, 160, 160, 250);	
	/**
	 * Same grey as NORMAL_PAINT but with alpha 150 instead of 250, so it draws more transparent.
	 */
	private static final Paint DIM_PAINT = new Color(160, 160, 160, 150);	
	private static final Paint HOVER_PAINT = new Color(180, 180, 180, 250);

	/**
	 * Scale factor for the vertical centring in createShape. The constructors leave it at 0 and
	 * create() sets it to 1.
	 */
	private float progress = 0;
	private Anchor alignment = Anchor.CENTER;
	
	/**
	 * Fills the three inherited paint slots with the grey constants: normal, hover (lighter grey)
	 * and dim (lower alpha).
	 */
	NavigationWidget(Viewport2 container, Anchor alignment)
	{
		super(container);
		bluePaint = NORMAL_PAINT;
		yellowPaint = HOVER_PAINT;
		greenPaint = DIM_PAINT;	
		this.alignment = alignment;
	}
	
	/**
	 * Copies only the paints and padding. Children, alignment and progress are not copied, so a
	 * copy starts empty, CENTER-aligned and with progress 0, which puts its y at 0 in createShape.
	 */
	NavigationWidget(NavigationWidget rhs)
	{
		super(rhs.container);
		bluePaint = rhs.bluePaint;
		yellowPaint = rhs.yellowPaint;
		greenPaint = rhs.greenPaint;
		padding = rhs.padding;
	}

	/** Whether the widget is shown and takes clicks (it is by default). */
	private boolean enabled = true;

	/** Shows the widget (and lets it take clicks) or hides it. */
	public void setEnabled(boolean enabled)
	{
		// Repaints the container right away so a hide or show takes effect without waiting for
		// another event; a detached widget (null container) just keeps the flag.
		this.enabled = enabled;
		Viewport2 container = getContainer();
		if (container != null)
			container.repaint();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public boolean isVisibleIn(Viewport2 p)
	{
		// A disabled bar counts as invisible whatever the superclass decides, which is what hides
		// it.
		return enabled && super.isVisibleIn(p);
	}

	@Override
	protected boolean isReady() { return false; }

	@Override
	protected int getEventTypes()
	{
		// The bar itself listens for mouse press and release only.
		return EventType4.EVT_TYPE_MOUSE_PRESSED.combine(
			EventType4.EVT_TYPE_MOUSE_RELEASED);
	}
	
	@Override
	public int getHeight()
	{
		return super.getHeight();
	}
	
	private Integer getCurrentIndex()
	{
		// Gives the value CollectionUtil.maxOf takes over the children's widths, with 0 passed as
		// its fallback argument.
		return CollectionUtil.maxOf(children, Element2::getWidth, 0);		
	}
	
	@Override
	public RoundRectangle2D createShape(Dimension dim)
	{
		int height = getHeight(), width = getWidth();
		// The bar's left edge sits one pixel past that value. For example, if it yields 45, x is
		// 46.
		int x = getCurrentIndex() + 1;
		int y = 5;
		
		if(alignment==Anchor.CENTER)
			y = (int)(progress * (dim.height-height) / 2f);
		
		return new RoundRectangle2D.Double(x, y, width, height, 10., 10.);
	}
		
	/**
	 * Creates a deselected copy of the widget holding the buttons of the given tool.
	 */
	private static NavigationWidget copyWithButtons(NavigationWidget rhs, Tool tool)
	{
		// The sub-bar starts deselected; the toggle created in addMoveAroundButton or
		// addMoveLegacyButton flips it later.
		NavigationWidget result = new NavigationWidget(rhs);
		result.setSelected(false);
		
		for(ClickableWidget button: buildButtons(rhs.getContainer(), tool))
		{
			result.addChild(button);
		}	
		
		return result;
	}
	
	private static List<ClickableWidget> buildButtons(Viewport2 container, Tool tool)
	{
		// Returns a new list each call. Tools with no case here, and FLY_WALK, give an empty list.
		List<ClickableWidget> buttons = new ArrayList<ClickableWidget>();
    	
		switch(tool)
		{	
			case FLY_WALK:
				break;
			// There is no break here, so MOVE_LEGACY falls through into ZOOM: it gets four move
			// buttons plus forward and backward (6 in all), while ZOOM alone gets 2.
			case MOVE_LEGACY:
				buttons.add(createMoveButton(container, MoveAction.MOVE_RIGHT, STRINGS[49]));
	    		buttons.add(createMoveButton(container, MoveAction.MOVE_LEFT, STRINGS[53]));
	    		buttons.add(createMoveButton(container, MoveAction.MOVE_UP, STRINGS[42]));
	    		buttons.add(createMoveButton(container, MoveAction.MOVE_DOWN, STRINGS[1]));
			case ZOOM:
				buttons.add(createMoveButton(container, MoveAction.MOVE_FORWARD, STRINGS[50]));
	    		buttons.add(createMoveButton(container, MoveAction.MOVE_BACKWARD, STRINGS[43]));
				break;
			// The eight direction buttons fall through into default, which only breaks.
			case MOVE_AROUND:
				buttons.add(createDirectionButton(container, Direction.FRONT, STRINGS[21]));
				buttons.add(createDirectionButton(container, Direction.RIGHT, STRINGS[8]));
				buttons.add(createDirectionButton(container, Direction.BACK, STRINGS[62]));
				buttons.add(createDirectionButton(container, Direction.LEFT, STRINGS[16]));
				buttons.add(createDirectionButton(container, Direction.UP, STRINGS[47]));
				buttons.add(createDirectionButton(container, Direction.DOWN, STRINGS[34]));
				buttons.add(createDirectionButton(container, Direction.LEFT_45, STRINGS[20]));
				buttons.add(createDirectionButton(container, Direction.RIGHT_45, STRINGS[59]));
			default:
				break;
		}
	
	
		return buttons;
	}
	
	private static ClickableWidget createDirectionButton(Viewport2 container, Direction direction, String icon)
	{		
		// The same image is passed as both normal and hover paint, so direction buttons do not
		// change look on hover.
		ImagePaint normalPaint = PaintUtils.loadImage(ICON_DIR.resolve(icon), BUTTON_SIZE, container);
		
		ClickableWidget button = new ClickableWidget(normalPaint, normalPaint, 
			Color.DARK_GRAY.brighter(), new Messages(STRINGS[28] + direction.name()),
			EventType4.EVT_TYPE_MOUSE_PRESSED, EventType4.EVT_TYPE_MOUSE_RELEASED);
	
		button.setClickListener(e -> 
		{
			// Each press moves the container one step in the direction bound to this button.
			container.move(direction);			
	    });
		
		return button;
	}
	
	private static ClickableWidget createMoveButton(Viewport2 container, MoveAction action, String icon)
	{		
		ImagePaint normalPaint = PaintUtils.loadImage(ICON_DIR.resolve(icon),
			BUTTON_SIZE, container);
		
		ClickableWidget button = new ClickableWidget(normalPaint, normalPaint, 
			Color.DARK_GRAY.brighter(), new Messages(STRINGS[31] + action.name()),
			EventType4.EVT_TYPE_MOUSE_PRESSED, EventType4.EVT_TYPE_MOUSE_RELEASED); 
	
		// Delegates to the MoveAction constant, which acts on the container passed in here.
		button.setClickListener(e -> action.apply(container));
		
		return button;
	}
	
	public static NavigationWidget create(@TypeUseAnnotation final Viewport2 container, List<Tool> tools, Anchor alignment)
	{
		NavigationWidget nav = new NavigationWidget(container, alignment);
		// Setting progress to 1 is what turns on vertical centring in createShape for bars made
		// here; copies and directly constructed bars stay at 0.
		nav.progress = 1;
		addButtons(nav, tools);
		return nav;
	}
	
	private static void addButtons(NavigationWidget nav, List<Tool> buttons)
	{
		// A null tool list leaves the bar empty, which withButton relies on. A null bar is ignored
		// silently.
		if(nav==null || buttons==null) return;

		// Buttons are added in list order, and a tool listed twice adds its buttons twice. The
		// case labels do not all match the helper names: for example HUMAN_HEIGHT adds the
		// snap-to-floor button.
		for(Tool b: buttons) switch(b)
		{
			case MOVE_AROUND:			
				addMoveAroundButton(nav);
			break;
			case MOVE_LEGACY:
				addMoveLegacyButton(nav);
			break;
			case FLY_WALK:
				addCameraButton(nav);
			break;
			case HUMAN_HEIGHT:
				addSeparatorButton(nav);
			break;
			case PROJECTION_CAMERA:
				addProjectionButton(nav);
			break;
			case RESET_VIEW:
				addResetViewButton(nav);
			break;
			case DISPLAY_POINT_CLOUD:
				addViewModeButton(nav);
			break;
			case DISPLAY_STATIONS:
				addPointCloudButton(nav);
			break;
			case DISPLAY_AUTOLOAD:
				addAutoloadButton(nav);
			break;
			case SEPARATOR:
				addBackground(nav);
			break;
			case LOCALIZE_ON_2D:
				addRefreshButton(nav);
			break;
			case SCREENSHOT:
				addDisplayButton(nav);
			break;
			case SWITCH_STATIONS:
				addSectionButtons(nav);
			break;
			case ZOOM:				
				addZoomButtons(nav);
			break;
			case FOREIGN_STATIONS:
				// This button is added only when AppContext3 reports the extended mode; otherwise
				// the tool is dropped.
				if(AppContext3.isExtended())
					addToggleStationsButton(nav);
			break;
			default: break;
		}
		
	}

	private static void addZoomButtons(NavigationWidget nav)
	{
		// Reuses buildButtons, so zoom adds its two buttons directly to this bar rather than to a
		// nested sub-bar.
		for(ClickableWidget c: buildButtons(nav.getContainer(), Tool.ZOOM)) nav.addChild(c);
	}
	
	private static void addSectionButtons(final @TypeUseAnnotation NavigationWidget nav)
	{		
		addButton(nav, STRINGS[9], STRINGS[18], STRINGS[33], e -> {
			// The container is looked up at click time and checked for null, so a button on a
			// detached bar does nothing.
			Viewport2 container = nav.getContainer();
			if(container!=null) 
				container.toggleSectionA();
		});
		
		addButton(nav, STRINGS[40], STRINGS[15], STRINGS[25], e -> {
			Viewport2 container = nav.getContainer();
			if(container!=null) 
				container.toggleSectionB();
		});
	}
	
	
	private static void addDisplayButton(NavigationWidget nav)
	{
		addButton(nav, STRINGS[61], STRINGS[46], STRINGS[30], e -> 
		{
			// Activates the bar's own container as the current view in AppContext.
			AppContext.current().activateView(nav.getContainer());
		});
	}
	
	private static void addRefreshButton(NavigationWidget nav)
	{
		addButton(nav, STRINGS[54], STRINGS[36], STRINGS[19], e -> 
		{	
			Viewport2 view = nav.getContainer();
			// Does nothing when either the view or its attribute is missing. Otherwise it
			// re-applies the attribute, passing true for both flags.
			Attribute attr = view!=null ? view.getAttribute() : null;
			
			if(attr!=null) 
				AppContext.current().applyAttribute(attr, true, true);
		});
	}
	
	public static NavigationWidget withButton(NavigationWidget nav, Viewport2 container, String text, String normalIcon, 
		String hoverIcon, Consumer<ClickEvent> listener)
	{
		// Lazily creates an empty, centred bar, so callers can chain withButton calls starting
		// from null.
		if(nav==null) nav = create(container, null, Anchor.CENTER);
		addButton(nav, text, normalIcon, hoverIcon, listener);
		return nav;
	}
	
	private static void addResetViewButton(NavigationWidget nav)
	{
		ImagePaint normalPaint = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[39]), BUTTON_SIZE, nav);
		// Unlike the move buttons, reset has a separate hover icon.
		ImagePaint hoverPaint = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[4]), BUTTON_SIZE, nav);
	
		ClickableWidget button = new ClickableWidget(normalPaint, hoverPaint, Color.DARK_GRAY,
			new Messages(STRINGS[2]), EventType4.EVT_TYPE_MOUSE_PRESSED, EventType4.EVT_TYPE_MOUSE_RELEASED); 
		button.setClickListener(e -> nav.getContainer().resetView());
		nav.addChild(button);
	}
	
	public static void addButton(NavigationWidget nav, String text, String normalIcon, String hoverIcon, 
		Consumer<ClickEvent> listener)
	{
		// Generic path for plain buttons: the icons are names relative to ICON_DIR, and the
		// listener is attached as given.
		ImagePaint normalPaint = PaintUtils.loadImage(ICON_DIR.resolve(normalIcon), BUTTON_SIZE, nav);
		ImagePaint hoverPaint = PaintUtils.loadImage(ICON_DIR.resolve(hoverIcon), BUTTON_SIZE, nav);
	
		ClickableWidget button = new ClickableWidget(normalPaint, hoverPaint, Color.DARK_GRAY,
			new Messages(text), EventType4.EVT_TYPE_MOUSE_PRESSED, EventType4.EVT_TYPE_MOUSE_RELEASED); 
		button.setClickListener(listener);
		nav.addChild(button);
	}
	
	private static void addProjectionButton(NavigationWidget nav)
	{		
		// Starts without icons; bindToggle supplies them, showing the selected pane while the
		// projection is perspective.
		ClickableWidget button = new ClickableWidget(BUTTON_SIZE, new Messages(STRINGS[26]));
		ImagePaint paneSelected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[55]), BUTTON_SIZE, nav);
		ImagePaint paneDeselected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[48]), BUTTON_SIZE, nav);
		bindToggle(button, paneSelected, paneDeselected, 
			() -> nav.getContainer().getProjection()==Projection.PERSPECTIVE);
			
		button.setClickListener(e -> { 
			Viewport2 viewer3D = nav.getContainer();
			// Flips between the two projections on each click; any value other than perspective
			// switches to perspective.
			if(viewer3D.getProjection() == Projection.PERSPECTIVE)
				viewer3D.setProjection(Projection.ORTHOGRAPHIC);
			else
				viewer3D.setProjection(Projection.PERSPECTIVE);
		});
			
		nav.addChild(button);
	}
	
	private static void addAutoloadButton(NavigationWidget nav)
	{
		// When the feature is off, no button is added at all.
		if(!Feature.ImportAutoload.isEnabled()) return;
		
		final ImagePaint paneDeselected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[3]), BUTTON_SIZE, nav);
				
		final ClickableWidget button = new ClickableWidget(paneDeselected, paneDeselected, Color.DARK_GRAY, 
			new Messages(STRINGS[5]), EventType4.EVT_TYPE_MOUSE_PRESSED, EventType4.EVT_TYPE_MOUSE_RELEASED);
			
		// The button is added even without a context or loaded autoload item, but then it has no
		// listener and keeps its fixed icon.
		PathKey ctx = AppContext3.instance().getContext();
		if(ctx!=null)
		{
			final Item3 autoload = ctx.getItems().getItem(ChangeSource.AutoloadFiles);
			Viewport2 viewer3D = nav.getContainer();
			if(autoload!=null && autoload.isLoaded())
			{
				button.setTheme(new Messages(STRINGS[7]));
				
				ImagePaint paneSelected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[17]), BUTTON_SIZE, nav);
				
				// FlyWalkView3D binds the 3D-drawn flag and SceneView the map-drawn flag. Any
				// other container leaves the button with the loaded-state theme but no click
				// action.
				if(viewer3D instanceof FlyWalkView3D) 
				{
					bindToggle(button, paneSelected, paneDeselected, autoload::isDrawnIn3D);
					// Writes the negation of the item's current visibility in this viewer, so each
					// click flips it.
					button.setClickListener(e -> autoload.setValue(PropertyKey.DRAWN_IN_3D, !autoload.isVisibleIn(viewer3D), true));			
				}
				else if(viewer3D instanceof SceneView)
				{
					bindToggle(button, paneSelected, paneDeselected, autoload::isDrawnInMap);	
					button.setClickListener(e -> autoload.setValue(PropertyKey.DRAWN_IN_MAP, !autoload.isVisibleIn(viewer3D), true));			
				}
			}		
		}
		
		nav.addChild(button);
	}
	
	private static void addToggleStationsButton(NavigationWidget nav)
	{		
		ImagePaint paneSelected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[38]), 
			BUTTON_SIZE, nav);
		ImagePaint paneDeselected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[56]), BUTTON_SIZE, nav);
		
		ClickableWidget button = new ClickableWidget(paneSelected, paneDeselected, Color.DARK_GRAY, 
			new Messages(STRINGS[32]), EventType4.EVT_TYPE_MOUSE_PRESSED, EventType4.EVT_TYPE_MOUSE_RELEASED);
		// Flips the playing state, passing true as the second argument; the icon then follows
		// isPlaying through bindToggle.
		button.setClickListener(e -> AppContext.current().setPlaying(!AppContext.current().isPlaying(), true));
		bindToggle(button, paneSelected, paneDeselected, () -> AppContext.current().isPlaying());
		nav.addChild(button);
	}
	
	private static void addPointCloudButton(NavigationWidget nav)
	{
		// The button is skipped while the app is busy, or when there are no documents and no
		// attribute.
		if(AppContext.current().isBusy()) return;
		if(AppContext3.instance().getDocuments(true).isEmpty() && !AppContext.current().hasAttribute()) return;
			
		ImagePaint paneSelected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[52]), 
			BUTTON_SIZE, nav);
		ClickableWidget button = new ClickableWidget(paneSelected, paneSelected, Color.DARK_GRAY.brighter(),  
			new Messages(STRINGS[44]), EventType4.EVT_TYPE_MOUSE_PRESSED, EventType4.EVT_TYPE_MOUSE_RELEASED);
		
		button.setClickListener(e -> 
		{ 
			Viewport2 container = nav.getContainer();
			// Flips the container's centred state on each click, passing true as the second
			// argument.
			container.setCentered(!container.isCentered(), true);
		});
		
		ImagePaint paneDeselected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[24]), 
			BUTTON_SIZE, nav);
		// The method reference binds the container present now, so the icon tracks that viewport
		// even if the bar's container changes later.
		bindToggle(button, paneSelected, paneDeselected, nav.getContainer()::isCentered);
		nav.addChild(button);
	}
	
	private static void addViewModeButton(NavigationWidget nav)
	{		
		AppContext ctx = AppContext.current();			
		if(ctx==null) 
		{
			// Without an app context there is nothing to switch, so the button is left out and an
			// error is logged.
			Log.LOG.error(STRINGS[0]);
			return;
		}
		
		// The label and icons depend on whether any open item already has a scene, checked once
		// when the button is built.
		boolean has3DScene = AppContext3.instance().getOpenItems(true).stream().anyMatch(p -> p.getScene()!=null);

		Messages text = has3DScene ?
			new Messages(STRINGS[35]) :
			new Messages(STRINGS[22]);
		ClickableWidget button = new ClickableWidget(BUTTON_SIZE, text);
		final ImagePaint paneSelected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[41]), BUTTON_SIZE, nav);
		
		// Asks the context for the opposite of the container's current 3D state.
		button.setClickListener(e -> { ctx.setViewMode(!nav.getContainer().isView3D(), ViewMode.VIEW3D); });
		if(has3DScene)
		{
			ImagePaint paneDeselected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[60]), BUTTON_SIZE, nav);
			// The arguments are swapped here, so the 60th-entry icon is shown while the view is 3D
			// and paneSelected otherwise.
			bindToggle(button, paneDeselected, paneSelected, nav.getContainer()::isView3D);
			nav.addChild(button);
			return;
		}
		
		// With no scene, both states use the same icon, so the button looks the same in either
		// state.
		bindToggle(button, paneSelected, paneSelected, nav.getContainer()::isView3D);
		nav.addChild(button);
	}
		
	private static void addCameraButton(NavigationWidget nav)
	{
		// Walk/fly switching exists only on FlyWalkView3D; for other containers the button is
		// skipped and an error is logged.
		if(!(nav.getContainer() instanceof FlyWalkView3D))
		{
			Log.LOG.error(STRINGS[51]);
			return;
		}
		
		FlyWalkView3D flyWalk = (FlyWalkView3D)nav.getContainer();
		
		ClickableWidget button = new ClickableWidget(BUTTON_SIZE, new Messages(STRINGS[10]));
		ImagePaint paneSelected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[29]), BUTTON_SIZE, nav);
		ImagePaint paneDeselected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[11]), BUTTON_SIZE, nav);
		// The deselected image is passed as the "selected" argument, so it shows while isWalking
		// is true.
		bindToggle(button, paneDeselected, paneSelected, flyWalk::isWalking);	
		button.setClickListener(e -> flyWalk.toggleMode());	
		nav.addChild(button);
	}
	
	private static void addSeparatorButton(NavigationWidget nav)
	{
		// Snap-to-floor needs a FlyWalkView3D as well; otherwise it is logged and skipped.
		if(!(nav.getContainer() instanceof FlyWalkView3D))
		{
			Log.LOG.error(STRINGS[45]);
			return;
		}
		
		FlyWalkView3D flyWalk = (FlyWalkView3D)nav.getContainer();
			
		ImagePaint paneSelected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[12]), BUTTON_SIZE, nav);		
		ClickableWidget button = new ClickableWidget(paneSelected, paneSelected, Color.DARK_GRAY.brighter(),  
			new Messages(STRINGS[58]), EventType4.EVT_TYPE_MOUSE_PRESSED, EventType4.EVT_TYPE_MOUSE_RELEASED);
		
		button.setClickListener(e -> flyWalk.snapToFloor());	
		nav.addChild(button);
	}
	
	private static void bindToggle(@TypeUseAnnotation final ClickableWidget button, 
		@TypeUseAnnotation final Paint selected, @TypeUseAnnotation final Paint deselected,
			@TypeUseAnnotation final BooleanSupplier isUp)
	{
		// The primary paint shows selected while isUp is true and deselected otherwise; the
		// secondary paint is the reverse. The supplier itself is passed to PaintUtils.conditional,
		// not a snapshot of its value.
		PaintUtils.setPrimaryPaint(button, PaintUtils.conditional(selected, deselected, isUp));
		PaintUtils.setSecondaryPaint(button, PaintUtils.conditional(deselected, selected, isUp));
	}
	
	private static void addMoveAroundButton(NavigationWidget nav)
	{
		// The sub-bar is added before its toggle, so it comes earlier in this bar's children.
		NavigationWidget res = copyWithButtons(nav, Tool.MOVE_AROUND);
		nav.addChild((Element2) res);
		
		ImagePaint paneSelected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[14]), BUTTON_SIZE, nav);
		ImagePaint paneDeselected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[23]), BUTTON_SIZE, nav);
		
		ToggleElement button = new ToggleElement(paneSelected, paneSelected, paneDeselected,
			Color.DARK_GRAY.brighter(), new Messages(STRINGS[37]), 
			EventType4.EVT_TYPE_MOUSE_PRESSED, EventType4.EVT_TYPE_MOUSE_RELEASED);
		
		// The toggle only flips the sub-bar's selected state; the sub-bar's own buttons move the
		// view.
		button.setClickListener(e -> res.setSelected(!res.isSelected()));
		nav.addChild((Element2) button);
	}
	

	
	private static void addMoveLegacyButton(NavigationWidget nav)
	{
		// Same layout as the move-around group, but the sub-bar holds the six legacy move and zoom
		// buttons.
		NavigationWidget res = copyWithButtons(nav, Tool.MOVE_LEGACY);
		nav.addChild((Element2) res);
		
		ImagePaint paneSelected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[27]), BUTTON_SIZE, nav);
		ImagePaint paneDeselected = PaintUtils.loadImage(ICON_DIR.resolve(STRINGS[57]), BUTTON_SIZE, nav);
	
		ToggleElement button = new ToggleElement(paneSelected, paneSelected, paneDeselected,
			Color.DARK_GRAY.brighter(), new Messages(STRINGS[6]), EventType4.EVT_TYPE_MOUSE_PRESSED, EventType4.EVT_TYPE_MOUSE_RELEASED);
		
		button.setClickListener(e -> res.setSelected(!res.isSelected()));
		nav.addChild((Element2) button);
	}
	
	private static void addBackground(CompositeWidget nav)
	{
		// A black panel added as a child, which is what the SEPARATOR tool produces between
		// groups.
		SizeCachingPanel background = new SizeCachingPanel();
		PaintUtils.setPaints(background, Color.BLACK);
		nav.addChild(background);
	}
}
