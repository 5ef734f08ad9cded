package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class HistogramPanel implements Accessor
{

	boolean histoMode = true;
	boolean logScale = false;

	JLabel iconLabel = new JLabel("");

	protected StorageKind<Bounds2> root;
	protected List<StorageKind<Bounds2>> nodes = new ArrayList<>();
	protected StorageKind<Bounds2>[] nodeArray = null;

	private List<SamplePoint> points;
	private final ListenerList listeners = new ListenerList();
	private Histogram2 histogram;

	private static final String[] strings;

	// Decodes the packed string table when the class is initialised.
	static {
		String[] decoded = new String[10];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '#';
		int position = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else outer: while (true) {
			int salt = 97;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int nextPhase = -1;
			while (true) {
				int phase = nextPhase;
				char[] chars = chunk.toCharArray();
				int length = chars.length;
				int pos = 0;
				int saltKey = salt;
				boolean checkEnd = length > 1;
				while (true) {
					if (checkEnd) {
						if (length <= pos) {
							String value = new String(chars).intern();
							switch (phase) {
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < packedLength) {
										chunkLength = packed.charAt(position);
										break;
									}
									strings = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < packedLength) {
										chunkLength = packed.charAt(position);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = '\u000f';
									position = -1;
									break;
							}
							salt = 36;
							position++;
							chunk = packed.substring(position, position + chunkLength);
							nextPhase = 0;
							break;
						}
						checkEnd = false;
						continue;
					}
					int at = pos;
					while (true) {
						int key;
						switch (pos % 7) {
							case 0:
								key = 46;
								break;
							case 1:
								key = 62;
								break;
							case 2:
								key = 36;
								break;
							case 3:
								key = 120;
								break;
							case 4:
								key = 76;
								break;
							case 5:
								key = 31;
								break;
							default:
								key = 103;
								break;
						}
						chars[at] = (char) (chars[at] ^ (saltKey ^ key));
						pos++;
						if (saltKey != 0) {
							checkEnd = true;
							break;
						}
						at = saltKey;
					}
				}
			}
		}
	}

	@Override
	public String getTitle() {
		return strings[8];
	}

	@SuppressWarnings("unchecked")
	public HistogramPanel() {
		// the storages of the clouds of the states shown
		for (AppState state : AppContext3.getInstance().getNodes()) {
			Bounds2 cloud = state == null ? null : state.getBounds();
			if (cloud != null && cloud.getSettings() != null) {
				nodes.add((StorageKind<Bounds2>) cloud.getSettings());
			}
		}
		// the histogram of the first cloud is shown
		if (getNodes().length > 0) {
			updateIcon();
		}
	}

	private void resetBalance() {
		listeners.fire(SettingKey.HISTO_BALANCE, "");
		updateIcon();
	}

	public long timeLimit() {return 100 * 1000000000L;}
	private void updateIcon() {
		iconLabel.setIcon(new ImageIcon(getHistogram().renderHistogram(300, null, histoMode, 3, 1.0, 0, timeLimit(), logScale)));
	}

	protected void buildPoints()
	{
		Bounds2 b = root.get();
		points = new ArrayList<>();
		final AtomicLong maxDepth = new AtomicLong(0);
		b.getTree().traverse(ColorMode.DEPTH_FIRST, node -> {
			SpatialTile t = node;
			final long d = t.getDepth();
			if (d>maxDepth.get()) maxDepth.set(d);
			SamplePoint sp = new SamplePoint(t, d, Double.MAX_VALUE);
			points.add(sp);
			return true;
		}, new DefaultValues(), false);
		histogram = new Histogram2(255, null, maxDepth.get());
	}

	public Histogram2 getHistogram() {
		if (points==null)
			buildPoints();
		histogram.accumulate(points);
		return histogram;
	}

	public void applyReset(boolean coarse) {
		if (coarse)
			resetBalance();
	}

	//<editor-fold desc="Listeners" defaultstate="collapsed">
	@Override
	public void addObserver(PropertyKey3 property, Observer o) {
		listeners.add(property, o);
	}

	@Override
	public void removeObserver(PropertyKey3 property, Observer o) {
		listeners.remove(property, o);
	}
	//</editor-fold>

	StorageKind<Bounds2>[] getNodes() {

		if (nodeArray == null) {
			nodeArray = (StorageKind<Bounds2>[]) Array.newInstance(StorageKind.class, nodes.size());
			for (int i=0; i<nodeArray.length; i++) {
				nodeArray[i] = nodes.get(i);
			}
			if (nodeArray.length > 0)
				root = nodeArray[0];
		}
		return nodeArray;
	}

	@Override
	public ComponentHost2[] getOptions() {
		ActionGroup actionGroup = new ActionGroup(strings[0], strings[6], strings[5]);
		return new ComponentHost2[]{new EnumChoiceOption<StorageKind<Bounds2>>(new Messages(strings[7])
				, SettingKey.SERIALIZER, this, this::getNodes, StorageKind::getLabel , null)
				, new BooleanOption(
				new Messages(strings[9])
				, SettingKey.HRH, this, actionGroup), new BooleanOption(new Messages(strings[4])
		, SettingKey.HISTO_MODE, this), new BooleanOption(new Messages(strings[1])
		, SettingKey.LOG_SCALE, this),
				new RulerHandle(this, new Messages(strings[3]), SettingKey.HISTO_BALANCE, this)};

	}

	@Override
	public Stream<PropertyKey3> keys() {
		return Stream.of(SettingKey.values());
	}

	@Override
	public Object getValue(PropertyKey3 key) {
		SettingKey k=SettingKey.from(key);
		if (k!=null)
			switch (k) {
				case SERIALIZER:
					return root;
				case HRH: {
					if (root == null)
						return strings[2];
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					root.print(pw, 2);
					return sw.toString();
				}
				case HISTO_MODE:
					return histoMode;
				case LOG_SCALE:
					return logScale;
				default:
					break;
			}
		return Accessor.super.getValue(key);
	}

	@Override
	public AccessMode getAccess(PropertyKey3 key, Object val) {
		return AccessMode.ENABLED;
	}

	@Override
	public boolean setValue(PropertyKey3 property, Object value, boolean caseSensitive) {
		SettingKey k=SettingKey.from(property);
		if (k!=null)
			switch (k) {
				case SERIALIZER:
					root = (StorageKind<Bounds2>) value;
					points = null;
					updateIcon();
					return true;
				case HRH:
					return false;
				case HISTO_MODE:
					histoMode = (Boolean)value;
					updateIcon();
					return true;
				case LOG_SCALE:
					logScale = (Boolean)value;
					updateIcon();
					return true;
				default:
					return false;
			}
		return Accessor.super.setValue(property, value, caseSensitive);
	}
}
