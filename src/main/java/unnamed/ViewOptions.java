/*
 * Exposes the 3D view's settings as an Accessor. getOptions builds the option tree, and getValue
 * and setValue route each ViewSetting either to the first 3D view found through AppContext or to
 * static settings holders. Observers registered per key live in a ListenerList. The histogram
 * highlight and opacity are held here and feed the icon in iconLabel. While enabled,
 * scheduleUpdates notifies PERF and HISTO observers, redraws the icon and schedules itself again
 * until setEnabled(false).
 */
package unnamed;

import java.util.DoubleSummaryStatistics;
import java.util.Observer;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ViewOptions implements Accessor
{
	/**
	 * Option labels, the title and the PERF format string, read by fixed index below.
	 */
	private static final String[] strings;
	static
	{
		// the option texts are stored XOR-encoded in two length-prefixed blocks
		final String[] s = new String[26];
		int n = 0;
		String o = "";
		int h = o.length();
		int p = -1;
		int c = 13;
		int key = 11;
		// Each entry is a run of c characters, and the character after a run gives the length of
		// the next run. When the first block runs out, the loop moves to the second block with key
		// 110 and stops after that block ends.
		if (o.isEmpty()) java.util.Arrays.fill(s, ""); else while( true )
		{
			p++;
			final char[] chars = o.substring( p, p + c ).toCharArray();
			int i = 0;
			do
			{
				final int r = i % 7;
				// Each character is XORed with the block key and a value picked by its position
				// modulo 7, so positions 1 and 8 use the same value.
				chars[ i ] = ( char )( chars[ i ] ^ key ^ ( r == 0 ? 84 : r == 1 ? 53 : r == 2 ? 113 : r == 3 ? 85 : r == 4 ? 99 : r == 5 ? 97 : 1 ) );
				i++;
			}
			while( i < chars.length );
			s[ n++ ] = new String( chars ).intern();
			p += c;
			// p now sits on the length character of the next run, and the next pass's p++ steps
			// past it.
			if( p < h )
			{
				c = o.charAt( p );
				continue;
			}
			// Key 110 marks the second block, so finishing it ends the loop. Otherwise the loop
			// switches blocks, and the second block's first run is 7 characters long.
			if( key == 110 )
			{
				break;
			}
			o = "";
			h = o.length();
			c = 7;
			p = -1;
			key = 110;
		}
		strings = s;
	}

	private void scheduleUpdates()
	{
		// PERF and HISTO observers are told to re-read their values on every pass, even the last
		// one after updates are disabled.
		registry.fire( ViewSetting.PERF, "" );
		registry.fire( ViewSetting.HISTO, "" );
		if( enabled )
		{
			updateIcon();
			// reschedules itself while enabled
			TaskScheduler.scheduleTimedTask( this::scheduleUpdates, 1000000000L, 1000000L );
		}
	}

	private void updateIcon()
	{
		// With no 3D view the icon is left as it is. Otherwise it is replaced by a histogram of
		// the view's preview using highlight, opacity and the progress limit.
		findView().ifPresent( ( v ) -> iconLabel.setIcon( new ImageIcon( v.getPreview().renderHistogram( 150, null, highlight, 3, opacity, 0L, v.getProgress().getLimit(), false ) ) ) );
	}

	private final ListenerList registry = new ListenerList();

	/** Enable updating. */
	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
		// Turning on starts the update loop at once; turning off lets the next pass end it, since
		// scheduleUpdates checks the flag.
		if( this.enabled )
		{
			scheduleUpdates();
		}
	}

	JLabel iconLabel = new JLabel( "" );
	private boolean enabled = false;
	/**
	 * Opacity for the histogram icon, kept within 0..1 by setValue for HISTO_SPIKES.
	 */
	private double opacity = 0;
	/**
	 * Highlight flag for the histogram icon, set through HISTO_POINTS.
	 */
	private boolean highlight = false;

	@Override
	public void addObserver( PropertyKey3 key, Observer observer )
	{
		registry.add( key, observer );
	}

	@Override
	public void removeObserver( PropertyKey3 key, Observer observer )
	{
		registry.remove( key, observer );
	}

	@Override
	public String getTitle()
	{
		return strings[ 20 ];
	}

	@Override
	public ComponentHost2[] getOptions()
	{
		final ViewOptions accessor = this;
		final String[] m = strings;
		// One ActionGroup instance is shared by all three ActionGroupNode sections.
		final ActionGroup group = new ActionGroup( m[ 19 ], m[ 10 ], m[ 11 ] );
		// Each entry binds a label from strings to a ViewSetting, with this object as accessor, so
		// reads and writes go through getValue and setValue.
		ComponentHost2[] options = {new EnumChoiceOption<>( new TextItem( m[ 6 ] ), ViewSetting.METHOD, accessor, CullingMode::values, Enum::name, null ),
				new EnumChoiceOption<>( new TextItem( m[ 18 ] ), ViewSetting.WALK_METHOD, accessor, ColorMode::values, Enum::name, null ),
				new BooleanOption( new TextItem( m[ 21 ] ), ViewSetting.OLD_SORT, accessor ),
				new BooleanOption( new TextItem( m[ 5 ] ), ViewSetting.RANGE_START, accessor ),
				new BooleanOption( new TextItem( m[ 3 ] ), ViewSetting.RANGE_END, accessor ),
				new ActionGroupNode( new TextItem( m[ 12 ] ), 0, group,
						new BooleanOption( new TextItem( m[ 1 ] ), ViewSetting.OVERLAP, accessor ),
						new BooleanOption( new TextItem( m[ 4 ] ), ViewSetting.INFLATE, accessor ),
						new BooleanOption( new TextItem( m[ 9 ] ), ViewSetting.GO_BEHIND, accessor ),
						new BooleanOption( new TextItem( m[ 2 ] ), ViewSetting.BY_TAN, accessor ) ),
				new BooleanOption( new TextItem( m[ 14 ] ), ViewSetting.MAX_POINTS, accessor ),
				new ActionGroupNode( new TextItem( m[ 16 ] ), 0, group,
						new BooleanOption( new TextItem( m[ 17 ] ), ViewSetting.HISTO_POINTS, accessor ),
						new BooleanOption( new TextItem( m[ 25 ] ), ViewSetting.HISTO_SPIKES, accessor ) ),
				new GridHandle( this, new TextItem( m[ 13 ] ), ViewSetting.HISTO, accessor ),
				new ActionGroupNode( new TextItem( m[ 22 ] ), 0, group,
						new BooleanOption( new TextItem( m[ 0 ] ), ViewSetting.FREEZE_UPDATE, accessor ),
						new BooleanOption( new TextItem( m[ 7 ] ), ViewSetting.SHOW_FRUSTUM, accessor ),
						new BooleanOption( new TextItem( m[ 24 ] ), ViewSetting.SHOW_BB, accessor ),
						new BooleanOption( new TextItem( m[ 23 ] ), ViewSetting.COLORIZE_NODES, accessor ) ),
				new BooleanOption( new TextItem( m[ 8 ] ), ViewSetting.PERF, accessor ),};
		return options;
	}

	@Override
	public Stream<PropertyKey3> keys()
	{
		return Stream.of( ViewSetting.values() );
	}

	@Override
	public Object getValue( PropertyKey3 key )
	{
		// Keys that are not ViewSettings, and ViewSettings without a case, fall through to the
		// Accessor default.
		final ViewSetting k = ViewSetting.from( key );
		final Optional<View3D> view = findView();
		if( k != null )
		{
			switch( k )
			{
				case SHOW_BB:
					if( view.isPresent() )
					{
						// SHOW_BB reports whether the view's progress is paused, and false without
						// a view.
						return view.get().getProgress().isPaused();
					}
					return false;
				case BY_TAN:
					return ImportanceBehavior.isEnabled();
				case FREEZE_UPDATE:
					return View3D.freezeUpdate.get();
				case SHOW_FRUSTUM:
					return View3D.isShowFrustum();
				case COLORIZE_NODES:
					return View3D.isColorizeNodes();
				case WALK_METHOD:
					// Without a 3D view, view-backed keys return fixed defaults, for example
					// 10000000 for MAX_POINTS and 50 for RANGE_END.
					return view.map( View3D::getColorMode ).orElse( ColorMode.DEFAULT );
				case MAX_POINTS:
					return view.map( View3D::getProgress ).map( ProgressModel::getLimit ).orElse( 10000000L );
				case RANGE_START:
					return view.map( View3D::getRangeStart ).orElse( 0 );
				case RANGE_END:
					return view.map( View3D::getRangeEnd ).orElse( 50 );
				case OVERLAP:
					return ImportanceBehavior.getSensitivity();
				case GO_BEHIND:
					return ImportanceBehavior.getBias();
				case INFLATE:
					return Mapper.getOffset();
				case HISTO_POINTS:
					return highlight;
				case HISTO_SPIKES:
					return opacity;
				case METHOD:
					return view.map( View3D::getCullingMode ).orElse( CullingMode.BOUNDING_BOX_INTERSECTS_FRUSTUM );
				case OLD_SORT:
					return view.map( View3D::isOldSort ).orElse( false );
				case PERF:
					// NaN marks missing view statistics so the format still gets six numbers.
					double cost = view.map( View3D::getSumStatsA ).map( DoubleSummaryStatistics::getAverage ).orElse( Double.NaN );
					double saved = view.map( View3D::getSumStatsB ).map( DoubleSummaryStatistics::getAverage ).orElse( Double.NaN );
					double tcost = SpatialTile.getSizeStatistics().getAverage();
					// For example, a tcost of 0.002 gives 1000 / 0.002 / 1000000 = 0.5, and it is
					// shown scaled as 2000.
					double tpf = 1000.0 / tcost / 1_000_000;
					double pcost = SpatialTile.getTimeStatistics().getAverage();
					double pps = 1000.0 / pcost / 1_000_000;
					return String.format( strings[ 15 ], cost, saved, tcost * 1_000_000, tpf, pcost * 1_000_000, pps );
				default:
			}
		}
		return Accessor.super.getValue( key );
	}

	@Override
	public boolean setValue( PropertyKey3 key, Object value, boolean active )
	{
		final ViewSetting k = ViewSetting.from( key );
		final Optional<View3D> view = findView();
		// Only ViewSettings are handled; anything else is refused here.
		if( k == null )
		{
			return false;
		}
		switch( k )
		{
			case SHOW_BB:
				// With a view present, SHOW_BB sets its progress to paused.
				if( !view.isPresent() )
				{
					break;
				}
				view.get().getProgress().setPaused( true );
				break;
			case BY_TAN:
				ImportanceBehavior.setEnabled( ( Boolean )value );
				break;
			case FREEZE_UPDATE:
				View3D.freezeUpdate.set( ( Boolean )value );
				break;
			case SHOW_FRUSTUM:
				View3D.setShowFrustum( ( Boolean )value );
				break;
			case COLORIZE_NODES:
				View3D.setColorizeNodes( ( Boolean )value );
				break;
			case WALK_METHOD:
				view.ifPresent( c -> c.setColorMode( ( ColorMode )value ) );
				break;
			case RANGE_START:
				int start = ( ( Number )value ).intValue();
				view.ifPresent( c -> c.setRangeStart( start ) );
				break;
			case RANGE_END:
				int end = ( ( Number )value ).intValue();
				view.ifPresent( c -> c.setRangeEnd( end ) );
				break;
			case MAX_POINTS:
				// The point count is taken in millions. For example, 25000000 gives 25 and a
				// render scale of 25, while any count up to 1000000 sets scale 1.0.
				double threshold = ( ( Number )value ).doubleValue() / 1_000_000;
				if( threshold > 1 )
				{
					AppContext.findInstance().ifPresent( app -> app.setRenderScale( threshold, true ) );
					break;
				}
				AppContext.findInstance().ifPresent( app -> app.setRenderScale( 1.0, true ) );
				break;
			case OVERLAP:
				ImportanceBehavior.setSensitivity( ( ( Number )value ).doubleValue() );
				break;
			case GO_BEHIND:
				ImportanceBehavior.setBias( ( ( Number )value ).doubleValue() );
				break;
			case INFLATE:
				Mapper.setOffset( ( ( Number )value ).doubleValue() );
				break;
			case HISTO_POINTS:
				highlight = ( Boolean )value;
				updateIcon();
				break;
			case HISTO_SPIKES:
				// Clamping turns 1.5 into 1.0 and -0.2 into 0.0 before the icon is redrawn.
				opacity = CollectionUtil.clamp( ( ( Number )value ).doubleValue(), 0.0, 1.0 );
				updateIcon();
				break;
			case OLD_SORT:
				view.ifPresent( c -> c.setOldSort( ( Boolean )value ) );
				break;
			case METHOD:
				// The mode is applied only for a CullingMode value with a view present, yet the
				// call still returns true.
				if( value instanceof CullingMode && view.isPresent() )
				{
					view.get().setCullingMode( ( CullingMode )value, true );
					break;
				}
				break;
			default:
				// A ViewSetting without a case reports false and skips the refresh below.
				return false;
		}
		// Each handled key returns true even with no view; with a view, settings are refreshed
		// before the display.
		view.ifPresent( View3D::refreshSettings );
		view.ifPresent( View3D::refreshDisplay );
		return true;
	}

	@Override
	public AccessMode getAccess( PropertyKey3 key, Object option )
	{
		// Every key is reported enabled, whatever the option.
		return AccessMode.ENABLED;
	}

	private Optional<View3D> findView()
	{
		// Takes the first VIEW3D viewport whose host yields a non-null View3D. A null from this
		// mapper, like a missing AppContext instance, gives an empty Optional.
		return AppContext.findInstance().map( c -> {
			for( Viewport2 v : c.getViews( ViewMode.VIEW3D ) )
			{
				View3D view = v.getHost().getViewManager().getGridManager();
				if( view != null )
				{
					return view;
				}
			}
			return null;
		} );
	}
}
