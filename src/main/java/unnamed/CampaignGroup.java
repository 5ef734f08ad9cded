package unnamed;

import annotations2.TypeUseAnnotation;
import annotations2.TypeUseMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

/** puts campaigns of the same type in a group and a menu */
public class CampaignGroup extends Settings4 implements MenuProvider, AxisSpec
{
	protected final String name;
	protected final List<Document3> campaigns;
	protected final CampaignType type;

	public CampaignGroup (String name, CampaignType type)
	{
		super();
		this.name = name;
		this.campaigns = new ArrayList<>();
		this.type = type;
	}

	public CampaignGroup (String name, CampaignType type, java.util.List<Document3> campaigns)
	{
		this(name, type);

		if (CollectionUtil.isEmpty(campaigns))
		{
			return;
		}

		for (var campaign : campaigns)
		{
			addCampaign(campaign);
		}
	}

	public CampaignGroup (CampaignType type, java.util.List<Document3> campaigns)
	{
		this(CampaignType.nameOf(type), type, campaigns);
	}

	public void addCampaign (@TypeUseAnnotation Document3 campaign)
	{
		if (!campaigns.contains(campaign))
		{
			campaigns.add(campaign);
		}
	}

	@Override
	public SceneNode createMenu (boolean prototypes)
	{
		final SceneNode groupNode = new SceneNode();
		groupNode.setEntry(new TransferableNode(this));

		for (final var campaign : campaigns)
		{
			switch (type)
			{
				case LEVEL:
					//LevelCampaignGroup subclass creates these differently
					break;
				case AUTOLOAD:
					CampaignItem.addAutoloadEntry(groupNode, campaign);
					break;
				case POINT_CLOUD:
					CampaignItem.addEntry(groupNode, campaign);
					break;
				default:
					break;
			}
		}

		if (prototypes)
		{
			groupNode.countNodes();
		}

		return groupNode;
	}

	@Override
	public Object getProperty (String property, String... args)
	{
		// the property is matched by its hash first, then against the decoded key
		final Object retVal = switch (property.hashCode())
		{
			case -1299867273 -> property.equals(keys[12]) ? CampaignType.nameOf(type) : "";
			case -266666762 -> property.equals(keys[3]) ? getName() : "";
			case -75308287 -> property.equals(keys[0]) ? getName() : "";
			case 3373707 -> property.equals(keys[11]) ? getName() : "";
			case 3575610 -> property.equals(keys[9]) ? getLabel() : "";
			case 224519530 -> property.equals(keys[8]) ? getDescription() : "";
			default -> "";
		};

		return retVal;
	}

	@Override
	public Collection<MenuEntry> entriesFor (ClickContext context)
	{
		final java.util.List<MenuEntry> retVal = new ArrayList<>();
		final String title = getName();
		retVal.add(new TitleMenuEntry(new TextItem(title)));
		return retVal;
	}

	@Override
	public String getTypeName ()
	{
		return CampaignType.nameOf(type);
	}

	@Override
	public String getLabel ()
	{

		if (type == null)
		{
			return "";
		}

		return switch (type)
		{
			case POINT_CLOUD -> keys[4];
			case LEVEL -> keys[6];
			case AUTOLOAD -> keys[7];
			default -> "";
		};
	}

	@Override
	public String getName ()
	{
		return name;
	}

	@Override
	public long getTimestamp ()
	{
		return 0L;
	}

	@Override
	protected boolean renameInternal (final String name, final boolean notify)
	{
		return false;
	}

	@Override
	public boolean isEditable ()
	{
		return false;
	}

	@Override
	public String getPath ()
	{
		return null;
	}

	@Override
	public boolean rename (final String name, final boolean notify)
	{
		return false;
	}

	@Override
	public boolean isModified ()
	{
		return false;
	}

	@Override
	public boolean save (final boolean prototype, final boolean proposal)
	{
		return false;
	}

	@Override
	public String getDescription ()
	{
		return null;
	}

	@Override
	protected boolean setCreationDate (final Date creationDate, final boolean digest)
	{
		return false;
	}

	@Override
	protected PropertyBag createPropertyBag ()
	{
		return null;
	}

	@Override
	public void setProperty (final String name, final Object value, final boolean recentlyAdded)
	{

	}

	@Override
	public void removeProperty (final String name, final boolean recentlyAdded)
	{

	}

	@Override
	protected TypedValue createTypedValue ()
	{
		return null;
	}

	@Override
	public void load (final boolean prototype, final boolean proposal)
	{

	}

	@Override
	public Stream<PropertyKey3> getPropertyKeys ()
	{
		return Stream.of(CampaignKind.values());
	}

	@Override
	public AccessMode getState (final PropertyKey3 key, final Object value)
	{
		return AccessMode.READ_ONLY;
	}

	@Override
	public Object getValue (final PropertyKey3 key)
	{
		final var kind = key.asType(CampaignKind.class);
		if (kind == null)
		{
			return super.getValue(key);
		}

		switch (kind)
		{
			case CAMPAIGN_LIST:
				return campaigns;
			case NUM_CAMPAIGNS:
				return campaigns.size();
			default:
		}

		Log.LOG.error(keys[2] + getClass().getSimpleName() + keys[5] + key + "");
		return null;
	}

	/**
	 * NOT supported, CampaignGroup properties are read only
	 */
	@Override
	public boolean setValue (@TypeUseMarker final PropertyKey3 property, @TypeUseMarker final Object value,
	                         final boolean calculatedStrings)
	{
		return false;
	}

	private static final String[] keys;
	static
	{
		// decodes the string table, stored in two blocks with their own mask
		final String[] decoded = new String[13];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u0007';
		int position = -1;
		int mask = 93;
		boolean lastBlock = false;

		if (encoded.isEmpty()) Arrays.fill(decoded, ""); else
		while (true)
		{
			position++;
			final char[] chars = encoded.substring(position, position + partLength).toCharArray();
			int index = 0;

			do
			{
				char c = chars[index];
				switch (index % 7)
				{
					case 0:
						c ^= mask ^ 67;
						break;
					case 1:
						c ^= mask ^ 14;
						break;
					case 2:
						c ^= mask ^ 47;
						break;
					case 3:
						c ^= mask ^ 119;
						break;
					case 4:
						c ^= mask ^ 26;
						break;
					case 5:
						c ^= mask ^ 6;
						break;
					default:
						c ^= mask ^ 40;
				}
				chars[index] = c;
				index++;
			}
			while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((position += partLength) < encodedLength)
			{
				partLength = encoded.charAt(position);
				continue;
			}

			if (lastBlock)
			{
				break;
			}

			lastBlock = true;
			encoded = "";
			encodedLength = encoded.length();
			partLength = '\u0004';
			position = -1;
			mask = 72;
		}
		keys = decoded;
	}
}
